package com.obteria.com.vanek_core.model.remote

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A device of the contract that plays streams sent to it; type is "chromecast" or "stb". */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RemoteDevice(
    val id: String = "",
    val name: String? = null,
    val type: String? = null
) : Serializable
