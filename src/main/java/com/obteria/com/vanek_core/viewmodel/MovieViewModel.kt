/*
 * Loads the movie overview's content lanes from MovieRepository and publishes the loading, success
 * or error state through contentLanes. The subscription is kept in a CompositeDisposable, so
 * clearing the view model cancels a pending load.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** The movie overview: the backend's content lanes. */
class MovieViewModel(
    application: Application,
    private val movieRepository: MovieRepository,
    private val providerRepository: ProviderRepository,
    private val utilRepository: UtilRepository,
    private val rightsRepository: RightsRepository,
    private val streamingManager: StreamingManager,
    private val uiManager: UIManager,
    private val vodDownloadManager: VodDownloadManager
) : AndroidViewModel(application) {

    /**
     * Each loadMovieOverview call posts loading, then success for each result the repository
     * emits, or error.
     */
    val contentLanes = MutableLiveData<Resource<List<MovieService.ContentLane>>>()

    private val compositeDisposable = CompositeDisposable()

    fun loadMovieOverview() {
        // Loading is posted before subscribing so the screen shows progress even if the repository
        // answers at once; postValue is used because the callbacks run on whatever thread the
        // repository's stream uses.
        contentLanes.postValue(Resource.loading())
        movieRepository.getContentLanes()
            .subscribe({ contentLanes.postValue(Resource.success(it)) }, { contentLanes.postValue(Resource.error(it)) })
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes any pending load, so the repository stops posting into a view model that
        // is gone.
        compositeDisposable.clear()
    }
}
