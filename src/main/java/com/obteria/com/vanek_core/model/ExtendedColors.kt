package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Provider colours of the TV app, as "#RRGGBB" strings; null keeps the app's own colour. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExtendedColors(
    val primary: String? = null,
    val accent: String? = null,
    val background: String? = null
) : Serializable
