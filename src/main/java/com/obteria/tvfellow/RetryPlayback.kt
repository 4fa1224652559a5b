/*
 * No-argument callback that calls onRetryButtonClicked on the activity's player view model.
 */
package com.obteria.tvfellow

internal class RetryPlayback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.playerViewModel.onRetryButtonClicked()
    }
}
