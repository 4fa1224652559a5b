package com.obteria.tvfellow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.utils.toPx

/**
 * Top bar of the detail screens, drawn over the scrolling content. Its background and title fade
 * in over the first 232dp scrolled (the distance over which the header image fades out), so at the
 * top only the back arrow shows above the image.
 * onOptionIconClicked is accepted for the callers that pass it; the bar shows no option icon.
 */
@Composable
fun CollapsingTopAppBar(
    modifier: Modifier,
    title: String?,
    scrollState: Int,
    navIconVisible: Boolean,
    onNavIconClicked: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    onOptionIconClicked: () -> Unit = {}
) {
    val fraction = (scrollState.toFloat() / 232.toPx).coerceIn(0f, 1f)
    val textColor = ColorManager.primaryText().toComposeColor()

    TopAppBar(
        modifier = modifier,
        title = {
            Text(
                text = title ?: "",
                color = textColor.copy(alpha = fraction),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        navigationIcon = if (navIconVisible) {
            {
                IconButton(
                    onClick = onNavIconClicked,
                    modifier = Modifier.testTag("NavigateBack")
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = textColor
                    )
                }
            }
        } else null,
        actions = actions,
        backgroundColor = ColorManager.primary().toComposeColor().copy(alpha = fraction),
        contentColor = textColor,
        elevation = 0.dp
    )
}
