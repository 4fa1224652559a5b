package com.obteria.com.vanek_core.model.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Inject
import javax.inject.Singleton

/** Images from the backend, loaded through the backend's client (so with its domain and login). */
@Singleton
class ImagesRepository @Inject constructor(private val client: OkHttpClient) {

    /** url may also be a path on the backend, e.g. "images/logos/x.png". */
    fun loadBitmap(url: String): Single<Bitmap> = Single.fromCallable {
        val target = NetworkModule.PLACEHOLDER_BASE_URL.toHttpUrl().resolve(url)
            ?: throw IOException("not an image URL: $url")
        client.newCall(Request.Builder().url(target).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("image $url: HTTP ${response.code}")
            val body = response.body ?: throw IOException("image $url: no body")
            BitmapFactory.decodeStream(body.byteStream()) ?: throw IOException("image $url: not decodable")
        }
    }.subscribeOn(Schedulers.io())
}
