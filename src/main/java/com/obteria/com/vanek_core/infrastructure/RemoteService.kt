/*
 * Lists the contract's remote devices and posts a stream URL to one of them. The answer is read as
 * a plain string by the scalars converter.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.remote.RemoteDevice
import io.reactivex.Single
import java.io.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Devices of the contract that can play what this app sends them. */
interface RemoteService {

    @GET("v2/remote/devices")
    fun getDevices(): Single<List<RemoteDevice>>

    @POST("v2/remote/devices/{deviceId}/play")
    fun play(
        @Path("deviceId") deviceId: String,
        @Body request: PlayRequest
    ): Single<String>

    /**
     * The Jackson converter sends this as JSON, and a null streamUrl is written as null.
     */
    data class PlayRequest(val streamUrl: String?) : Serializable
}
