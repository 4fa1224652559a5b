/*
 * Chooses what the search screen shows from the state of searchResult: no value gives the history
 * list, LOADING a centred spinner, ERROR a centred message, and any other status the result lanes.
 * Programs, replays and recordings go through ProgramLane, which renders pairs of channel and
 * entry; movies use Lane directly, and both end up in LaneEntry cards. Clicks and Show all taps
 * are only reported through the callbacks passed in; the one action taken here is starting a new
 * search from a history entry. Every colour comes from ColorManager, converted with
 * toComposeColor.
 */
package com.obteria.tvfellow.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

/**
 * Content of the search screen. Before a search (and after the query is cleared) it lists the
 * search history; a tapped entry is searched again. With a result it shows one lane per kind of
 * hit (programs, replays, recordings, movies), each with a "Show all" button handing the whole lane
 * on. Lanes without hits are left out.
 */
@Composable
fun SearchView(
    searchViewModel: SearchViewModel,
    imagesViewModel: ImagesViewModel,
    onSearchHistoryItemClick: () -> Unit,
    onMovieClick: (Movie) -> Unit,
    onRecordingClick: (Pair<ChannelData, ProgramEntry?>) -> Unit,
    onEpgClick: (Pair<ChannelData, ProgramEntry?>) -> Unit,
    onShowMovieList: (List<Movie>) -> Unit,
    onShowProgramList: (List<Pair<ChannelData, ProgramEntry?>>) -> Unit
) {
    // observeAsState starts at null until the LiveData holds a value, so a model that has not
    // searched yet shows the history.
    val searchResult by searchViewModel.searchResult.observeAsState()
    // A null resource or null data gives an empty history, which still shows its heading.
    val searchHistory by searchViewModel.searchHistoryResource.observeAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorManager.windowBackground(true).toComposeColor())
    ) {
        // A local copy, because a delegated property cannot be smart-cast in the when below.
        val result = searchResult
        when {
            // A tapped entry starts the search first and calls onSearchHistoryItemClick
            // afterwards.
            result == null -> SearchHistory(searchHistory?.data ?: emptyList()) { entry ->
                searchViewModel.search(entry)
                onSearchHistoryItemClick()
            }

            result.status == Resource.Status.LOADING -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = ColorManager.accent().toComposeColor()
            )

            // The message comes from serviceError first, then msg, then an empty string; for
            // example, a null serviceError with msg set shows msg.
            result.status == Resource.Status.ERROR -> Text(
                text = result.serviceError?.message ?: result.msg ?: "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(25.dp),
                color = textColor(),
                style = MobileCustomTypography.body
            )

            else -> result.data?.let { data ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 10.dp, bottom = 10.dp)
                ) {
                    // Each non-empty list becomes one item of the outer LazyColumn, so the lanes
                    // scroll vertically while each lane scrolls sideways on its own; the tag feeds
                    // the Show all test tag, giving for example "ShowAll_Replays".
                    if (data.programEntries.isNotEmpty()) item {
                        ProgramLane(stringResource(R.string.txt_programs), "Programs", data.programEntries, onEpgClick, onShowProgramList)
                    }
                    if (data.replayEntries.isNotEmpty()) item {
                        // Replays reuse onEpgClick, the same callback as programs; all three
                        // program-like lanes share onShowProgramList.
                        ProgramLane(stringResource(R.string.txt_replays), "Replays", data.replayEntries, onEpgClick, onShowProgramList)
                    }
                    if (data.recordings.isNotEmpty()) item {
                        // Recordings are the only program-like lane reported through
                        // onRecordingClick.
                        ProgramLane(stringResource(R.string.txt_recordings), "Recordings", data.recordings, onRecordingClick, onShowProgramList)
                    }
                    if (data.movies.isNotEmpty()) item {
                        // Movies are not pairs, so they skip ProgramLane; Show all passes the
                        // complete data.movies list, and a movie without a name gets a blank card.
                        Lane(stringResource(R.string.txt_movies), "Movies", { onShowMovieList(data.movies) }) {
                            items(data.movies) { movie ->
                                LaneEntry(movie.name ?: "") { onMovieClick(movie) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The heading is always the first row, even when entries is empty.
 */
@Composable
private fun SearchHistory(entries: List<String>, onEntryClick: (String) -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            Text(
                text = stringResource(R.string.txt_search_history),
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 15.dp, bottom = 5.dp),
                color = textColor(),
                style = MobileCustomTypography.bodyBold
            )
        }
        // clickable sits before padding, so the padded area is part of each row's tap target.
        items(entries) { entry ->
            Text(
                text = entry,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onEntryClick(entry) }
                    .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 10.dp),
                color = textColor(),
                style = MobileCustomTypography.body
            )
        }
    }
}

/**
 * Shared by the three program-like lanes; Show all passes the full entries list, not just the
 * visible part.
 */
@Composable
private fun ProgramLane(
    title: String,
    tag: String,
    entries: List<Pair<ChannelData, ProgramEntry?>>,
    onEntryClick: (Pair<ChannelData, ProgramEntry?>) -> Unit,
    onShowAll: (List<Pair<ChannelData, ProgramEntry?>>) -> Unit
) {
    Lane(title, tag, { onShowAll(entries) }) {
        // The label is the epg name, blank when the entry or its epg is null; a click passes the
        // whole pair.
        items(entries) { entry ->
            LaneEntry(entry.second?.epg?.name ?: "") { onEntryClick(entry) }
        }
    }
}

/**
 * A lane: its title with a "Show all" button, above a row of entries.
 */
@Composable
private fun Lane(
    title: String,
    tag: String,
    onShowAll: () -> Unit,
    entries: LazyListScope.() -> Unit
) {
    // The bottom padding separates stacked lanes.
    Column(modifier = Modifier.padding(bottom = 15.dp)) {
        // SpaceBetween puts the title at the start and the Show all button at the end of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = textColor(),
                style = MobileCustomTypography.headline
            )
            TextButton(
                onClick = onShowAll,
                modifier = Modifier.testTag("ShowAll_$tag")
            ) {
                Text(
                    text = stringResource(R.string.txt_show_all),
                    color = ColorManager.accent().toComposeColor()
                )
            }
        }
        // The lambda from the caller becomes the LazyRow content; the 20dp start padding lines the
        // first card up with the title's 20dp start.
        LazyRow(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = entries
        )
    }
}

/**
 * A fixed 160 by 90 dp card; clickable comes before padding, so the whole card reacts to taps.
 */
@Composable
private fun LaneEntry(name: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .width(160.dp)
            .height(90.dp)
            .background(ColorManager.cellBackground(true).toComposeColor())
            .clickable(onClick = onClick)
            .padding(10.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        // The name sits at the bottom start and is cut with an ellipsis after three lines.
        Text(
            text = name,
            color = ColorManager.cellBackgroundText(true).toComposeColor(),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            style = MobileCustomTypography.body
        )
    }
}

/**
 * The text colour used on the window background throughout this file.
 */
private fun textColor() = ColorManager.windowBackgroundText(true).toComposeColor()
