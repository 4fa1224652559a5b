/*
 * Logs the remote-mode flag it receives through Timber at error level.
 */
package com.obteria.tvfellow

import timber.log.Timber

internal object RemoteModeLogger : (Boolean) -> Unit {
    override fun invoke(isRemoteMode: Boolean) {
        Timber.e("DEVICE IS IN REMOTE MODE = $isRemoteMode")
    }
}
