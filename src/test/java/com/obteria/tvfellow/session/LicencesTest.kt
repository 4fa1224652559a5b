/*
 * Opens the licences screen from MainActivity's menu after logging in. It checks that the screen
 * lists one row per Library value, that tapping a row starts a VIEW intent for that library's
 * website, and that the list and headline survive recreating the activity.
 */
package com.obteria.tvfellow.session

import android.content.Intent
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.franmontiel.attributionpresenter.entities.Library
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.R
import com.obteria.tvfellow.TestSupport
import com.obteria.tvfellow.dialog.ColoredAttributionPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class LicencesTest {
    private val backend = BackendServer.start(0)

    @After
    fun stop() = backend.stop()

    @Test
    fun licencesListTheLibrariesAndOpenTheirWebsite() {
        TestSupport.logIn(backend)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        shadowOf(main).clickMenuItem(R.id.menu_licences)
        // Idles the main looper so the fragment change from the menu click completes before the
        // container is read.
        ShadowLooper.idleMainLooper()
        val list = (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as ColoredAttributionPresenter).binding.list
        assertEquals(Library.values().size, list.adapter!!.itemCount)
        // RecyclerView creates no child views until it is measured and laid out, so the test sizes
        // it by hand before clicking the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Drops intents recorded earlier, such as those from the login, so nextStartedActivity
        // returns the one the click started.
        shadowOf(TestSupport.app()).clearNextStartedActivities()
        list.getChildAt(0).findViewById<View>(R.id.attribute_item_root_layout).performClick()
        val intent = shadowOf(TestSupport.app()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, Library.values()[0].attribution.website), listOf(intent.action, intent.dataString))

        // Recreating the activity must restore the licences fragment with its full list and
        // headline.
        val restored = controller.recreate().get().supportFragmentManager.findFragmentById(R.id.fragment_container) as ColoredAttributionPresenter
        assertEquals(listOf(Library.values().size, main.getString(R.string.txt_menu_licences)),
            listOf(restored.binding.list.adapter!!.itemCount, restored.binding.headline.text.toString()))
    }
}
