/*
 * Holds search results by kind: program, replay and recording entries, each paired with its
 * channel, plus a list of movies.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry

data class SearchContentData(
    var programEntries: List<Pair<ChannelData, ProgramEntry>>,
    var replayEntries: List<Pair<ChannelData, ProgramEntry>>,
    var recordings: List<Pair<ChannelData, ProgramEntry>>,
    var movies: List<Movie>
)
