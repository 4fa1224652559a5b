package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class RecordingSeries(
    val id: Int = 0,
    val name: String? = null,
    /** Job ids of the episodes to continue with. */
    val continueAt: List<Int>? = null
) : Serializable
