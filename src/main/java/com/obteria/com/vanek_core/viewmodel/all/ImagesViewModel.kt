/*
 * Turns an image path into a full URL and loads it as a Bitmap on an IO thread, handing the result
 * or null to a callback on the main thread. Pending loads are tracked and cancelled when the view
 * model is cleared.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.utils.PrefManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/** Loads images from the backend; a failed or missing image is handed on as null. */
class ImagesViewModel(
    application: Application,
    private val imagesRepository: ImagesRepository
) : AndroidViewModel(application) {

    enum class ImageCacheOption { LOGO, EPG }

    private val compositeDisposable = CompositeDisposable()

    fun loadImage(url: String?, option: ImageCacheOption, onLoaded: (Bitmap?) -> Unit) {
        // A null or empty path calls back with null at once, synchronously, without touching the
        // repository.
        if (url.isNullOrEmpty()) return onLoaded(null)
        val prefs = PrefManager.getInstance(getApplication())
        // Paths starting with http are used as they are; others get the base URL for their option
        // prepended, e.g. LOGO with a.png gives logoImageUrl + a.png.
        val fullUrl = if (url.startsWith("http")) url else when (option) {
            ImageCacheOption.LOGO -> prefs.logoImageUrl + url
            ImageCacheOption.EPG -> prefs.epgImageUrl + url
        }
        imagesRepository.loadBitmap(fullUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(it) }, { onLoaded(null) })
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending loads, so no callback runs after clearing.
        compositeDisposable.clear()
    }
}
