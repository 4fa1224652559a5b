package com.obteria.tvfellow.ui_extension

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.tvfellow.R

/**
 * Asks for the PIN that the backend checks. OK hands the PIN to the callback; the caller dismisses
 * the dialog once the PIN is accepted. The callback is kept in a field only, so a dialog recreated
 * by the system has none.
 */
class PinCodeServerDialog : DialogFragment() {

    private var type: ParentalControlManager.PinDialogType = ParentalControlManager.PinDialogType.Parental
    private var onPinEntered: ((pin: String, dialog: PinCodeServerDialog, type: ParentalControlManager.PinDialogType) -> Unit)? = null

    lateinit var pinInput: EditText
    private lateinit var errorText: TextView

    companion object {
        fun newInstance(
            type: ParentalControlManager.PinDialogType,
            onPinEntered: (pin: String, dialog: PinCodeServerDialog, type: ParentalControlManager.PinDialogType) -> Unit
        ): PinCodeServerDialog {
            val dialog = PinCodeServerDialog()
            dialog.type = type
            dialog.onPinEntered = onPinEntered
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (24 * resources.displayMetrics.density).toInt()

        val title = TextView(context)
        title.setText(R.string.txt_pin_title)
        title.textSize = 20f

        pinInput = EditText(context)
        pinInput.id = View.generateViewId()
        pinInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        pinInput.setHint(R.string.txt_pin_hint)

        errorText = TextView(context)
        errorText.visibility = View.GONE

        val okButton = Button(context)
        okButton.setText(R.string.txt_ok)
        okButton.setOnClickListener {
            onPinEntered?.invoke(pinInput.text.toString(), this, type)
        }

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(title)
        layout.addView(pinInput)
        layout.addView(errorText)
        layout.addView(okButton)
        return layout
    }

    /**
     * Shows the backend's message under the PIN field; null hides it.
     */
    fun showError(message: String?) {
        errorText.text = message
        errorText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
