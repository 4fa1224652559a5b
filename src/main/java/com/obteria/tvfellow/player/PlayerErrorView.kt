package com.obteria.tvfellow.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import retrofit2.HttpException

/**
 * Takes the place of the play/pause button while playback has failed: the error's message and a
 * retry button. For an HTTP error whose body is a JSON ServiceError, the server's message is shown.
 */
@Composable
fun PlayerErrorView(
    error: Throwable,
    streamContent: StreamingContentType?,
    isParentalControlError: Boolean,
    onRetry: () -> Unit
) {
    // The error body can be read only once, so the message is worked out once per error.
    val message = remember(error) {
        (if (error is HttpException) Resource.error<Any>(error).serviceError?.message else null)
            ?: error.localizedMessage
            ?: ""
    }

    Column(
        modifier = Modifier.widthIn(max = 300.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = message,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MobileCustomTypography.smallBody,
            modifier = Modifier.testTag("PlayerErrorMessage")
        )
        Button(
            onClick = onRetry,
            modifier = Modifier.testTag("PlayerRetry"),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = ColorManager.accent().toComposeColor(),
                contentColor = ColorManager.accentText().toComposeColor()
            )
        ) {
            Text(text = stringResource(id = R.string.txt_try_again))
        }
    }
}
