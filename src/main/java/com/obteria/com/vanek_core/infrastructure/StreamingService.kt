/*
 * Declares the Retrofit HTTP endpoints for streaming. The v2 GET calls return a raw string as a
 * Call for the caller to execute. The v4 POST calls send a StreamingV2Parameters body and emit a
 * StreamObject through an RxJava Single. Status reporting, stopping the stream and fetching the
 * server time complete the set. Any call that omits the parameters builds a new
 * StreamingV2Parameters, so its defaults are read from Util at call time.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.utils.Util
import io.reactivex.Single
import java.io.Serializable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface StreamingService {

    /**
     * Wrapping the result in Response makes the Single emit non-2xx replies as values with their
     * status code, rather than failing.
     */
    @DELETE("v2/streaming/off")
    fun stopStreaming(): Single<Response<String>>


    @GET("v2/streaming/radio/{channelId}")
    fun getRadioRequestUrl(
        @Path("channelId") channelId: Int
    ): Call<String>

    @GET("v2/streaming/recording/{jobId}")
    fun getRecordingRequestUrl(
        @Path("jobId") jobId: Int
    ): Call<String>

    @GET("v2/streaming/tv/{channelId}/epgentries/{eventId}")
    fun getRequestUrl(
        @Path("channelId") channelId: Int,
        @Path("eventId") eventId: String
    ): Call<String>

    @GET("v2/streaming/tv/{channelId}")
    fun getRequestUrlLive(
        @Path("channelId") channelId: Int
    ): Call<String>

    /**
     * Void discards the reply body, so callers only inspect the HTTP status.
     */
    @POST("v4/streaming/status")
    fun sendStreamingStatus(@Body status: StreamingStatusJson): Single<Response<Void>>

    /**
     * The Kotlin default argument is evaluated on the caller's side, so leaving out the body sends
     * a fresh default instance.
     */
    @POST("v4/streaming/radio/{channelId}")
    fun getRadioStreamObject(
        @Path("channelId") channelId: Int,
        @Body streamingV2Parameters: StreamingV2Parameters = StreamingV2Parameters()
    ): Single<StreamObject>

    @POST("v4/streaming/recording/{jobId}")
    fun getRecordingStreamObject(
        @Path("jobId") jobId: Int,
        @Body streamingV2Parameters: StreamingV2Parameters = StreamingV2Parameters()
    ): Single<StreamObject>

    @POST("v4/streaming/tv/{channelId}/epgentries/{eventId}")
    fun getTvStreamObject(
        @Path("channelId") channelId: Int,
        @Path("eventId") eventId: String,
        @Body streamingV2Parameters: StreamingV2Parameters = StreamingV2Parameters()
    ): Single<StreamObject>

    /**
     * This overload differs from the one above only by the missing eventId, and targets the
     * channel's current entry.
     */
    @POST("v4/streaming/tv/{channelId}/current")
    fun getTvStreamObject(
        @Path("channelId") channelId: Int,
        @Body streamingV2Parameters: StreamingV2Parameters = StreamingV2Parameters()
    ): Single<StreamObject>


    @GET("v2/util/date-time")
    fun getServerDateTime(): Single<Response<String>>

    /**
     * The protocol and encryption defaults are copied from Util when each instance is built, so
     * later changes to Util do not affect existing instances. queryAccess starts false and both
     * pins start null.
     */
    data class StreamingV2Parameters(
        val protocol: String? = Util.streamingProtocol,
        val encryption: String? = Util.streamingEncryption,
        val encryptionMode: String? = Util.streamingEncryptionMode,
        val queryAccess: Boolean = false,
        val fskPin: String? = null,
        val adultPin: String? = null
    ) : Serializable
}
