package com.obteria.com.vanek_core.model.program

import com.obteria.com.vanek_core.infrastructure.ProgramService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramRepository @Inject constructor(private val programService: ProgramService) {

    /** The running program of each channel, by the backend's clock. */
    fun programNow(): Single<List<ProgramEntry>> =
        programService.getProgramsNow().subscribeOn(Schedulers.io())

    /** Today's programs of the channel (by this device's time zone), sorted by start. */
    fun getProgramsOfChannel(channelId: Int): Single<List<ProgramEntry.Epg>> = Single.defer {
        val day = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val from = day.timeInMillis
        day.add(Calendar.DAY_OF_MONTH, 1)
        programService.getProgramsOfChannel(channelId, from, day.timeInMillis)
    }.map { programs -> programs.sortedBy { it.startDate } }
        .subscribeOn(Schedulers.io())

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
