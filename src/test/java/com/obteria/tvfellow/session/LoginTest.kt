/*
 * Exercises the login flows against a stub backend. It covers the Compose login form with the save
 * box ticked, the save box ticked by default, a refused password, QR-code login through the
 * scanner's activity result, and the TV login view model assembled from the activity's injected
 * dependencies. Each flow waits on a loginLive until it reports SUCCESS or ERROR, then checks the
 * resource and the values PrefManager stored.
 */
package com.obteria.tvfellow.session

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.Resource.Status.*
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.factory.TvViewModelFactory
import com.obteria.com.vanek_core.viewmodel.tv.ConnectViewModel
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.TestSupport
import com.obteria.tvfellow.TestSupport.EMAIL
import com.obteria.tvfellow.TestSupport.PASSWORD
import com.obteria.tvfellow.connect.ConnectView
import com.obteria.tvfellow.connect.QrScannerActivity
import com.obteria.tvfellow.launch.LaunchActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val backend = BackendServer.start(0)
    private val app = TestSupport.app()
    private val prefs = PrefManager.getInstance(app)

    @After
    fun stop() = backend.stop()

    private fun connect() = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()

    /**
     * Keeps polling while the value is null or not yet final, up to TestSupport's default timeout,
     * then returns the final resource.
     */
    private fun awaitLogin(live: () -> Resource<*>?): Resource<*> {
        TestSupport.waitUntil { live()?.status.let { it == SUCCESS || it == ERROR } }
        return live()!!
    }

    @Test
    fun userLogsInOnTheLoginScreenAndFindsTheLoginSaved() {
        val activity = connect()
        // Taps the first clickable node ten times before filling in the form; the next steps
        // expect a node tagged domainTextField afterwards.
        repeat(10) { compose.onAllNodes(hasClickAction())[0].performClick() }
        compose.onNodeWithTag("domainTextField").performTextReplacement(backend.baseUrl())
        compose.onNodeWithTag("emailTextField").performTextInput(EMAIL)
        compose.onNodeWithTag("passwordTextField").performTextInput(PASSWORD)
        compose.onNodeWithTag("saveCheckbox").performScrollTo().performClick()
        compose.onNodeWithTag("loginButton").performScrollTo().performClick()
        val login = awaitLogin { activity.viewModel.loginLive.value }
        assertEquals(SUCCESS, login.status)
        // A saved login stores the domain, the email, the returned user and that user's device id.
        assertEquals(listOf(backend.baseUrl(), EMAIL), listOf(prefs.domain, prefs.contractId))
        assertEquals(login.data, prefs.userForDirectLogin)
        assertEquals(prefs.userForDirectLogin.deviceId, prefs.savedDeviceId)
        // A successful login forwards to the launch screen.
        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A new login screen is prefilled from the saved credentials, with the save box ticked.
        val next = connect().viewModel
        assertEquals(listOf(EMAIL, PASSWORD, true), listOf(next.contractId.value, next.pin.value, next.saveCredentials.value))
    }

    @Test
    fun loginSavedByDefaultIsSavedWithTheBoxUntouched() {
        val activity = connect()
        // Shows ConnectView with true as its second argument; the save box must start ticked, and
        // the username must be saved without touching the box.
        activity.setContent { ConnectView(activity.viewModel, true) }
        activity.viewModel.domain.value = backend.baseUrl()
        activity.viewModel.contractId.value = EMAIL
        activity.viewModel.pin.value = PASSWORD
        compose.onNodeWithTag("saveCheckbox").performScrollTo().assertIsOn()
        compose.onNodeWithTag("loginButton").performScrollTo().performClick()
        assertEquals(SUCCESS, awaitLogin { activity.viewModel.loginLive.value }.status)
        assertEquals(EMAIL, prefs.savedUserLoginUsername)
    }

    @Test
    fun wrongPasswordShowsTheBackendsMessage() {
        val activity = connect()
        activity.viewModel.domain.value = backend.baseUrl()
        activity.viewModel.contractId.value = EMAIL
        activity.viewModel.pin.value = "wrong"
        activity.viewModel.connectButtonClicked(activity)
        // The backend refuses the password with code 4011, and the latest dialog shows that
        // error's message verbatim.
        val error = awaitLogin { activity.viewModel.loginLive.value }.serviceError!!
        assertEquals(4011, error.code)
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(error.message, shown.toString())
    }

    @Test
    fun scannedQrCodeLogsIn() {
        val activity = connect()
        activity.viewModel.domain.value = backend.baseUrl()
        // The first token must fail with code 4012 and the second must log in; loginLive is set to
        // null before each result so that awaitLogin cannot return the previous outcome.
        for ((token, code) in listOf("QR-NOBODY" to 4012, "QR-ANNA-2024" to null)) {
            compose.onNodeWithTag("qrCodeButton").performScrollTo().performClick()
            ShadowLooper.idleMainLooper()
            // The QR button starts the scanner for a result, and the test answers it directly with
            // the scanned-text extra.
            val scan = shadowOf(activity).nextStartedActivityForResult
            assertEquals(QrScannerActivity::class.java.name, scan.intent.component!!.className)
            activity.viewModel.loginLive.value = null
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(QrScannerActivity.EXTRA_SCANNED_TEXT, token))
            val login = awaitLogin { activity.viewModel.loginLive.value }
            assertEquals(code, login.serviceError?.code)
            assertEquals(if (code == null) SUCCESS else ERROR, login.status)
        }
    }

    @Test
    fun tvLoginValidatesTheFormAndLogsIn() {
        // Maps each declared field of the activity's injected view model factory by its type, to
        // look up dependencies when building the TV factory.
        val graph = connect().viewModelFactory.let { f -> f.javaClass.declaredFields.associate { it.isAccessible = true; it.type to it.get(f) } }
        // Loads NetworkModule's factory class for provideTvViewModelFactory by name and takes its
        // static method whose name starts with provide.
        val provide = Class.forName("com.obteria.com.vanek_core.dependency_injection.NetworkModule_ProvideTvViewModelFactory\$vanek_core_releaseFactory")
            .methods.first { it.name.startsWith("provide") }
        // Passes a new NetworkModule first and fills the remaining parameters by type from the
        // map; a type not in the map is passed as null.
        val factory = provide.invoke(null, NetworkModule(app), *provide.parameterTypes.drop(1).map { graph[it] }.toTypedArray()) as TvViewModelFactory
        val vm = factory.create(ConnectViewModel::class.java)
        // Idles so the view model's initial posts settle before the fields are set.
        ShadowLooper.idleMainLooper()
        vm.domain.value = ""
        vm.contractId.value = EMAIL
        vm.pin.value = PASSWORD
        ShadowLooper.idleMainLooper()
        // With an empty domain, login stays disabled; the username and password hints show, while
        // the domain hint stays hidden.
        assertEquals(listOf(false, true, true, false),
            listOf(vm.isLoginEnabled.value, vm.isUserNameHintVisible.value, vm.isPasswordHintVisible.value, vm.isDomainHintVisible.value))
        vm.domain.value = backend.baseUrl()
        ShadowLooper.idleMainLooper()
        assertEquals(true, vm.isLoginEnabled.value)
        // With save ticked, the TV login stores username and domain under their own keys, separate
        // from those the mobile login checks.
        vm.onSaveChecked(CheckBox(app), true)
        vm.onClickLogin(View(app))
        assertEquals(SUCCESS, awaitLogin { vm.loginLive.value }.status)
        assertEquals(listOf(EMAIL, backend.baseUrl()), listOf(prefs.savedLoginUsername, prefs.savedLoginDomain))
    }
}
