/*
 * Holds one shared composable lambda that the season dropdown's decoration box uses as its
 * trailing icon.
 */
package com.obteria.tvfellow.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    object SeasonDropDownKt {
        /**
         * Stored once, so every caller reuses one instance; the label joins the set in insertion
         * order with commas and is drawn in half-alpha white.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Text(
                text = setOf("TEst", "TEst2", "TEst3").joinToString(", "),
                style = TextStyle(color = Color.White.copy(alpha = 0.5f)),
                modifier = Modifier.padding(start = 3.dp, top = 2.dp, bottom = 2.dp, end = 3.dp)
            )
        }
    }
}
