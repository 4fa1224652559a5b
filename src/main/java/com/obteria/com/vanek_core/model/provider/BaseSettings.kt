/*
 * Holds base provider settings for Jackson binding; a missing selector style falls back to circle.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class BaseSettings(
    val contextMenuSelectorStyle: String = "circle",
)
