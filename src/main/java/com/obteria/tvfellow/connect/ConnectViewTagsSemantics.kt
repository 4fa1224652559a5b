/*
 * Singleton semantics lambda that sets testTagsAsResourceId, which exposes test tags as view
 * resource ids to UI Automator for the node it is applied to and that node's subtree. It is meant
 * to be passed to a semantics modifier.
 */
package com.obteria.tvfellow.connect

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

private object ConnectViewTagsSemantics : (SemanticsPropertyReceiver) -> Unit {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
