/*
 * Forwards device listing and play requests to RemoteService, each on the IO scheduler. Nothing is
 * cached, so every subscription makes a new request.
 */
package com.obteria.com.vanek_core.model.remote

import com.obteria.com.vanek_core.infrastructure.RemoteService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteRepository @Inject constructor(private val remoteService: RemoteService) {

    fun getDevices(): Single<List<RemoteDevice>> =
        remoteService.getDevices().subscribeOn(Schedulers.io())

    /** Has the device play the stream; answers the backend's confirmation. */
    fun playOnDevice(deviceId: String, streamUrl: String?): Single<String> =
        remoteService.play(deviceId, RemoteService.PlayRequest(streamUrl)).subscribeOn(Schedulers.io())
}
