/*
 * A Compose screen with a text field and a button, which returns typed text as an activity result.
 * Pressing the button finishes the activity with RESULT_OK and puts the typed text under
 * EXTRA_SCANNED_TEXT. ConnectActivity reads that text as a login token.
 */
package com.obteria.tvfellow.connect

// Stand-in for the QR-code camera scanner (a device): instead of reading the camera it takes the
// code's text from a field and hands it back as the scan result.

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obteria.tvfellow.R

class QrScannerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The text lives only in remembered composition state, so it starts empty again if the
            // activity is recreated.
            val code = remember { mutableStateOf("") }
            Column(Modifier.fillMaxSize().background(Color.White).padding(24.dp)) {
                TextField(code.value, { code.value = it }, Modifier.testTag("qrCodeText"))
                // An empty field is still delivered; ConnectActivity ignores empty tokens.
                Button(onClick = { deliver(code.value) }, Modifier.testTag("qrCodeScan")) { Text(stringResource(R.string.txt_scan_qrcode)) }
            }
        }
    }

    private fun deliver(text: String) {
        // Leaving with back instead leaves the default RESULT_CANCELED and no extra.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SCANNED_TEXT, text))
        finish()
    }

    companion object {
        /**
         * The key that ConnectActivity reads the returned text from.
         */
        const val EXTRA_SCANNED_TEXT = "scanned_text"
    }
}
