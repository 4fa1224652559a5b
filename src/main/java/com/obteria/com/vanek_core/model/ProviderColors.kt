package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Provider colours of the mobile app, as "#RRGGBB" strings; null keeps the app's own colour. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ProviderColors(
    val primary: String? = null,
    val accent: String? = null,
    val windowBackground: String? = null
) : Serializable {
    companion object {
        fun EMPTY(): ProviderColors = ProviderColors()
    }
}
