/*
 * Wraps a Compose list in a ComposeView: the search text as a heading, then one tappable row for
 * every movie across all lanes of laneListData. A tap runs loadMovie, which asks the
 * activity-scoped MovieDetailViewModel to load the series or movie by id and, through two
 * callbacks, either opens the matching detail fragment or shows a PinCodeServerDialog whose
 * entered PIN runs loadMovie again. Each load's subscription is added to compositeDisposable from
 * BaseFragment.
 */
package com.obteria.tvfellow.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.VodEventType
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.MovieDetailViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchListViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.vod.VodDetailFragment
import com.obteria.tvfellow.vod.VodSeriesDetailFragment
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Lists the movies of the lanes that the search screen posted to the activity-scoped
 * SearchListViewModel. A tap loads the movie or series, asking for a PIN when the backend wants
 * one, and opens its detail screen.
 */
class VodSearchListFragment : BaseFragment() {

    /**
     * Builds both activity-scoped view models in onCreateView; unset until onCreate injects it.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var searchListViewModel: SearchListViewModel
    /**
     * Comes from the activity's ViewModelProvider, so any fragment of the same activity asking for
     * MovieDetailViewModel gets this instance.
     */
    private lateinit var movieDetailViewModel: MovieDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onCreateView, which reads viewModelFactory.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        searchListViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SearchListViewModel::class.java)
        movieDetailViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MovieDetailViewModel::class.java)

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle, for a fragment its view
            // lifecycle, is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val lanes by searchListViewModel.laneListData.observeAsState()
                val searchText by searchListViewModel.searchText.observeAsState()
                // Flattens the lanes in order; a lane with null movies adds nothing and duplicates
                // across lanes stay. For example, lanes holding two movies, three movies and null
                // give five rows.
                val movies = lanes?.data?.flatMap { it.movies ?: emptyList() } ?: emptyList()
                val textColor = ColorManager.windowBackgroundText(true).toComposeColor()

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ColorManager.windowBackground(true).toComposeColor())
                ) {
                    Text(
                        text = searchText ?: "",
                        color = textColor,
                        style = MobileCustomTypography.title1,
                        modifier = Modifier.padding(16.dp)
                    )
                    LazyColumn {
                        // clickable comes before padding, so each full-width row reacts to taps
                        // over its padding as well.
                        items(movies) { movie ->
                            Text(
                                text = movie.name ?: "",
                                color = textColor,
                                style = MobileCustomTypography.body,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { loadMovie(movie) }
                                    .padding(horizontal = 16.dp, vertical = 12.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats with the entered PIN while the backend asks for one; the previous PIN dialog is
     * dismissed once the next one is shown or the movie has loaded.
     */
    private fun loadMovie(movie: Movie, fskPin: String? = null, oldPinCodeDialog: PinCodeServerDialog? = null) {
        // Decides both which loader runs and which detail fragment opens.
        val isSeries = movie.eventType == VodEventType.Series
        // Dismisses the last PIN dialog, if any, before navigating with the movie's id.
        val onLoaded: () -> Unit = {
            oldPinCodeDialog?.dismiss()
            val detailFragment = if (isSeries) VodSeriesDetailFragment.newInstance(movie.id) else VodDetailFragment.newInstance(movie.id)
            replaceCurrentFragment(detailFragment, true, null)
        }
        // The new dialog is shown before the old one is dismissed. Trace: a first tap has no PIN
        // and no dialog; if a PIN is required, dialog A opens; entering a PIN calls loadMovie with
        // that PIN and A; if a PIN is required again, dialog B opens and A is dismissed; once
        // loaded, onLoaded dismisses the last dialog.
        val onPinRequired: (ParentalControlManager.PinDialogType) -> Unit = { type ->
            val pinCodeDialog = PinCodeServerDialog.newInstance(type) { pin, dialog, _ ->
                loadMovie(movie, pin, dialog)
            }
            pinCodeDialog.show(requireActivity().supportFragmentManager, "pinDialog")
            oldPinCodeDialog?.dismiss()
        }
        // Both loads hand back a disposable that joins compositeDisposable.
        if (isSeries) {
            movieDetailViewModel.loadSeriesForDetailScreen(movie.id, fskPin, onLoaded, onPinRequired).addTo(compositeDisposable)
        } else {
            movieDetailViewModel.loadMovieForDetailScreen(movie.id, fskPin, onLoaded, onPinRequired).addTo(compositeDisposable)
        }
    }
}
