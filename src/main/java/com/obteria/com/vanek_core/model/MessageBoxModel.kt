/*
 * Serializable data for a message box: its texts, the direction of its buttons and the buttons
 * themselves.
 */
package com.obteria.com.vanek_core.model

import java.io.Serializable

/** A message box for the user, with its buttons. */
data class MessageBoxModel(
    val title: String,
    val message: String,
    val orientation: Companion.Orientation,
    val actions: List<ActionData>
) : Serializable {

    data class ActionData(
        val action_ID: Int?,
        val label: String,
        val isDefaultAction: Boolean
    ) : Serializable

    companion object {
        /**
         * Declared inside the companion, so its full name is
         * MessageBoxModel.Companion.Orientation.
         */
        enum class Orientation { HORIZONTAL, VERTICAL }
    }
}
