package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Like ProgramActionEpgHandler, but marks the content as restart-live, leaves isAlreadyProofed at
 * its default, runs no additional action and writes nothing to a ref.
 */
internal class ProgramActionRestartHandler(
    private val startPosition: Long?,
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val manager: StreamingManager,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val loadStream: Single<StreamObject>,
    private val isAutoStarted: Boolean
) : (ProgramEntry.Epg?, Throwable?) -> Unit {

    override fun invoke(epg: ProgramEntry.Epg?, e: Throwable?) {
        Timber.e(
            "load instant-restart stream ----------------> progress = ${startPosition}, program: startDate = ${program.element.startDate.toDateTime()}, endDate = ${program.element.endDate.toDateTime()}"
        )

        epg?.apply {
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = ch.element,
                    epg = program.element,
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

        e?.apply {
            // A failed next-program lookup still starts the restart, only without nextEpg.
            manager.requestedStreamContent.onNext(
                StreamingContentTypeTv(
                    channel = ch.element,
                    epg = program.element,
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
