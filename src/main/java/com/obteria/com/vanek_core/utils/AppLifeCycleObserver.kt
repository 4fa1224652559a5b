/*
 * Publishes whether the app is in the background to an injected BehaviorSubject and starts or
 * stops the download manager as a lifecycle's start and stop events arrive. Each event emits
 * first, then calls init() or deinit().
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class AppLifeCycleObserver @Inject constructor(context: Context) : LifecycleObserver  {

    @Inject
    lateinit var appLifeCycleSubject: BehaviorSubject<Boolean>

    @Inject
    lateinit var vodDownloadManager: VodDownloadManager

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Timber.e("AppLifeCycle onEnterForeground")
        // False means foreground; as a BehaviorSubject, it replays this latest value to later
        // subscribers.
        appLifeCycleSubject.onNext(false)
        vodDownloadManager.init()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Timber.e("AppLifeCycle onEnterBackground")
        appLifeCycleSubject.onNext(true)
        vodDownloadManager.deinit()
    }
}
