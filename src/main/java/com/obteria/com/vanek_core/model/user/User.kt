package com.obteria.com.vanek_core.model.user

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A login saved on the device. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class User(
    val name: String = "",
    val password: String = "",
    val domain: String = ""
) : Serializable
