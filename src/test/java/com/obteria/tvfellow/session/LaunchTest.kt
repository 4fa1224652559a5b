/*
 * Checks app start behaviour against a stub backend. It covers the process lifecycle observer's
 * background flag and download manager, which screen the launch activity forwards to after a login
 * and after the backend no longer accepts the session, and the version check result for two app
 * versions.
 */
package com.obteria.tvfellow.session

import androidx.lifecycle.Lifecycle.State.*
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.infrastructure.UtilService.ECheckVersionStatus.*
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.TestSupport
import com.obteria.tvfellow.launch.LaunchActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LaunchTest {
    private val backend = BackendServer.start(0)
    private val app = TestSupport.app()

    @After
    fun stop() = backend.stop()

    /**
     * Clears earlier intents so the returned class name is the first activity this launch started.
     */
    private fun launchOpens(): String {
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        TestSupport.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun backgroundEmitsTrueAndStopsDownloads() {
        // Drives the process lifecycle through its LifecycleRegistry; at the end it restores the
        // earlier state, but never below CREATED.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observer = app.appLifeCycleObserver
        val before = process.currentState
        // In the foreground the flag is false and downloads run; dropping to CREATED sets it to
        // true and stops them; resuming starts them again.
        for ((state, background) in listOf(RESUMED to false, CREATED to true, RESUMED to false)) {
            process.currentState = state
            assertEquals(background, observer.appLifeCycleSubject.value)
            assertEquals(!background, observer.vodDownloadManager.isRunning)
        }
        process.currentState = before.coerceAtLeast(CREATED)
    }

    @Test
    fun launchAfterLoginOpensMainAndARefusedSessionTheLogin() {
        TestSupport.logIn(backend)
        val start = System.currentTimeMillis()
        assertEquals(MainActivity::class.java.name, launchOpens())
        // Forwarding from the launch screen takes at least three seconds.
        assertTrue(System.currentTimeMillis() - start >= 3000)

        // A freshly started backend does not accept the stored session, so pointing the saved
        // domain at it must send launch back to the login screen.
        val restarted = BackendServer.start(0)
        try {
            PrefManager.getInstance(app).domain = restarted.baseUrl()
            assertEquals(ConnectActivity::class.java.name, launchOpens())
        } finally {
            restarted.stop()
        }
    }

    @Test
    fun versionCheckAsksForUpdateBelowRecommended() {
        PrefManager.getInstance(app).domain = backend.baseUrl()
        val vm = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().launchViewModel
        // Runs launchApplication for each version and waits for its callback; 0.9.9 must require
        // an update and 1.0.5 only suggest one.
        val statuses = listOf("0.9.9", "1.0.5").map { v ->
            var status: Any? = null
            vm.launchApplication(v, null) { status = it }
            TestSupport.waitUntil { status != null }
            status
        }
        assertEquals(listOf(UpdateRequired, UpdateSuggested), statuses)
    }
}
