/*
 * Checks, under Robolectric, that the test application is the app's singleton and that launching
 * with nobody logged in keeps the app in the foreground, opens the login screen and finishes the
 * launch activity.
 */
package com.obteria.tvfellow

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.tvfellow.launch.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartTest {

    @Test
    fun appStartsAndLaunchOpensLoginWhenNobodyIsLoggedIn() {
        val app = TestSupport.app()
        assertSame(app, MobileApplication.instance)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // the injected lifecycle observer saw the app come to the foreground
        assertEquals(false, app.appLifeCycleObserver.appLifeCycleSubject.value)
        // nextStartedActivity takes the earliest intent the shadow application recorded, so this
        // is the first activity the launch screen started.
        assertEquals(ConnectActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing)
    }
}
