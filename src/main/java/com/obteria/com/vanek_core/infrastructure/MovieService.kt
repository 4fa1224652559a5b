package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.streaming.StreamObject
import io.reactivex.Single
import java.io.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The VOD catalogue. A movie protected by the parental PIN is refused with HTTP 403 and a
 * ServiceError (code 4031) unless fskPin is the contract's PIN.
 */
interface MovieService {

    @GET("v2/vod/movies/{movieId}")
    fun getMovie(
        @Path("movieId") movieId: Int,
        @Query("fskPin") fskPin: String? = null
    ): Single<Movie>

    /** The series with its episodes. */
    @GET("v2/vod/series/{movieId}")
    fun getSeries(
        @Path("movieId") movieId: Int,
        @Query("fskPin") fskPin: String? = null
    ): Single<Movie>

    @GET("v2/vod/lanes")
    fun getContentLanes(): Single<List<ContentLane>>

    /** The stream of a movie or an episode; the PINs travel in the parameters. */
    @POST("v4/streaming/vod/{movieId}")
    fun getVodStreamObject(
        @Path("movieId") movieId: Int,
        @Body streamingV2Parameters: StreamingService.StreamingV2Parameters = StreamingService.StreamingV2Parameters()
    ): Single<StreamObject>

    /** The episode after movieId in its series; HTTP 404 after the last one. */
    @GET("v2/vod/episodes/{movieId}/next")
    fun getNextEpisode(
        @Path("movieId") movieId: Int
    ): Single<Movie>

    /** A row of content: movies, series, programs, recordings or channels under one title. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ContentLane(
        val title: String = "",
        val id: Int? = null,
        val type: String? = null,
        val image: String? = null,
        val description: String? = null,
        val movies: List<Movie>? = null,
        val series: List<Movie>? = null,
        val epgs: List<ProgramEntry>? = null,
        val recordings: List<Recording>? = null,
        val channels: List<ChannelData>? = null,
        /** The lane has more entries than it lists. */
        val more: Boolean? = null,
        val position: Int? = null
    ) : Serializable
}
