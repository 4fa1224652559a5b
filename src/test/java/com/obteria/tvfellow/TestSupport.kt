package com.obteria.tvfellow

import androidx.test.core.app.ApplicationProvider
import com.obteria.com.vanek_core.model.Resource
import com.obteria.stubs.backend.BackendServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Shared by the tests: the app, waiting for background work, and a login through the login screen. */
object TestSupport {
    const val EMAIL = "anna@example.com"
    const val PASSWORD = "anna-pass"

    fun app(): MobileApplication = ApplicationProvider.getApplicationContext()

    /** Runs the main looper until condition holds (background work posts to it). */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Logs in on the login screen's view model, as ConnectActivity does; returns that activity. */
    fun logIn(backend: BackendServer, email: String = EMAIL, password: String = PASSWORD): ConnectActivity {
        val activity = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        activity.viewModel.domain.value = backend.baseUrl()
        activity.viewModel.contractId.value = email
        activity.viewModel.pin.value = password
        activity.viewModel.connectButtonClicked(activity)
        waitUntil { activity.viewModel.loginLive.value?.status.let { it == Resource.Status.SUCCESS || it == Resource.Status.ERROR } }
        assertEquals(Resource.Status.SUCCESS, activity.viewModel.loginLive.value?.status)
        return activity
    }
}
