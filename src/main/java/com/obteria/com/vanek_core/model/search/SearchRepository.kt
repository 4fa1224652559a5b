/*
 * Runs searches and the search history through SearchService on the IO scheduler, and reshapes the
 * search response into a SearchResult.
 */
package com.obteria.com.vanek_core.model.search

import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.model.program.ProgramEntry
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SearchRepository @Inject constructor(private val searchService: SearchService) {

    /**
     * Recording hits carry their recording apart from the channel, so each one is wrapped in a
     * ProgramEntry with that channel. mapNotNull drops hits without a recording. Programs, replays
     * and movies pass through unchanged.
     */
    fun search(query: String): Single<SearchResult> =
        searchService.search(query)
            .subscribeOn(Schedulers.io())
            .map { response ->
                SearchResult(
                    programEntries = response.programs,
                    replayEntries = response.replays,
                    recordings = response.recordings.mapNotNull { hit ->
                        hit.recording?.let { ProgramEntry(channel = hit.channel, epg = it) }
                    },
                    movies = response.movies
                )
            }

    /** The user's searched queries, newest first. */
    fun getSearchHistory(): Single<List<String>> =
        searchService.getSearchHistory().subscribeOn(Schedulers.io())
}
