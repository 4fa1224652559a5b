package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RecordingService {

    @GET("v2/recordings/{jobId}")
    fun getRecording(
        @Path("jobId") jobId: Int
    ): Single<Recording>

    /** The recordings changed since the time (epoch milliseconds, 0 for all), by EPG id. */
    @GET("v2/recordings/mapping")
    fun getRecordingMapping(
        @Query("since") since: Long
    ): Single<RecordingMapping>

    /** The next recorded episode of the recording's series; HTTP 404 when there is none. */
    @GET("v2/recordings/{jobId}/next")
    fun getNextEpisode(
        @Path("jobId") jobId: Int
    ): Single<Recording>
}
