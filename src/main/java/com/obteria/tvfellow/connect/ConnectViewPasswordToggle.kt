/*
 * Callback that flips the shared visibility flag on each call, so two calls in a row restore the
 * original value.
 */
package com.obteria.tvfellow.connect

import androidx.compose.runtime.MutableState

private class ConnectViewPasswordToggle(
    private val passwordVisibility: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        passwordVisibility.value = !passwordVisibility.value
    }
}
