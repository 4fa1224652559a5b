/*
 * Holds the parameters of a message action as a Jackson-bound data class; every field is optional
 * and defaults to null.
 */
package com.obteria.com.vanek_core.model.program

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped on read, and null fields are still written out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MessageAction(
        var type: String? = null,
        var menuId: Int? = null,
        var url: String? = null,
        var channelId: Int? = null,
        var notAvailableImage: String? = null,
        val bookmarkSorting: String? = null,
        val bookmarkContentTypes: List<String>? = null,
        val movieId: Int? = null
)
