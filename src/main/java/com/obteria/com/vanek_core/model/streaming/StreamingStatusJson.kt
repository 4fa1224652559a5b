package com.obteria.com.vanek_core.model.streaming

import java.io.Serializable

/** Body of the streaming status report, e.g. that SD fallback is in use. */
data class StreamingStatusJson(
    val sdFallback: Boolean = false,
    val streamingSessionId: String? = null
) : Serializable
