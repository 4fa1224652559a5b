/*
 * Models a JSON error reply from the server. Unknown fields are ignored, and the class is
 * Serializable so it can travel inside a Resource.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ServiceError(
    val status: Int,
    val code: Int,
    val title: String? = null,
    val message: String? = null,
    val info: String? = null
) : Serializable
