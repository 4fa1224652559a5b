package com.obteria.com.vanek_core.model.recording

import com.obteria.com.vanek_core.infrastructure.RecordingService
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class RecordingRepository @Inject constructor(private val recordingService: RecordingService) {

    /** Empty until the first fetchRecordingMapping has answered. */
    val recordingMappingSubject: BehaviorSubject<RecordingMapping> = BehaviorSubject.create()

    /**
     * Loads the recordings changed since the time (epoch ms); 0 replaces the whole mapping, a later
     * time adds to the mapping already loaded.
     */
    fun fetchRecordingMapping(since: Long): Disposable =
        recordingService.getRecordingMapping(since)
            .subscribeOn(Schedulers.io())
            .subscribe({ loaded ->
                val known = recordingMappingSubject.value
                recordingMappingSubject.onNext(
                    if (since > 0 && known != null) RecordingMapping(known.mapping + loaded.mapping, loaded.timestamp)
                    else loaded
                )
            }, { Timber.e(it, "recording mapping not loaded") })

    fun getRecording(jobId: Int): Single<Recording> =
        recordingService.getRecording(jobId).subscribeOn(Schedulers.io())

    /** Fails (HTTP 404) after the last recorded episode of the series. */
    fun getNextEpisode(jobId: Int): Single<Recording> =
        recordingService.getNextEpisode(jobId).subscribeOn(Schedulers.io())
}
