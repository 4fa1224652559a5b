package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.ProgramEntry
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The EPG. "Now" is the backend's clock; the other times are epoch milliseconds. */
interface ProgramService {

    /** The running program of each channel. */
    @GET("v2/epg/now")
    fun getProgramsNow(): Single<List<ProgramEntry>>

    /** The programs of the channel that overlap [from, to). */
    @GET("v2/epg/channels/{channelId}")
    fun getProgramsOfChannel(
        @Path("channelId") channelId: Int,
        @Query("from") from: Long,
        @Query("to") to: Long
    ): Single<List<ProgramEntry.Epg>>

    @GET("v2/epg/channels/{channelId}/now")
    fun getProgramNow(
        @Path("channelId") channelId: Int
    ): Single<ProgramEntry.Epg>

    @GET("v2/epg/channels/{channelId}/entries/{epgId}")
    fun getProgram(
        @Path("channelId") channelId: Int,
        @Path("epgId") epgId: String
    ): Single<ProgramEntry.Epg>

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
