package com.obteria.tvfellow.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R

// This file must not be named ProgressLayout.kt: the Compose compiler would then emit a class
// ComposableSingletons$ProgressLayoutKt, which ComposableSingletonsProgressLayout.kt already
// declares.

/** Content of the "try again" button. */
internal val TryAgainButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.txt_try_again))
}

/**
 * Overlay for the load state of a screen: a spinner while loading, the error with a "try again"
 * button (which calls fragment.onTryAgainClicked) on an error, nothing on success or before the
 * first value.
 */
@Composable
fun ProgressLayout(
    statusResource: LiveData<Resource<*>>,
    fragment: BaseFragment,
    mainViewModel: MainViewModel
) {
    val resource = statusResource.observeAsState().value ?: return

    when (resource.status) {
        Resource.Status.LOADING -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = ColorManager.accent().toComposeColor()
            )
        }

        Resource.Status.ERROR -> Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(25.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The server's own message, when its error body carried one, is preferred.
            Text(
                text = resource.serviceError?.message ?: resource.msg ?: "",
                color = ColorManager.windowBackgroundText().toComposeColor(),
                textAlign = TextAlign.Center
            )
            Button(
                onClick = { fragment.onTryAgainClicked(null) },
                modifier = Modifier.testTag("TryAgain"),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ColorManager.accent().toComposeColor(),
                    contentColor = ColorManager.accentText().toComposeColor()
                ),
                content = TryAgainButtonContent
            )
        }

        Resource.Status.SUCCESS -> Unit
    }
}
