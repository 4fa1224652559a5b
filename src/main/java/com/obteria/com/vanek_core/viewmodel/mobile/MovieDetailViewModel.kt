/*
 * Loads one movie or series into movie and reports the outcome through the caller's callbacks.
 * Both loaders share load, which observes on the main thread and sorts each error into a PIN
 * request or a logged failure.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Loads a movie or series for its detail screen. When the backend wants a PIN, onPinRequired gets
 * its type and the caller loads again with the PIN.
 */
class MovieDetailViewModel(
    application: Application,
    private val movieRepository: MovieRepository,
    private val utilRepository: UtilRepository,
    private val streamingManager: StreamingManager,
    private val uiManager: UIManager,
    private val vodDownloadManager: VodDownloadManager
) : AndroidViewModel(application) {

    /**
     * Holds the last movie or series loaded. A failed load leaves it as it was.
     */
    val movie = MutableLiveData<Movie?>()

    /**
     * The caller owns the returned Disposable and must dispose it, since the view model keeps no
     * reference to it.
     */
    fun loadMovieForDetailScreen(movieId: Int, fskPin: String?, onLoaded: () -> Unit, onPinRequired: (PinDialogType) -> Unit): Disposable =
        load(movieRepository.getMovie(movieId, fskPin), onLoaded, onPinRequired)

    fun loadSeriesForDetailScreen(movieId: Int, fskPin: String?, onLoaded: () -> Unit, onPinRequired: (PinDialogType) -> Unit): Disposable =
        load(movieRepository.getSeries(movieId, fskPin), onLoaded, onPinRequired)

    private fun load(source: Single<Movie>, onLoaded: () -> Unit, onPinRequired: (PinDialogType) -> Unit): Disposable =
        source.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn puts this on the main thread, which setValue requires. onLoaded runs
                // after movie already holds the result.
                movie.value = it
                onLoaded()
            }, { error ->
                val serviceError = StreamingManager.serviceErrorOf(error)
                val pinType = StreamingManager.pinDialogTypeOf(serviceError)
                // For example, a body with code 4031 calls onPinRequired with Parental. Any other
                // error is only logged, and onLoaded is not called.
                if (pinType != null) onPinRequired(pinType) else Timber.e(error)
            })
}
