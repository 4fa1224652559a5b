package com.obteria.com.vanek_core.model.streaming

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.io.Serializable

/** What the backend answers to a stream request: the URL to play and the program it shows. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StreamObject(
    val url: String? = null,
    val program: ProgramEntry.Epg? = null,
    val resumePosition: Long? = null,
    val streamingSessionId: String? = null
) : Serializable
