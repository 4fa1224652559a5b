/*
 * Wraps a text field's inner content in Material's standard decoration box, showing the selected
 * season item's text, with the shared label lambda as its trailing icon. Invoking the instance
 * inside a composition draws the decoration around whatever inner field the caller passes in, and
 * reads the selected item so that a change in it recomposes the box.
 */
package com.obteria.tvfellow.composables

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.viewmodel.mobile.SeasonDropDownItem

private class SeasonDropdownInnerTextField(
    private val selectedDropdownItem: State<SeasonDropDownItem?>,
    private val interactionSource: MutableInteractionSource,
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        TextFieldDefaults.TextFieldDecorationBox(
            value = selectedDropdownItem.value?.text ?: "TEst",
            innerTextField = innerTextField,
            enabled = true,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            interactionSource = interactionSource,
            trailingIcon = ComposableSingletons.SeasonDropDownKt.lambda_1,
            contentPadding = PaddingValues(0.dp)
        )
    }
}
