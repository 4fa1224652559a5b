/*
 * Turns typed text into searches. The pipeline in init filters, trims and de-duplicates
 * searchQuerySubject, and runSearch loads the channel list and the search result and joins them
 * into SearchContentData. Each new search disposes the previous one, so a single search is in
 * flight, and a successful search reloads the history.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.search.SearchResult
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Search over the backend's programs, replays, recordings and movies. The typed text arrives on
 * searchQuerySubject (true while typing, false once the text changed); an empty text clears the
 * result so the history shows.
 */
class SearchViewModel(
    application: Application,
    private val searchRepository: SearchRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val programRepository: ProgramRepository
) : AndroidViewModel(application) {

    /**
     * A serialized BehaviorSubject, so onNext from several threads is delivered in order, and the
     * subscription in init gets the latest pair at once.
     */
    val searchQuerySubject: Subject<Pair<String, Boolean>> = BehaviorSubject.create<Pair<String, Boolean>>().toSerialized()
    val searchQuery = MutableLiveData<Pair<String, Boolean>>()
    val searchHistoryResource = MutableLiveData<Resource<List<String>>>()
    val searchResult = MutableLiveData<Resource<SearchContentData>?>()
    val bottomContextMenuEvent = SingleLiveEvent<Pair<ChannelData, ProgramEntry?>>()

    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the search in flight so that a newer query or a cleared text can dispose it.
     */
    private var searchDisposable: Disposable? = null

    init {
        // Example: "news " and then "news", both with false, trim to "news", so only the first one
        // searches. Pairs with true never pass the filter.
        searchQuerySubject
            .filter { !it.second }
            .map { it.first.trim() }
            .distinctUntilChanged()
            .subscribe { query -> if (query.isEmpty()) clearResult() else runSearch(query) }
            .addTo(compositeDisposable)
    }

    /** Searches for query and shows it as the typed text. */
    fun search(query: String) {
        // Goes around searchQuerySubject, so query is neither trimmed nor compared to the last
        // one, and searchQuery only shows it as text.
        searchQuery.postValue(Pair(query, false))
        runSearch(query)
    }

    fun getSearchHistory() {
        searchHistoryResource.postValue(Resource.loading())
        searchRepository.getSearchHistory()
            .subscribe({ searchHistoryResource.postValue(Resource.success(it)) }, { searchHistoryResource.postValue(Resource.error(it)) })
            .addTo(compositeDisposable)
    }

    private fun clearResult() {
        // The pending search is disposed first so that its late result cannot replace the cleared
        // state.
        searchDisposable?.dispose()
        searchResult.postValue(null)
    }

    private fun runSearch(query: String) {
        // Disposing the previous search keeps an older result from overwriting a newer one.
        searchDisposable?.dispose()
        searchResult.postValue(Resource.loading())
        // The channel list is loaded first so that each search entry can be paired with its
        // channel.
        searchDisposable = channelDataRepository.fetchTvChannels(false)
            .flatMap { channels -> searchRepository.search(query).map { toContentData(it, channels.tvChannels) } }
            .subscribe({
                searchResult.postValue(Resource.success(it))
                // The history reloads after each successful search.
                getSearchHistory()
            }, { searchResult.postValue(Resource.error(it)) })
            .addTo(compositeDisposable)
    }

    private fun toContentData(result: SearchResult, channels: List<ChannelData>): SearchContentData {
        // Entries are matched by the channel's systemName. The first match wins, and an entry with
        // no matching channel is dropped, so three entries with one unknown channel give two
        // pairs.
        fun withChannels(entries: List<ProgramEntry>) = entries.mapNotNull { entry ->
            channels.firstOrNull { it.systemName == entry.channel }?.let { Pair(it, entry) }
        }
        // Arguments are positional: programs, replays, recordings, then movies, which pass through
        // unpaired.
        return SearchContentData(
            withChannels(result.programEntries),
            withChannels(result.replayEntries),
            withChannels(result.recordings),
            result.movies
        )
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes the pipeline from init and any search still running.
        compositeDisposable.clear()
    }
}
