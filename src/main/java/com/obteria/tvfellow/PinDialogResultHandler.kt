/*
 * Handles a PIN typed into a PinCodeServerDialog for one piece of streaming content by passing it
 * to the activity's streaming manager to unlock that content. The dialog type decides whether the
 * PIN goes in as the parental or the age PIN. The dialog is dismissed only inside the
 * afterUnlockHandler callback.
 */
package com.obteria.tvfellow

import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog

internal class PinDialogResultHandler(
    private val activity: MainActivity,
    private val streamContent: StreamingContentType,
) : (PinCodeServerDialog, PinDialogType, String) -> Unit {
    override fun invoke(dialog: PinCodeServerDialog, dialogType: PinDialogType, enteredPin: String) {
        // Any other dialog type is ignored, and the dialog is left open.
        when (dialogType) {
            PinDialogType.Parental -> {
                activity.streamingManager.unlockContent(
                    unlockedContent = streamContent,
                    parental = enteredPin,
                    afterUnlockHandler = { dialog.dismiss() },
                )
            }
            PinDialogType.Adult -> {
                activity.streamingManager.unlockContent(
                    unlockedContent = streamContent,
                    aged = enteredPin,
                    afterUnlockHandler = { dialog.dismiss() },
                )
            }
            else -> {}
        }
    }
}
