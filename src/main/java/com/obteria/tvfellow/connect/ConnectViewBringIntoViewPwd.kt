/*
 * Holds a BringIntoViewRequester and forwards invoke to bringIntoView, which suspends, so callers
 * need a coroutine scope such as a LaunchedEffect.
 */
package com.obteria.tvfellow.connect

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
private class ConnectViewBringIntoViewPwd(
    private val requester: BringIntoViewRequester,
) {
    suspend operator fun invoke() {
        requester.bringIntoView()
    }
}
