/*
 * Keeps the program or recording shown on a detail screen, first as passed in and then as reloaded
 * from the backend. Each setter feeds both an Rx subject and a LiveData pair and raises
 * pairChanged. The bookmark comes from a per-id override set on this screen, if there is one, or
 * else from the program's own flag.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * The program or recording a detail screen shows, loaded in full from the backend, with its
 * channel, and the bookmarks toggled on that screen.
 */
class ProgramDetailViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val utilRepository: UtilRepository
) : AndroidViewModel(application) {

    private val epgSubject = BehaviorSubject.create<ProgramEntry.Epg>()
    private val recordingSubject = BehaviorSubject.create<Recording>()

    /**
     * Exposed as Observable so that only this class can emit, and a late subscriber gets the
     * latest value from the subject.
     */
    val epg: Observable<ProgramEntry.Epg> = epgSubject
    val recording: Observable<Recording> = recordingSubject
    val channelProgramPair = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg>>()
    val channelRecordingPair = MutableLiveData<Pair<ChannelData, Recording>>()

    /** Becomes true once the channel and its program (or recording) are known. */
    var pairChanged: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Keyed by program id and kept for the life of the view model, so a toggle survives a reload
     * of the same program.
     */
    private val tmpBookmarks = HashMap<String, Boolean>()
    private val bookmarked = mutableStateOf<Boolean?>(null)

    private val compositeDisposable = CompositeDisposable()

    fun setProgram(entry: ProgramEntry?, channel: ChannelData) {
        // A null entry, or one with no epg, leaves everything unchanged.
        val shown = entry?.epg ?: return
        show(channel, shown)
        // The passed program is shown at once and then replaced by the full one from getProgram. A
        // failed reload is ignored, so the first one stays.
        programRepository.getProgram(channel.id, shown.id)
            .subscribe({ show(channel, it) }, { })
            .addTo(compositeDisposable)
    }

    private fun show(channel: ChannelData, epg: ProgramEntry.Epg) {
        epgSubject.onNext(epg)
        // postValue accepts calls from any thread, and the LiveData gets the pair later on the
        // main thread.
        channelProgramPair.postValue(Pair(channel, epg))
        // For example, after setTmpBookmark(id, false), a reload whose epg says bookmarked is true
        // still shows false.
        bookmarked.value = getTmpBookmark(epg.id) ?: epg.bookmarked
        pairChanged.value = true
    }

    fun setRecording(recording: Recording, channel: ChannelData) {
        recordingSubject.onNext(recording)
        channelRecordingPair.postValue(Pair(channel, recording))
        // bookmarked is not touched here, so it keeps the value from any program shown before.
        pairChanged.value = true
    }

    fun isBookmarked(): State<Boolean?> = bookmarked

    fun getTmpBookmark(id: String): Boolean? = tmpBookmarks[id]

    fun setTmpBookmark(id: String, value: Boolean) {
        tmpBookmarks[id] = value
        bookmarked.value = value
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes a pending reload so that it cannot call show after the screen is gone.
        compositeDisposable.clear()
    }
}
