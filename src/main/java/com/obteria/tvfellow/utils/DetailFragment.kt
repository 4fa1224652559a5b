/*
 * Builds a Compose detail screen whose subclasses supply the content and how the shared content
 * reaches it. onCreateView first gets the fragment-scoped ProgramDetailViewModel and
 * ImagesViewModel and the activity-scoped MainViewModel and PlayerViewModel. It then calls
 * observeSharedContent, and only after that returns a ComposeView that renders Details with those
 * models. Bookmark actions write to programDetailViewModel, so they may only arrive once
 * onCreateView has assigned it.
 */
package com.obteria.tvfellow.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ui_extension.ContextAction
import com.obteria.tvfellow.ui_extension.ContextActionClickListener

/**
 * A detail screen of a program or recording: the opening screen hands the content over through an
 * activity-scoped view model, the screen shows it and acts on its action buttons.
 */
abstract class DetailFragment : Fragment(), ContextActionClickListener {

    /**
     * Must be set before onCreateView runs, because every view model there is built with it; this
     * class never assigns it itself.
     */
    abstract var viewModelFactory: MobileViewModelFactory
    abstract var streamingManager: StreamingManager

    /**
     * Assigned in onCreateView; reading it earlier throws, so subclasses may use it only from then
     * on.
     */
    protected lateinit var programDetailViewModel: ProgramDetailViewModel

    /** Hands the content of the activity-scoped view model to programDetailViewModel. */
    protected abstract fun observeSharedContent(activityViewModels: ViewModelProvider)

    @Composable
    protected abstract fun Details(mainViewModel: MainViewModel, playerViewModel: PlayerViewModel, imagesViewModel: ImagesViewModel)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        programDetailViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)
        val imagesViewModel = ViewModelProvider(this, viewModelFactory).get(ImagesViewModel::class.java)
        val activityViewModels = ViewModelProvider(requireActivity(), viewModelFactory)
        val mainViewModel = activityViewModels.get(MainViewModel::class.java)
        val playerViewModel = activityViewModels.get(PlayerViewModel::class.java)
        // Runs after programDetailViewModel is assigned, so a subclass can already write into it
        // here.
        observeSharedContent(activityViewModels)

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle owner is destroyed, so it ends
            // with the fragment's view rather than when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { Details(mainViewModel, playerViewModel, imagesViewModel) }
        }
    }

    /** Bookmarks toggle on the shown content's id; actions without a handler do nothing. */
    protected fun onBookmarkAction(action: ContextAction, id: String) {
        when (action) {
            ContextAction.AddBookmark -> programDetailViewModel.setTmpBookmark(id, true)
            ContextAction.RemoveBookmark -> programDetailViewModel.setTmpBookmark(id, false)
            else -> {}
        }
    }
}
