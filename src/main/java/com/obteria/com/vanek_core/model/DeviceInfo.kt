package com.obteria.com.vanek_core.model

import java.io.Serializable

/** Describes this device to the backend; system "Android TV" selects the TV launch. */
data class DeviceInfo(
    val system: String? = "Android",
    val model: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null
) : Serializable
