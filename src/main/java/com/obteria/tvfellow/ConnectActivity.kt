/*
 * Builds the login screen from ConnectViewModel and reacts to two of its LiveData streams.
 * loginLive decides between moving on to LaunchActivity and showing an error dialog.
 * qrCodeButtonClick opens QrScannerActivity. The scanned token comes back through the
 * activity-result launcher and goes to the view model's login, together with the domain entered on
 * the screen.
 */
package com.obteria.tvfellow

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.connect.ConnectView
import com.obteria.tvfellow.connect.QrScannerActivity
import com.obteria.tvfellow.launch.LaunchActivity
import javax.inject.Inject

/**
 * The login screen: e-mail and password, or a QR code. A successful login goes back to the
 * launch; a refused one shows the backend's message.
 */
class ConnectActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    lateinit var viewModel: ConnectViewModel

    /**
     * The launcher is registered as a field because registration must happen before the activity
     * starts. The callback reads viewModel, which onCreate has already set by the time a result
     * can arrive.
     */
    private val qrScanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val token = result.data?.getStringExtra(QrScannerActivity.EXTRA_SCANNED_TEXT)
        if (result.resultCode == RESULT_OK && !token.isNullOrEmpty()) {
            val domain = viewModel.domain.value.replace(" ", "")
            viewModel.login(ObteriaToken(token), if (domain.startsWith("http")) domain else "https://$domain")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before viewModelFactory is read on the next line.
        MobileApplication.graph.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[ConnectViewModel::class.java]

        setContent {
            // Saving the login defaults to off when VanekCore has no default instance or build
            // flavor.
            ConnectView(viewModel, VanekCore.default?.buildFlavor?.saveLoginByDefault ?: false)
        }

        viewModel.loginLive.observe(this) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    startActivity(Intent(this, LaunchActivity::class.java))
                    // Finishing removes the login screen, so pressing back from the launch does
                    // not return to it.
                    finish()
                }
                Resource.Status.ERROR -> AlertDialog.Builder(this)
                    .setTitle(getString(R.string.txt_error))
                    .setMessage(resource.serviceError?.message ?: resource.msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
                else -> Unit
            }
        }

        viewModel.qrCodeButtonClick.observe(this) {
            qrScanner.launch(Intent(this, QrScannerActivity::class.java))
        }
    }
}
