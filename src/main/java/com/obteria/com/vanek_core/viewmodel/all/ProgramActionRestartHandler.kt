/*
 * Publishes restart-live TV streaming content for an EPG program after the lookup of its following
 * program completes. On success the result becomes nextEpg; on error nextEpg is null and the error
 * itself is dropped. Both branches request the same start position and post directly to the
 * manager's requestedStreamContent.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single

import timber.log.Timber

/**
 * Like ProgramActionEpgHandler, but marks the content as restart-live, leaves isAlreadyProofed at
 * its default, and runs no additional action.
 */
internal class ProgramActionRestartHandler(
    private val startPosition: Long?,
    private val program: ProgramEntry.Epg,
    private val manager: StreamingManager,
    private val channel: ChannelData,
    private val loadStream: Single<StreamObject>,
    private val isAutoStarted: Boolean
) : (ProgramEntry.Epg?, Throwable?) -> Unit {

    override fun invoke(epg: ProgramEntry.Epg?, e: Throwable?) {
        // Logged at error level on every call; startPosition may print as null, and both program
        // bounds go through toDateTime for reading.
        Timber.e(
            "load instant-restart stream ----------------> progress = ${startPosition}, program: startDate = ${program.startDate.toDateTime()}, endDate = ${program.endDate.toDateTime()}"
        )

        // Here this is the looked-up following program, not the program being played.
        epg?.apply {
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = channel,
                    epg = program,
                    isPlaylistPlayout = false,
                    loadStream = loadStream,
                    nextEpg = this,
                    isAutoStarted = isAutoStarted,
                    reqInitialResumePosition = startPosition,
                    isPvr = false,
                    isRestartLive = true
                )
            )
        }

        // Same content as above except nextEpg, so playback still starts when the following
        // program cannot be loaded.
        e?.apply {
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = channel,
                    epg = program,
                    isPlaylistPlayout = false,
                    loadStream = loadStream,
                    nextEpg = null,
                    isAutoStarted = isAutoStarted,
                    reqInitialResumePosition = startPosition,
                    isPvr = false,
                    isRestartLive = true
                )
            )
        }
    }

}
