/*
 * Runs the app to look at it rather than to check it. It starts the backend, builds LaunchActivity
 * and follows each activity that gets started. When a user is given it fills in the login form,
 * then lets the loopers settle, prints every visible text of the reached screen and draws that
 * screen into a PNG. Native graphics mode makes the drawing real, and the qualifiers fix the
 * screen size.
 */
package com.obteria.tvfellow.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.launch.LaunchActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start (not a test): runs the backend replacement on 127.0.0.1 and opens the app from its
 * launcher under Robolectric, as a user would; with -Dstart.user and -Dstart.password it logs in
 * on the screen it reaches. Prints the visible text of the last screen and writes its screenshot
 * to target/start/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Port 0 lets the system pick a free port; baseUrl then gives the address that logIn types
        // into the domain field.
        val backend = BackendServer.start(0)
        try {
            var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            activity = follow(activity)
            val user = System.getProperty("start.user")
            if (!user.isNullOrEmpty()) {
                logIn(user, System.getProperty("start.password") ?: "", backend.baseUrl())
                // Two follows allow the login to start an activity that starts another. Each
                // follow waits up to 30 s and keeps the current activity when none comes.
                activity = follow(follow(activity))
            }
            // Twenty rounds of idling with 100 ms sleeps give background work about two seconds to
            // post to the main looper before Compose is waited idle.
            settle()
            println("=== screen: ${activity.javaClass.name}")
            visibleText(activity).forEach { println(it) }
            val file = File("target/start/screen.png")
            screenshot(activity, file)
            println("=== screenshot: ${file.absolutePath}")
        } finally {
            // Stopped in finally so that the server ends even when a step throws.
            backend.stop()
        }
    }

    private fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        compose.waitForIdle()
    }

    /** Opens the activity the current one starts (waiting up to 30 s for it), as the system would. */
    private fun follow(current: Activity): Activity {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        val end = System.currentTimeMillis() + 30000
        // Polls the started-activity queue and idles the main looper between checks, so that
        // posted work gets to start the next activity.
        while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        // nextStartedActivity takes the intent off the queue. After a timeout it is null, and the
        // current activity is kept.
        val next = app.nextStartedActivity ?: return current
        // The class named in the intent is loaded and built with that intent, so its extras reach
        // it.
        val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    private fun logIn(user: String, password: String, domain: String) {
        // Takes the first clickable node that is neither the login nor the QR button and clicks it
        // ten times; domainTextField is looked up only after these clicks.
        val logo = compose.onAllNodes(hasClickAction() and !hasTestTag("loginButton") and !hasTestTag("qrCodeButton"))[0]
        repeat(10) { logo.performClick() }
        // Replacement rather than input, so a prefilled domain is overwritten with the backend
        // address.
        compose.onNodeWithTag("domainTextField").performTextReplacement(domain)
        compose.onNodeWithTag("emailTextField").performTextInput(user)
        compose.onNodeWithTag("passwordTextField").performTextInput(password)
        compose.onNodeWithTag("loginButton").performScrollTo().performClick()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val end = System.currentTimeMillis() + 30000
        // Waits up to 30 s until the login either starts an activity or shows an alert dialog.
        while (shadowOf(app).peekNextStartedActivity() == null && ShadowAlertDialog.getLatestAlertDialog() == null &&
            System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
    }

    private fun nodes(node: SemanticsNode, texts: MutableList<String>) {
        // Text may hold several strings and each readable one is added; EditableText adds the
        // content of text fields.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (readable(it.text)) texts.add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (readable(it.text)) texts.add(it.text) }
        node.children.forEach { nodes(it, texts) }
    }

    /** Text with something to read: not blank and not only icon-font glyphs (private use area). */
    private fun readable(text: String) = text.any { !it.isWhitespace() && it !in '\uE000'..'\uF8FF' }

    private fun visibleText(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun views(view: View) {
            // An invisible view ends the walk for its whole subtree. A Compose root adds all of
            // its unmerged semantics nodes without checking each one's visibility.
            if (view.visibility != View.VISIBLE) return
            if (view is ViewRootForTest) nodes(view.semanticsOwner.unmergedRootSemanticsNode, texts)
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            // An empty TextView contributes its hint instead, so empty inputs still show what they
            // ask for.
            if (view is TextView && view.text.isEmpty() && !view.hint.isNullOrEmpty()) texts.add(view.hint.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i))
        }
        views(activity.window.decorView)
        // distinct drops texts found twice, for example in both a view and semantics, and keeps
        // the first order.
        return texts.distinct()
    }

    private fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // A size of zero before layout is raised to one pixel, since createBitmap rejects zero
        // sizes.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates target/start when missing; the path is relative to the working directory.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
