/*
 * Calls UtilService on the IO scheduler and only logs failures, never passing them on to the
 * caller.
 */
package com.obteria.com.vanek_core.model.util

import com.obteria.com.vanek_core.infrastructure.UtilService
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class UtilRepository @Inject constructor(private val utilService: UtilService) {

    /** onResult gets the backend's verdict on the app version, or Unknown when it gives none. */
    fun checkVersion(version: String, onResult: (UtilService.ECheckVersionStatus) -> Unit): Disposable =
        utilService.checkVersion(version)
            .subscribeOn(Schedulers.io())
            .map { it.status }
            .onErrorReturn {
                Timber.e(it, "version check failed")
                // A failed request turns into Unknown, so onResult runs once in every case. With
                // no observeOn, it runs on an IO thread.
                UtilService.ECheckVersionStatus.Unknown
            }
            .subscribe { status -> onResult(status) }

    /**
     * No Disposable is returned. A non-successful HTTP answer and a transport failure are both
     * only logged.
     */
    fun setAppLanguage(language: String) {
        utilService.setAppLanguage(language)
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (!response.isSuccessful) Timber.e("app language not set: HTTP ${response.code()}")
            }, { Timber.e(it, "app language not set") })
    }
}
