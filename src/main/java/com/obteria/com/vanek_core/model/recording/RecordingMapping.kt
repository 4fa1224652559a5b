package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Which EPG entries are recorded: EPG id to recording job id, as of timestamp (epoch ms). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecordingMapping(
    val mapping: Map<String, Int> = emptyMap(),
    val timestamp: Long = 0
) : Serializable
