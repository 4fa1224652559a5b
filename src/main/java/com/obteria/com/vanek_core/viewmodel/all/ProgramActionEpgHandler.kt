package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

import io.reactivex.Single

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Builds the requested live TV content once the following EPG entry is known; a failed lookup
 * still plays the program, just without nextEpg.
 */
internal class ProgramActionEpgHandler(
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val reqStreamContent: Ref.ObjectRef<StreamingContentType>,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val loadStream: Single<StreamObject>,
    private val isAutoStarted: Boolean,
    private val startPosition: Long?,
    private val isAlreadyProofed: Boolean,
    private val manager: StreamingManager,
    private val additionalAction: () -> Unit
) : (ProgramEntry.Epg?, Throwable?) -> Unit {

    override fun invoke(epg: ProgramEntry.Epg?, e: Throwable?) {
        Timber.e(program.element.id.toString())

        epg?.apply {
            // Written into the shared ref so the caller holds the same content that is emitted
            // below.
            reqStreamContent.element = StreamingContentTypeTv(
                channel = ch.element,
                epg = program.element,
                isPlaylistPlayout = false,
                loadStream = loadStream,
                nextEpg = this,
                isAutoStarted = isAutoStarted,
                reqInitialResumePosition = startPosition,
                isPvr = false,
                isAlreadyProofed = isAlreadyProofed
            )

            // The additional action is registered for this content before it is emitted on
            // requestedStreamContent.
            manager.waitForAdditionalActionExecution(
                reqStreamContent.element as StreamingContentTypeTv,
                additionalAction
            )

            manager.requestedStreamContent.onNext(reqStreamContent.element as StreamingContentTypeTv)
        }

        e?.apply {
            // Identical to the success branch except that nextEpg is null.
            reqStreamContent.element = StreamingContentTypeTv(
                channel = ch.element,
                epg = program.element,
                isPlaylistPlayout = false,
                loadStream = loadStream,
                nextEpg = null,
                isAutoStarted = isAutoStarted,
                reqInitialResumePosition = startPosition,
                isPvr = false,
                isAlreadyProofed = isAlreadyProofed
            )

            manager.waitForAdditionalActionExecution(
                reqStreamContent.element as StreamingContentTypeTv,
                additionalAction
            )

            manager.requestedStreamContent.onNext(reqStreamContent.element as StreamingContentTypeTv)
        }
    }

}
