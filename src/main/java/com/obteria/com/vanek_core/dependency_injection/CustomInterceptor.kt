package com.obteria.com.vanek_core.dependency_injection

import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends every request to the backend's domain (Retrofit's base URL is only a placeholder) and
 * authenticates it with the credentials of the login.
 */
@Singleton
class CustomInterceptor @Inject constructor() : Interceptor {

    @Volatile
    private var domain: HttpUrl? = null

    @Volatile
    private var authorization: String? = null

    /**
     * The domain may carry a scheme, a port and a path ("http://127.0.0.1:8080", "https://x.y/api");
     * without a scheme https is taken. Null or an unparsable domain leaves the requests unchanged.
     */
    fun setInterceptor(domain: String?) {
        val trimmed = domain?.replace("\\s".toRegex(), "")
        this.domain = if (trimmed.isNullOrEmpty()) null
        else (if (trimmed.contains("://")) trimmed else "https://$trimmed").toHttpUrlOrNull()
    }

    /** Basic authentication with the credentials a login returned. */
    fun setAuthentication(username: String, password: String) {
        authorization = Credentials.basic(username, password)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        domain?.let { target ->
            // The domain's own path goes in front of the request's path.
            val segments = target.encodedPathSegments.filter { it.isNotEmpty() } + request.url.encodedPathSegments
            builder.url(
                request.url.newBuilder()
                    .scheme(target.scheme)
                    .host(target.host)
                    .port(target.port)
                    .encodedPath("/" + segments.joinToString("/"))
                    .build()
            )
        }
        authorization?.let { if (request.header("Authorization") == null) builder.header("Authorization", it) }
        return chain.proceed(builder.build())
    }
}
