/*
 * Jackson model of a VOD movie, series or episode; a series lists its episodes as nested Movie
 * objects.
 */
package com.obteria.com.vanek_core.model.movie

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown fields are skipped, and a field the backend leaves out keeps its default. For example,
 * eventType stays Movie and watchedSeconds stays 0 when they are absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Movie(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val image: String? = null,
    val eventType: VodEventType? = VodEventType.Movie,
    val bookmarked: Boolean? = null,
    val anyProductOwned: Boolean? = null,
    val parentalControlLocked: Boolean? = null,
    val isSeries: Boolean? = null,
    val trailer: Trailer? = null,
    val watchedSeconds: Int = 0,
    val anyProductDownloadable: Boolean? = null,
    val hasCompletedDownload: Boolean? = null,
    val episodes: List<Movie>? = null
) : Serializable {
    /**
     * Only the trailer's owned flag is read from its JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Trailer(val owned: Boolean? = null) : Serializable
}
