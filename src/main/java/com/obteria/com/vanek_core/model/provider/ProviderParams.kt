package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** The provider's name and the URLs of its logo and background image. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ProviderParams(
    val name: String? = null,
    val logo: String? = null,
    val background: String? = null
) : Serializable
