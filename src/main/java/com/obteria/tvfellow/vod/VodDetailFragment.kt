/*
 * Shows one movie's details on a scrolling Compose screen. newInstance stores the movie id in the
 * arguments, and onCreate injects the view model factory and the streaming manager. onCreateView
 * then reads the activity-scoped MovieDetailViewModel and renders its movie only when that movie's
 * id matches the stored one. VodMovieSummary draws the name, the optional description and, when
 * allowed, a Watch button that hands the movie to StreamingManager.startVod.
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
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.MovieDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import javax.inject.Inject

/**
 * Shows the movie that the opening screen loaded into the activity-scoped MovieDetailViewModel.
 */
class VodDetailFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    lateinit var streamingManager: StreamingManager

    companion object {
        private const val MOVIE_ID = "movieId"

        fun newInstance(movieId: Int): Fragment {
            val fragment = VodDetailFragment()
            // The id goes into the arguments so that a fragment the system recreates still knows
            // which movie it shows.
            fragment.arguments = Bundle().apply { putInt(MOVIE_ID, movieId) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before onCreateView, which reads viewModelFactory and
        // streamingManager; both lateinit fields throw if they are read first.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Taken from the activity's store, not this fragment's, so it is the same instance the
        // opening screen filled.
        val movieDetailViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MovieDetailViewModel::class.java)
        // requireArguments throws when the fragment has no arguments; a bundle without the key
        // reads as 0.
        val movieId = requireArguments().getInt(MOVIE_ID)

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Recomposes whenever the view model posts a new movie; it is null until a first
                // value exists, which leaves the column empty.
                val movie by movieDetailViewModel.movie.observeAsState()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ColorManager.windowBackground().toComposeColor())
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                ) {
                    // A movie left over from another screen is not shown: with id 12 held while
                    // this screen was opened for id 7, the column stays empty until movie 7
                    // arrives.
                    movie?.takeIf { it.id == movieId }?.let {
                        VodMovieSummary(it) { watched -> streamingManager.startVod(watched) }
                    }
                }
            }
        }
    }
}

/**
 * Name, description and, when the movie may be watched, a Watch button.
 */
@Composable
internal fun VodMovieSummary(movie: Movie, onWatch: (Movie) -> Unit) {
    val textColor = ColorManager.windowBackgroundText().toComposeColor()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = movie.name ?: "", color = textColor, style = MobileCustomTypography.title1)
        movie.description?.let {
            Text(text = it, color = textColor, style = MobileCustomTypography.body)
        }
        // ContextActionVisibility decides, and the button appears only on View.VISIBLE, so
        // INVISIBLE and GONE both hide it.
        if (ContextActionVisibility(movie).watchButtonVisibility() == View.VISIBLE) {
            Button(onClick = { onWatch(movie) }) {
                Text(text = stringResource(R.string.txt_watch))
            }
        }
    }
}
