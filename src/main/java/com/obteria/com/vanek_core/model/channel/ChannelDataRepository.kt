/*
 * Caches the channel list in a BehaviorSubject. fetchTvChannels fills it after a successful load,
 * and the lookups read its current value synchronously.
 */
package com.obteria.com.vanek_core.model.channel

import com.obteria.com.vanek_core.infrastructure.ChannelService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** The channel list, loaded once and kept until a forced reload. */
@Singleton
class ChannelDataRepository @Inject constructor(private val channelService: ChannelService) {

    /**
     * A subscriber gets the latest list at once and then every later reload.
     */
    val channelListSubject: BehaviorSubject<ChannelData.ChannelList> = BehaviorSubject.create()

    /**
     * A cached list is returned without a request. Otherwise the request runs on the io scheduler,
     * and its result replaces the cached list; a failure leaves the old value in place.
     */
    fun fetchTvChannels(forceReload: Boolean = false): Single<ChannelData.ChannelList> {
        val cached = channelListSubject.value
        if (!forceReload && cached != null) {
            return Single.just(cached)
        }
        return channelService.getChannels()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { channelListSubject.onNext(it) }
    }

    /** From the loaded list; null before the first load. */
    fun getChannelById(id: Int): ChannelData? =
        channelListSubject.value?.tvChannels?.firstOrNull { it.id == id }

    /**
     * A null name matches nothing, not even a channel whose systemName is null.
     */
    fun getChannelBySystemName(name: String?): ChannelData? =
        name?.let { systemName -> channelListSubject.value?.tvChannels?.firstOrNull { it.systemName == systemName } }
}
