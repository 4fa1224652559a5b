/*
 * Shared setup for the streaming tests. Each instance starts its own backend on a free port.
 * openMain makes the Robolectric media player accept URLs as 600-second media, logs in and builds
 * MainActivity, whose streaming manager and player view model the tests reach as manager and vm.
 * close tears both down after each test.
 */
package com.obteria.tvfellow.streaming

import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.TestSupport
import io.reactivex.observers.TestObserver
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/** The backend and the main screen after a login; the player plays every URL while playable holds. */
abstract class Fixture {
    val backend: BackendServer = BackendServer.start(0)
    private var controller: ActivityController<MainActivity>? = null
    lateinit var main: MainActivity
    val manager get() = main.streamingManager
    val vm get() = main.playerViewModel
    var playable = true

    fun openMain() {
        // While playable is false, the provider gives no media info for any URL, which is how a
        // test makes playback fail.
        ShadowMediaPlayer.setMediaInfoProvider { if (playable) ShadowMediaPlayer.MediaInfo(600_000, 0) else null }
        TestSupport.logIn(backend)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller!!.get()
    }

    @After
    fun close() {
        // The safe calls let a test that never called openMain still stop the backend.
        controller?.pause()?.stop()?.destroy()
        backend.stop()
    }
}

/**
 * Blocks until at least count values arrived and returns the count-th, counting from one, so
 * await(2) gives the second emission; later values are not checked.
 */
fun <T> TestObserver<T>.await(count: Int): T {
    TestSupport.waitUntil { valueCount() >= count }
    return values()[count - 1]
}

/**
 * Unchecked cast that throws ClassCastException for content other than TV.
 */
val StreamingContentType.tv get() = this as StreamingContentTypeTv
