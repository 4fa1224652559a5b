/*
 * Shows a series and its episodes on one scrolling Compose screen, built the same way as the
 * single-movie detail screen. newInstance stores the series id and onCreate injects the
 * dependencies. onCreateView renders the activity-scoped view model's movie when its id matches,
 * followed by one VodMovieSummary per episode. Each summary routes its Watch action to
 * StreamingManager.startVod.
 */
package com.obteria.tvfellow.vod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.MovieDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import javax.inject.Inject

/**
 * Shows the series that the opening screen loaded into the activity-scoped MovieDetailViewModel,
 * followed by its episodes; each episode that may be watched has its own Watch button.
 */
class VodSeriesDetailFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    lateinit var streamingManager: StreamingManager

    companion object {
        private const val MOVIE_ID = "movieId"

        fun newInstance(movieId: Int): Fragment {
            val fragment = VodSeriesDetailFragment()
            fragment.arguments = Bundle().apply { putInt(MOVIE_ID, movieId) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView reads viewModelFactory and streamingManager.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val movieDetailViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MovieDetailViewModel::class.java)
        // A bundle without the id key reads as 0, which then matches only a movie whose id is 0.
        val movieId = requireArguments().getInt(MOVIE_ID)

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val series by movieDetailViewModel.movie.observeAsState()
                // The 24 dp spacing sets the series summary and each episode summary apart as
                // separate blocks.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ColorManager.windowBackground().toComposeColor())
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // Episodes render only under the matching series, so a stale series with
                    // another id hides them too.
                    series?.takeIf { it.id == movieId }?.let {
                        // The series and each episode start playback with the Movie they were
                        // drawn from.
                        VodMovieSummary(it) { watched -> streamingManager.startVod(watched) }
                        // A null or empty episode list shows the series alone; otherwise the
                        // episodes follow in list order.
                        it.episodes?.forEach { episode ->
                            VodMovieSummary(episode) { watched -> streamingManager.startVod(watched) }
                        }
                    }
                }
            }
        }
    }
}
