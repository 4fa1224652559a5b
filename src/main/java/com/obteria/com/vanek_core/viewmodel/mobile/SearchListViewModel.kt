/*
 * Holds state shared between a search screen and its lists. Nothing here loads or changes it,
 * because the screens set and observe the LiveData.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository

/** Hands a search lane and its search text to the "show all" lists. */
class SearchListViewModel(
    application: Application,
    private val recordingRepository: RecordingRepository,
    private val movieRepository: MovieRepository,
    private val searchRepository: SearchRepository
) : AndroidViewModel(application) {
    /**
     * Resource wraps the lanes in a loading, success or error state, and singleLaneData holds the
     * single lane opened.
     */
    val laneListData = MutableLiveData<Resource<List<MovieService.ContentLane>>>()
    val singleLaneData = MutableLiveData<Resource<MovieService.ContentLane>>()
    val searchText = MutableLiveData<String>()
}
