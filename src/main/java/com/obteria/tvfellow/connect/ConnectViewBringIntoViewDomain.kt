/*
 * Wraps a BringIntoViewRequester; invoking it suspends while scrollable parents move the attached
 * element into view, so it must be called from a coroutine.
 */
package com.obteria.tvfellow.connect

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
private class ConnectViewBringIntoViewDomain(
    private val requester: BringIntoViewRequester,
) {
    suspend operator fun invoke() {
        requester.bringIntoView()
    }
}
