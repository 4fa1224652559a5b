package com.obteria.com.vanek_core.model.rights

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** What the contract may do, and the type of the device the session logged in with. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Rights(
    val contractId: String? = null,
    val deviceType: DeviceType = DeviceType.MobileOtt,
    val liveAllowed: Boolean = true,
    val replayAllowed: Boolean = false,
    val recordingAllowed: Boolean = false,
    val vodAllowed: Boolean = false
) : Serializable
