package com.obteria.com.vanek_core.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import java.util.Date

/**
 * Streaming defaults, image sizes and the rights rules: what the channel's rights allow on this
 * device, combined with the program's own rights and its time.
 */
object Util {
    var streamingProtocol: String? = "hls"
    var streamingEncryption: String? = null
    var streamingEncryptionMode: String? = null

    fun hideKeyBoard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun getLogoWidth(): Int = 200

    fun getEpgImageWidth(): Int = 600

    fun getScreenWidth(context: Context): Int? = context.resources?.displayMetrics?.widthPixels

    private fun now() = Date()

    private fun isChannelAllowed(channel: ChannelData?, deviceType: DeviceType): Boolean =
        channel != null && channel.isAllowedOn(deviceType)

    /** The channel plays live on this device. */
    fun isWatchingLiveAllowed(channel: ChannelData?, epg: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean =
        isChannelAllowed(channel, deviceType) && channel!!.liveAllowed

    /** The EPG list hands whole entries; their program decides. */
    fun isWatchingLiveAllowed(channel: ChannelData?, entry: ProgramEntry?, deviceType: DeviceType, context: Context): Boolean =
        isWatchingLiveAllowed(channel, entry?.epg, deviceType, context)

    /** A program that has started and is still inside the channel's replay window. */
    fun isWatchingTimeShiftAllowed(channel: ChannelData?, epg: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean {
        if (!isChannelAllowed(channel, deviceType) || epg == null || !channel!!.replayAllowed || !epg.replayAllowed) return false
        val start = epg.startDate ?: return false
        val now = now()
        val windowStart = now.time - (channel.getTimeshiftDurationIncludingFallback() ?: 0) * 1000L
        return !start.after(now) && epg.endDate.time > windowStart
    }

    /** A program that is running now, on a channel that allows restarting it. */
    fun isInstantRestartAllowed(channel: ChannelData?, epg: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean {
        if (!isChannelAllowed(channel, deviceType) || epg == null || !channel!!.restartAllowed) return false
        val start = epg.startDate ?: return false
        val now = now()
        return !start.after(now) && epg.endDate.after(now)
    }

    /** A program that has not ended, on a channel that allows recording, and that may be recorded. */
    fun isProgramRecordingAllowed(channel: ChannelData?, epg: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean =
        isChannelAllowed(channel, deviceType) && epg != null && channel!!.recordingAllowed && epg.recordingAllowed &&
                epg.endDate.after(now())

    /** As a single recording, for a program that belongs to a series. */
    fun isProgramSeriesRecordingAllowed(channel: ChannelData?, epg: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean =
        isProgramRecordingAllowed(channel, epg, deviceType, context) && epg?.series != null

    /** A recording that has content (done or still recording) on a channel allowed on this device. */
    fun isWatchingAllowed(channel: ChannelData?, recording: Recording, deviceType: DeviceType): Boolean =
        (channel?.isAllowedOn(deviceType) ?: true) &&
                (recording.recordingState == ProgramEntry.Epg.RecordingState.Done ||
                        recording.recordingState == ProgramEntry.Epg.RecordingState.Recording)
}
