/*
 * Describes what the player is asked to play: TV on a channel, a recording, or a VOD episode. Each
 * subclass carries the data the player shows, plus loadStream, the Single that yields the
 * StreamObject with the URL to play.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import io.reactivex.Single

/**
 * Content that is requested for playing; loadStream asks the backend for the stream object.
 */
sealed class StreamingContentType(val loadStream: Single<StreamObject>)

class StreamingContentTypeTv(
    val channel: ChannelData,
    val epg: ProgramEntry.Epg,
    val isPlaylistPlayout: Boolean,
    loadStream: Single<StreamObject>,
    val nextEpg: ProgramEntry.Epg?,
    val isAutoStarted: Boolean,
    val reqInitialResumePosition: Long?,
    val isPvr: Boolean,
    val isAlreadyProofed: Boolean = false,
    val isRestartLive: Boolean = false
) : StreamingContentType(loadStream) {
    /**
     * The only mutable member, so the following program can be set after construction. It is kept
     * apart from nextEpg, which is fixed when the object is built.
     */
    var nextProgram: ProgramEntry.Epg? = null
}

class StreamingContentTypeRecording(
    val recording: Recording,
    val channel: ChannelData?,
    loadStream: Single<StreamObject>
) : StreamingContentType(loadStream)

class StreamingContentTypeVodEpisode(
    val movie: Movie,
    loadStream: Single<StreamObject>
) : StreamingContentType(loadStream)
