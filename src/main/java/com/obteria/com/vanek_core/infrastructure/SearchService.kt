package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import io.reactivex.Single
import java.io.Serializable
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {

    /** Searches names and descriptions; the backend adds the query to the user's history. */
    @GET("v2/search")
    fun search(
        @Query("query") query: String
    ): Single<SearchResponse>

    /** The user's searched queries, newest first. */
    @GET("v2/search/history")
    fun getSearchHistory(): Single<List<String>>

    /**
     * Programs that run now or later, programs that can be replayed, recordings (with the system
     * name of their channel) and movies.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class SearchResponse(
        val programs: List<ProgramEntry> = emptyList(),
        val replays: List<ProgramEntry> = emptyList(),
        val recordings: List<RecordingHit> = emptyList(),
        val movies: List<Movie> = emptyList()
    ) : Serializable

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RecordingHit(
        val channel: String? = null,
        val recording: Recording? = null
    ) : Serializable
}
