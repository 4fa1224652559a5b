/*
 * Builds TV streaming content for an EPG program once the lookup of the following program
 * finishes, then publishes it. Either outcome yields content: the result becomes nextEpg on
 * success, and nextEpg is null on error. In both branches waitForAdditionalActionExecution gets
 * the content before it is emitted on requestedStreamContent.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

import io.reactivex.Single

import timber.log.Timber

internal class ProgramActionEpgHandler(
    private val program: ProgramEntry.Epg,
    private val channel: ChannelData,
    private val loadStream: Single<StreamObject>,
    private val isAutoStarted: Boolean,
    private val startPosition: Long?,
    private val isAlreadyProofed: Boolean,
    private val manager: StreamingManager,
    private val additionalAction: () -> Unit
) : (ProgramEntry.Epg?, Throwable?) -> Unit {

    override fun invoke(epg: ProgramEntry.Epg?, e: Throwable?) {
        // Logs only the program id at error level, whatever the outcome.
        Timber.e(program.id)

        epg?.apply {
            // program is what gets played; this, the lookup result, only fills nextEpg.
            val content = StreamingContentTypeTv(
                channel = channel,
                epg = program,
                isPlaylistPlayout = false,
                loadStream = loadStream,
                nextEpg = this,
                isAutoStarted = isAutoStarted,
                reqInitialResumePosition = startPosition,
                isPvr = false,
                isAlreadyProofed = isAlreadyProofed
            )

            // The additional action is handed over with the content before it is emitted, in both
            // branches.
            manager.waitForAdditionalActionExecution(
                content,
                additionalAction
            )

            manager.requestedStreamContent.onNext(content)
        }

        // The error is neither logged nor rethrown; content is still published, just without a
        // following program.
        e?.apply {
            val content = StreamingContentTypeTv(
                channel = channel,
                epg = program,
                isPlaylistPlayout = false,
                loadStream = loadStream,
                nextEpg = null,
                isAutoStarted = isAutoStarted,
                reqInitialResumePosition = startPosition,
                isPvr = false,
                isAlreadyProofed = isAlreadyProofed
            )

            manager.waitForAdditionalActionExecution(
                content,
                additionalAction
            )

            manager.requestedStreamContent.onNext(content)
        }
    }

}
