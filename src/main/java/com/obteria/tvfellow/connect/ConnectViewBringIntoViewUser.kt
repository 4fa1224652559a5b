/*
 * Suspending wrapper over a BringIntoViewRequester that scrolls its attached element into view; it
 * only does something once the requester is attached to a modifier.
 */
package com.obteria.tvfellow.connect

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
private class ConnectViewBringIntoViewUser(
    private val requester: BringIntoViewRequester,
) {
    suspend operator fun invoke() {
        requester.bringIntoView()
    }
}
