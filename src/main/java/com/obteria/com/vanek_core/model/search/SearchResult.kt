package com.obteria.com.vanek_core.model.search

import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.io.Serializable

/**
 * A search's hits. Each entry is named by its channel's system name; the epg of a recordings
 * entry is a Recording.
 */
data class SearchResult(
    val programEntries: List<ProgramEntry> = emptyList(),
    val replayEntries: List<ProgramEntry> = emptyList(),
    val recordings: List<ProgramEntry> = emptyList(),
    val movies: List<Movie> = emptyList()
) : Serializable
