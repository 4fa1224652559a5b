/*
 * Feeds the program and channel posted to the activity-scoped SharedProgramViewModel into
 * programDetailViewModel, draws them with ProgramDetails, and turns a clicked detail action into a
 * StreamingManager call or an onBookmarkAction call. Both injected fields override properties
 * declared by DetailFragment and stay unset until onCreate runs the graph.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.ui_extension.ContextAction
import com.obteria.tvfellow.utils.DetailFragment
import javax.inject.Inject

/**
 * Shows the program that the opening screen posted to the activity-scoped SharedProgramViewModel.
 */
class ProgramDetailFragment : DetailFragment() {

    /**
     * Overrides DetailFragment's factory property; reading it before onCreate injects it throws,
     * as for any unset lateinit.
     */
    @Inject
    override lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    override lateinit var streamingManager: StreamingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection follows super.onCreate, so both lateinit fields are set from here on and not
        // before.
        MobileApplication.graph.inject(this)
    }

    override fun observeSharedContent(activityViewModels: ViewModelProvider) {
        // The posted pair holds the program first and the channel second, the order
        // ProgramSearchListFragment uses; being bound to viewLifecycleOwner, each new view gets
        // the latest pair again.
        activityViewModels.get(SharedProgramViewModel::class.java).sharedData.observe(viewLifecycleOwner) { (entry, channel) ->
            programDetailViewModel.setProgram(entry, channel)
        }
    }

    @Composable
    override fun Details(mainViewModel: MainViewModel, playerViewModel: PlayerViewModel, imagesViewModel: ImagesViewModel) {
        // The nav icon pops parentFragmentManager's back stack, leaving this screen.
        ProgramDetails(
            programDetailViewModel, mainViewModel, playerViewModel, imagesViewModel, this,
            title = "", navIconVisible = true, modifier = Modifier,
            onNavIconClicked = { parentFragmentManager.popBackStack() }
        )
    }

    override fun onContextActionClicked(action: ContextAction) {
        // channelProgramPair holds the channel first, the reverse of the posted pair; while it has
        // no value, every action is dropped.
        val (channel, epg) = programDetailViewModel.channelProgramPair.value ?: return
        // Watch and Resume both start the program; every action other than these and WatchChannel,
        // Record and Delete included, goes to onBookmarkAction with the program's id.
        when (action) {
            ContextAction.Watch, ContextAction.Resume -> streamingManager.startProgram(channel, epg)
            ContextAction.WatchChannel -> streamingManager.startChannelAction(channel)
            else -> onBookmarkAction(action, epg.id)
        }
    }
}
