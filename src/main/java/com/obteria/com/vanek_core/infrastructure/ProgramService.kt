/*
 * Retrofit endpoints for the EPG: the current program of all channels, one channel's current
 * entry, a given entry, and the entries before and after it.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.ProgramEntry
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/** The EPG. "Now" is the backend's clock. */
interface ProgramService {

    /** The running program of each channel. */
    @GET("v2/epg/now")
    fun getProgramsNow(): Single<List<ProgramEntry>>

    @GET("v2/epg/channels/{channelId}/now")
    fun getProgramNow(
        @Path("channelId") channelId: Int
    ): Single<ProgramEntry.Epg>

    /**
     * A channel and an EPG id together name one entry; epgId is a string that Retrofit encodes as
     * a path segment.
     */
    @GET("v2/epg/channels/{channelId}/entries/{epgId}")
    fun getProgram(
        @Path("channelId") channelId: Int,
        @Path("epgId") epgId: String
    ): Single<ProgramEntry.Epg>

    /**
     * This endpoint and the next one differ only in the last path segment.
     */
    @GET("v2/epg/channels/{channelId}/entries/{epgId}/next")
    fun getNextProgram(
        @Path("channelId") channelId: Int,
        @Path("epgId") epgId: String
    ): Single<ProgramEntry.Epg>

    @GET("v2/epg/channels/{channelId}/entries/{epgId}/previous")
    fun getPreviousProgram(
        @Path("channelId") channelId: Int,
        @Path("epgId") epgId: String
    ): Single<ProgramEntry.Epg>
}
