package com.obteria.com.vanek_core.model.channel

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.rights.DeviceType
import java.io.Serializable

/**
 * A TV channel as the backend lists it. The flags and the device list are the channel's rights:
 * a null device list allows every device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChannelData(
    val id: Int = 0,
    val systemName: String? = null,
    val name: String? = null,
    val number: String? = null,
    val logo: String? = null,
    val logoDark: String? = null,
    /** Seconds of replay (timeshift) the channel keeps. */
    val timeshiftDuration: Int? = null,
    val liveAllowed: Boolean = true,
    val replayAllowed: Boolean = false,
    val restartAllowed: Boolean = false,
    val recordingAllowed: Boolean = false,
    val devices: List<DeviceType>? = null
) : Serializable {

    fun getDisplayName(): String? = name ?: systemName

    fun getChannelLogo(isDarkSkin: Boolean): String? = if (isDarkSkin) logoDark ?: logo else logo ?: logoDark

    fun getTimeshiftDurationIncludingFallback(): Int? = timeshiftDuration ?: 0

    fun isAllowedOn(deviceType: DeviceType): Boolean = devices?.contains(deviceType) ?: true

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ChannelList(val tvChannels: List<ChannelData> = emptyList()) : Serializable
}
