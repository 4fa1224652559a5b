/*
 * Wraps content in a Box that first paints a blurred shadow of its own bounds with a platform
 * Paint shadow layer, then draws the content on top.
 */
package com.obteria.tvfellow.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp

/**
 * Draws the content over a blurred shadow of its bounds, moved by offsetX/offsetY.
 */
@Composable
fun Shadowed(
    modifier: Modifier,
    shadowColor: Color,
    offsetY: Dp,
    offsetX: Dp,
    blurRadius: Dp,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.drawBehind {
            val paint = android.graphics.Paint().apply {
                // The rectangle itself is transparent, so only its shadow layer shows around the
                // content.
                color = android.graphics.Color.TRANSPARENT
                // The Dp values are turned into pixels with the density of the draw scope.
                setShadowLayer(blurRadius.toPx(), offsetX.toPx(), offsetY.toPx(), shadowColor.toArgb())
            }
            drawIntoCanvas { canvas ->
                canvas.nativeCanvas.drawRect(0f, 0f, size.width, size.height, paint)
            }
        }
    ) {
        content()
    }
}
