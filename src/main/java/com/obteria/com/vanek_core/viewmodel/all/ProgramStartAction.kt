/*
 * Starts playback of an EPG program on a channel as a deferred action. Invoking it requests the
 * stream object for the channel and program, subscribes to the next-program Single, and hands both
 * to a handler chosen by the restart flag. The resulting subscription is added to the streaming
 * manager's composite disposable and is also returned to the caller.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

internal class ProgramStartAction(
    private val instantRestart: Boolean,
    private val streamingManager: StreamingManager,
    private val channel: ChannelData,
    private val program: ProgramEntry.Epg,
    private val loadNextProgram: Single<ProgramEntry.Epg>,
    private val isAutoStarted: Boolean,
    private val startPosition: Long?,
    private val isAlreadyProofed: Boolean,
    private val additionalAction: () -> Unit
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The normal path gives the EPG handler the auto-start flag, the start position, the proof
        // flag and the extra callback. The restart branch keeps only the start position and the
        // auto-start flag, and drops the proof flag and the callback.
        return if (!instantRestart) {
            val loadStream =
                streamingManager.apiService.getTvStreamObject(
                    channel.id,
                    program.id
                )

            loadNextProgram.subscribe(
                ProgramActionEpgHandler(
                    program,
                    channel,
                    loadStream,
                    isAutoStarted,
                    startPosition,
                    isAlreadyProofed,
                    streamingManager,
                    additionalAction
                )
            )
                .addTo(streamingManager.compositeDisposable)
        } else {
            val loadStream =
                streamingManager.apiService.getTvStreamObject(
                    channel.id,
                    program.id
                )
            loadNextProgram.subscribe(
                ProgramActionRestartHandler(
                    startPosition,
                    program,
                    streamingManager,
                    channel,
                    loadStream,
                    isAutoStarted
                )
            )
                .addTo(streamingManager.compositeDisposable)
        }
    }
}
