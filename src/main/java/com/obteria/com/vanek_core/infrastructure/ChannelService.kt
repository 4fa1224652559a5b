package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.channel.ChannelData
import io.reactivex.Single
import retrofit2.http.GET

interface ChannelService {

    /** Every channel of the contract, whatever the device; ChannelData.devices tells where it plays. */
    @GET("v2/channels")
    fun getChannels(): Single<ChannelData.ChannelList>
}
