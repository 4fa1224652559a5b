/*
 * Declares a DialogFragment subclass that adds nothing to DialogFragment's behaviour.
 */
package com.obteria.tvfellow.ui_extension

import androidx.fragment.app.DialogFragment

class ChangePinCodeDialog : DialogFragment()
