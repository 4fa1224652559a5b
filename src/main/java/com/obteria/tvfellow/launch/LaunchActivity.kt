/*
 * Starts the app. With no stored user for direct login it opens ConnectActivity at once; otherwise
 * it shows a loading text, asks LaunchViewModel to launch and follows launchObjectMobile. SUCCESS
 * opens MainActivity, an HTTP 401 error opens ConnectActivity, and any other error swaps the
 * loading text for its message and a retry button that launches again. The view model can report a
 * version check status through a callback; a dialog then either finishes the activity or, after
 * the user confirms, continues the launch. errorText is the state that ties these callbacks to the
 * Compose content.
 */
package com.obteria.tvfellow.launch

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.CreateErrorLogger
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.HttpException
import javax.inject.Inject

/**
 * The launcher: without stored credentials it opens the login; otherwise it loads what the app
 * needs and opens the main screen, or the login when the backend no longer accepts the user.
 */
class LaunchActivity : AppCompatActivity() {

    @Inject
    lateinit var launchViewModel: LaunchViewModel

    /**
     * Null shows the loading text, and a message shows that message with a retry button. Because
     * it is Compose state, writing it from the observer or from launch() recomposes the screen.
     */
    private val errorText = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        Resource.setContext(applicationContext)
        // A second failure of the zipped launch requests has no subscriber left: it is logged.
        RxJavaPlugins.setErrorHandler(CreateErrorLogger)
        // Checked before setContent and the observer, so a user without stored login data never
        // sees the loading screen or starts a launch request.
        if (PrefManager.getInstance(this).userForDirectLogin == null) {
            open(ConnectActivity::class.java)
            return
        }

        setContent {
            Column(
                Modifier.fillMaxSize().background(ColorManager.windowBackground(true).toComposeColor()).padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val error = errorText.value
                if (error == null) {
                    Text(stringResource(R.string.txt_loading), Modifier.testTag("launchProgress"), color = ColorManager.windowBackgroundText(true).toComposeColor())
                } else {
                    Text(error, color = ColorManager.windowBackgroundText(true).toComposeColor())
                    Button(onClick = { launch() }, Modifier.padding(top = 16.dp)) {
                        Text(stringResource(R.string.txt_try_again))
                    }
                }
            }
        }

        // Observed with this activity as owner. Any status other than SUCCESS or ERROR, or a null
        // resource, is ignored.
        launchViewModel.launchObjectMobile.observe(this) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> open(MainActivity::class.java)
                Resource.Status.ERROR -> onLaunchError(resource)
                else -> Unit
            }
        }

        // First launch attempt; the retry button calls launch() again.
        launch()
    }

    private fun deviceInfo() = DeviceInfo("Android", Build.MODEL, Build.VERSION.RELEASE, appVersion())

    /**
     * Falls back to "0" when the package has no versionName.
     */
    private fun appVersion(): String =
        packageManager.getPackageInfo(packageName, 0).versionName ?: "0"

    private fun launch() {
        // Clearing the error first puts the screen back to the loading text on each retry.
        errorText.value = null
        val appHeaderId = VanekCore.default?.buildFlavor?.appHeaderId
        // The version status callback is passed through runOnUiThread before any dialog is built
        // from it.
        launchViewModel.launchApplication(appVersion(), deviceInfo(), appHeaderId) { status ->
            runOnUiThread { showUpdateInformation(status, appHeaderId) }
        }
    }

    private fun showUpdateInformation(status: UtilService.ECheckVersionStatus, appHeaderId: String?) {
        // The dialog can't be cancelled, so the user must press OK. For a required update that
        // finishes the activity; for a suggested one it continues with finallyLaunchApplication
        // and the same device info and header id.
        val dialog = AlertDialog.Builder(this).setCancelable(false)
        if (status == UtilService.ECheckVersionStatus.UpdateRequired) {
            dialog.setMessage(R.string.txt_update_required).setPositiveButton(android.R.string.ok) { _, _ -> finish() }
        } else {
            dialog.setMessage(R.string.txt_update_suggested).setPositiveButton(android.R.string.ok) { _, _ ->
                launchViewModel.finallyLaunchApplication(deviceInfo(), appHeaderId)
            }
        }
        dialog.show()
    }

    private fun onLaunchError(resource: Resource<*>) {
        val error = resource.throwable
        // Only a 401 sends the user back to ConnectActivity; any other failure stays on this
        // screen with a message.
        if (error is HttpException && error.code() == 401) {
            open(ConnectActivity::class.java)
        } else {
            // Message order is the server's ServiceError message, then the resource's msg, then
            // the try-again text.
            errorText.value = resource.serviceError?.message ?: resource.msg ?: getString(R.string.txt_try_again)
        }
    }

    private fun open(activity: Class<*>) {
        startActivity(Intent(this, activity))
        // Finishing here means Back from the opened screen does not return to this launcher.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, configuration changes included.
        launchViewModel.clear()
    }
}
