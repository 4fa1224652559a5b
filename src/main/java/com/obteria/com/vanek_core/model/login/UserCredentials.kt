package com.obteria.com.vanek_core.model.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** What a successful login returns: the credentials for direct login and the device's id. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UserCredentials(
    val username: String? = null,
    val password: String? = null,
    val deviceId: String? = null,
    val contractId: String? = null
) : Serializable
