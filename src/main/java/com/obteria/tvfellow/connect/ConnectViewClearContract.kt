/*
 * Callback that resets the shared contract text state to empty, which recomposes every reader of
 * that state.
 */
package com.obteria.tvfellow.connect

import androidx.compose.runtime.MutableState

private class ConnectViewClearContract(
    private val contractState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        contractState.value = ""
    }
}
