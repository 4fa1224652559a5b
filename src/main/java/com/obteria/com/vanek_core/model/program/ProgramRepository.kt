package com.obteria.com.vanek_core.model.program

import com.obteria.com.vanek_core.infrastructure.ProgramService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramRepository @Inject constructor(private val programService: ProgramService) {

    /** The running program of each channel, by the backend's clock. */
    fun programNow(): Single<List<ProgramEntry>> =
        programService.getProgramsNow().subscribeOn(Schedulers.io())

    fun getProgram(channelId: Int, epgId: String): Single<ProgramEntry.Epg> =
        programService.getProgram(channelId, epgId).subscribeOn(Schedulers.io())

    /** Fails (HTTP 404) when the channel has no program after it. */
    fun getNextProgram(channelId: Int, epgId: String): Single<ProgramEntry.Epg> =
        programService.getNextProgram(channelId, epgId).subscribeOn(Schedulers.io())

    /** Fails (HTTP 404) when the channel has no program before it. */
    fun getPreviousProgram(channelId: Int, epgId: String): Single<ProgramEntry.Epg> =
        programService.getPreviousProgram(channelId, epgId).subscribeOn(Schedulers.io())

    fun getProgramNow(channelId: Int): Single<ProgramEntry.Epg> =
        programService.getProgramNow(channelId).subscribeOn(Schedulers.io())
}
