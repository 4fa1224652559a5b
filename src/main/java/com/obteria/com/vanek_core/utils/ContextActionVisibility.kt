/*
 * Decides which actions of a context menu to show for one item, with each getter returning
 * View.VISIBLE or View.GONE. Three constructors fill the state for a live or replay program, a
 * recording, or a movie, and each leaves the other kinds' fields null. The getters tell the cases
 * apart by which of movie, recording and programEntry is non-null. Permission checks go to Util
 * with the channel, device type and context. No method changes the state after construction.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.View
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.rights.DeviceType

class ContextActionVisibility {

    private var deviceType: DeviceType = DeviceType.MobileOtt

    private var channelData: ChannelData? = null
    private var movie: Movie? = null
    /**
     * The VOD constructor never sets this. Every getter that passes it to Util first requires
     * movie == null, so it is only read on live and PVR instances.
     */
    private lateinit var context: Context
    private var programEntry: ProgramEntry.Epg? = null
    private var programNow: ProgramEntry.Epg? = null
    private var recording: Recording? = null
    private var recordingSeries: RecordingSeries? = null
    private var showWatch: Boolean? = null
    private var showWatchChannel: Boolean? = null
    /**
     * Nullable flags are compared with == true, so null hides the action just as false does.
     */
    private var showRecord: Boolean? = null
    private var showDetails: Boolean? = null
    private var showDeleteSeriesRecordingJob: Boolean? = null
    private var showDeleteFromMultiRoom: Boolean = false
    private var showDeleteSeriesRecording: Boolean = false
    /**
     * Null hides both the add and the remove bookmark buttons; only true or false shows one of
     * them.
     */
    private var isBookmarked: Boolean? = null
    private var isDownloadInProgress: Boolean = false
    private var isCurrentlyStreaming: Boolean = false

    /**
     * Live TV and replay.
     */
    constructor(
        programEntry: ProgramEntry.Epg?,
        programNow: ProgramEntry.Epg?,
        channelData: ChannelData?,
        deviceType: DeviceType,
        showWatch: Boolean = true,
        showWatchChannel: Boolean = true,
        showRecord: Boolean = true,
        showDetails: Boolean = true,
        isBookmarked: Boolean? = null,
        showDeleteFromMultiRoom: Boolean = false,
        context: Context
    ) {
        this.programEntry = programEntry
        this.programNow = programNow
        this.channelData = channelData
        this.deviceType = deviceType
        this.showWatch = showWatch
        this.showWatchChannel = showWatchChannel
        this.showRecord = showRecord
        this.showDetails = showDetails
        this.isBookmarked = isBookmarked
        this.showDeleteFromMultiRoom = showDeleteFromMultiRoom
        this.context = context
    }

    /**
     * PVR.
     */
    constructor(
        recording: Recording?,
        recordingSeries: RecordingSeries? = null,
        channelData: ChannelData?,
        deviceType: DeviceType,
        showWatch: Boolean = true,
        showWatchChannel: Boolean = true,
        showRecord: Boolean = true,
        showDetails: Boolean = true,
        showDeleteSeriesRecordingJob: Boolean? = null,
        showDeleteFromMultiRoom: Boolean = false,
        showDeleteSeriesRecording: Boolean = false,
        context: Context
    ) {
        this.recording = recording
        this.recordingSeries = recordingSeries
        this.channelData = channelData
        this.deviceType = deviceType
        this.showWatch = showWatch
        this.showWatchChannel = showWatchChannel
        this.showRecord = showRecord
        this.showDetails = showDetails
        this.showDeleteSeriesRecordingJob = showDeleteSeriesRecordingJob
        this.showDeleteFromMultiRoom = showDeleteFromMultiRoom
        this.showDeleteSeriesRecording = showDeleteSeriesRecording
        this.context = context
    }

    /**
     * VOD.
     */
    constructor(
        movie: Movie,
        showDeleteFromMultiRoom: Boolean = false,
        showDetails: Boolean = false,
        isDownloadInProgress: Boolean = false,
        isCurrentlyStreaming: Boolean = false
    ) {
        // VOD always uses MobileOtt and has no channel. Details default to hidden here, but to
        // shown in the other two constructors.
        this.deviceType = DeviceType.MobileOtt
        this.movie = movie
        // Read once here, so a later change to the movie's bookmark flag is not reflected.
        this.isBookmarked = movie.bookmarked
        this.showDeleteFromMultiRoom = showDeleteFromMultiRoom
        this.showDetails = showDetails
        this.isDownloadInProgress = isDownloadInProgress
        this.isCurrentlyStreaming = isCurrentlyStreaming
    }

    //
    // Visibility getters.
    //

    fun recordButtonVisibility(): Int {
        // Only for a live or replay program that has no recording yet (RecordingType.None), that
        // Util allows to record, and that the caller allows to be recorded.
        return if (movie == null && recording == null && programEntry != null
                    && programEntry?.recordingType == ProgramEntry.Epg.RecordingType.None
                    && Util.isProgramRecordingAllowed(channelData, programEntry, deviceType, context)
                    && showRecord == true
        ) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * Same conditions as the single-recording button, plus series permission and a non-null series
     * on the program.
     */
    fun recordingSeriesButtonVisibility(): Int {
        return if (movie == null && recording == null && programEntry != null
                    && programEntry?.recordingType == ProgramEntry.Epg.RecordingType.None
                    && Util.isProgramSeriesRecordingAllowed(channelData, programEntry, deviceType, context)
                    && showRecord == true
                    && programEntry?.series != null
        ) {
            View.VISIBLE
        } else View.GONE
    }

    fun detailsButtonVisibility(): Int {
        return if (programEntry != null && showDetails == true
            || recording != null && showDetails == true
            || movie != null && showDetails == true
        ) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * A movie hides it. A program needs any recording type other than None, for example Series
     * gives VISIBLE. Without a program, any recording shows it.
     */
    fun deleteButtonVisibility(): Int {
        return if (movie == null &&
                if (programEntry != null) {
                    programEntry?.recordingType != ProgramEntry.Epg.RecordingType.None
                } else recording != null
        ) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * A movie hides it. With a program, it shows only when the recording type is Series and
     * isActiveSeriesSchedule is true. Otherwise it needs a recording and
     * showDeleteSeriesRecordingJob == true. With neither a program nor a recording, it is hidden.
     */
    fun deleteSeriesJobButtonVisibility(): Int {
        if (movie != null)
            return View.GONE

        val epgSeriesRecording = programEntry

        if (epgSeriesRecording != null) {
            when {
                epgSeriesRecording.recordingType != ProgramEntry.Epg.RecordingType.Series -> return View.GONE
                programEntry == null || programEntry?.isActiveSeriesSchedule != true -> return View.GONE
            }
        } else {
            val newRecording = recording

            if (newRecording != null) {
                if (!newRecording.isSeriesRecordingActive && recording?.recordingType == ProgramEntry.Epg.RecordingType.Series) recording?.isActiveSeriesSchedule

                if (showDeleteSeriesRecordingJob != true) return View.GONE
            } else {
                return View.GONE
            }
        }

        return View.VISIBLE
    }

    /**
     * Movies need an owned product, parental control explicitly false, a non-series movie and no
     * running download. A recording is checked before a program entry. A program shows if either
     * time-shift or instant restart is allowed.
     */
    fun watchButtonVisibility(): Int {
        return if (movie != null) {
            if (movie?.anyProductOwned == true && movie?.parentalControlLocked == false && movie?.isSeries == false && !isDownloadInProgress) View.VISIBLE else View.GONE
        } else {
            if (recording != null) {
                return if (Util.isWatchingAllowed(
                        channelData,
                        recording!!,
                        deviceType
                    )
                ) View.VISIBLE else View.GONE
            }

            if (programEntry != null) {
                if (Util.isWatchingTimeShiftAllowed(channelData, programEntry, deviceType, context)) {
                    return View.VISIBLE
                }

                if (Util.isInstantRestartAllowed(channelData, programEntry, deviceType, context)) {
                    return View.VISIBLE
                }
            }

            View.GONE
        }
    }

    fun watchTrailerButtonVisibility(): Int {
        // A null parentalControlLocked does not hide the trailer; only true does.
        return if (movie == null || movie?.trailer == null || movie?.trailer?.owned != true || movie?.parentalControlLocked == true) View.GONE else View.VISIBLE
    }

    fun watchChannelButtonVisibility(): Int {
        // programNow takes precedence over programEntry, so the live check is made against what is
        // airing now when that is known.
        return if (movie == null && recording == null && Util.isWatchingLiveAllowed(channelData, programNow ?: programEntry, deviceType, context) && showWatchChannel == true) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * The recording clause groups as (allowed && paused && remaining > 10) || series continue
     * points, so continue points alone show it. Times are in milliseconds and integer division
     * truncates: 10999 ms left gives 10, which hides it, and 11000 gives 11, which shows it.
     */
    fun resumeButtonVisibility(): Int {
        return if (recording != null) {
            // Resumable when more than 10 seconds remain after the pause position, or the series has continue points.
            if (
                Util.isWatchingAllowed(channelData, recording!!, deviceType)
                && recording!!.paused != null
                && (recording!!.endDate.time - (recording!!.paused?.time ?: 0)) / 1000 > 10
                || recordingSeries != null && recordingSeries?.continueAt != null && recordingSeries?.continueAt?.isNotEmpty() == true
            ) {
                View.VISIBLE
            } else View.GONE
        } else {
            // Without a program, a movie with watched time shows it unless a download is running.
            // A program shows it when any time has been watched.
            if(programEntry == null) {
               movie?.let {
                   if(it.watchedSeconds > 0 && !isDownloadInProgress) View.VISIBLE else View.GONE
               } ?: View.GONE
            } else programEntry?.let { if(it.watchedSeconds > 0) View.VISIBLE else View.GONE} ?: View.GONE
        }
    }

    fun addBookmarkButtonVisibility(): Int {
        return if (isBookmarked == false) {
            View.VISIBLE
        } else View.GONE
    }

    fun removeBookmarkButtonVisibility(): Int {
        return if (isBookmarked == true) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * Any one condition hides it. Only false is tested for anyProductDownloadable, so a null value
     * does not hide the button.
     */
    fun startDownloadButtonVisibility(): Int {
        return if (
            movie == null
            || movie?.anyProductDownloadable == false
            || movie?.hasCompletedDownload == true
            || isDownloadInProgress
            || movie?.isSeries == true
            || isCurrentlyStreaming
            || movie?.parentalControlLocked == true)
        {
            View.GONE
        } else View.VISIBLE
    }

    fun deleteDownloadButtonVisibility(): Int {
        // Shown when hasCompletedDownload is true or null; only an explicit false hides it.
        return if (movie == null
            || movie?.hasCompletedDownload == false)
        {
            View.GONE
        } else View.VISIBLE
    }

    /**
     * Considers only these seven actions, so a shown trailer, bookmark, download or multi-room
     * action does not suppress the text.
     */
    fun channelNoPermissionsTextVisibility(): Int {
        return if (recordButtonVisibility() == View.GONE
            && recordingSeriesButtonVisibility() == View.GONE
            && detailsButtonVisibility() == View.GONE
            && deleteButtonVisibility() == View.GONE
            && watchButtonVisibility() == View.GONE
            && watchChannelButtonVisibility() == View.GONE
            && resumeButtonVisibility() == View.GONE
        ) View.VISIBLE else View.GONE
    }

    fun abortDownloadButtonVisibility(): Int {
        return if (movie != null && isDownloadInProgress) View.VISIBLE else View.GONE
    }

    fun deleteSeriesRecordingButtonVisibility(): Int {
        // Needs no movie and no program, which fits the PVR constructor, and the caller's flag.
        return if (movie == null && programEntry == null && showDeleteSeriesRecording) View.VISIBLE else View.GONE
    }

    fun removeFromMultiRoomButtonVisibility(): Int {
        // Depends only on the constructor flag, for every item kind.
        return if (showDeleteFromMultiRoom) View.VISIBLE else View.GONE
    }
}
