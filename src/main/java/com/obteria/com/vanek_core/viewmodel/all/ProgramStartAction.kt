package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.internal.Ref

internal class ProgramStartAction(
    private val instantRestart: Ref.BooleanRef,
    private val streamingManager: StreamingManager,
    private val ch: Ref.ObjectRef<ChannelData>,
    private val program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val loadNextProgram: Single<ProgramEntry.Epg>,
    private val isAutoStarted: Boolean,
    private val startPosition: Long?,
    private val isAlreadyProofed: Boolean,
    private val additionalAction: () -> Unit
) : () -> Disposable {
    override fun invoke(): Disposable {
        return if (!instantRestart.element) {
            val sourceSingleRandom =
                streamingManager.apiService.getTvStreamObject(
                    ch.element.id,
                    program.element.id.toString()
                )
            val nextProgramCompleteRandom =
                Ref.ObjectRef<StreamingContentType>()

            loadNextProgram.subscribe(
                ProgramActionEpgHandler(
                    program,
                    nextProgramCompleteRandom,
                    ch,
                    sourceSingleRandom,
                    isAutoStarted,
                    startPosition,
                    isAlreadyProofed,
                    streamingManager,
                    additionalAction
                )
            )
                .addTo(streamingManager.compositeDisposable)
        } else {
            val sourceSingle =
                streamingManager.apiService.getTvStreamObject(
                    ch.element.id,
                    program.element.id.toString()
                )
            loadNextProgram.subscribe(
                ProgramActionRestartHandler(
                    startPosition,
                    program,
                    streamingManager,
                    ch,
                    sourceSingle,
                    isAutoStarted
                )
            )
                .addTo(streamingManager.compositeDisposable)
        }
    }
}
