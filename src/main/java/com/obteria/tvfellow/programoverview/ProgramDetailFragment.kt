package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.ui_extension.ContextAction
import com.obteria.tvfellow.ui_extension.ContextActionClickListener
import javax.inject.Inject

/**
 * Shows the program that the opening screen posted to the activity-scoped SharedProgramViewModel.
 */
class ProgramDetailFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    lateinit var streamingManager: StreamingManager

    private lateinit var programDetailViewModel: ProgramDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        programDetailViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)
        val imagesViewModel = ViewModelProvider(this, viewModelFactory).get(ImagesViewModel::class.java)
        val mainViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MainViewModel::class.java)
        val playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)
        val sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)

        sharedProgramViewModel.sharedData.observe(viewLifecycleOwner) { (entry, channel) ->
            programDetailViewModel.setProgram(entry, channel)
        }

        val actionClickListener = object : ContextActionClickListener {
            override fun onContextActionClicked(action: ContextAction) {
                onContextAction(action)
            }
        }

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ProgramDetails(
                    programDetailViewModel,
                    mainViewModel,
                    playerViewModel,
                    imagesViewModel,
                    actionClickListener,
                    title = "",
                    navIconVisible = true,
                    modifier = Modifier,
                    onNavIconClicked = { parentFragmentManager.popBackStack() }
                )
            }
        }
    }

    /**
     * Acts on the program the screen shows; actions without a handler here do nothing.
     */
    private fun onContextAction(action: ContextAction) {
        val (channel, epg) = programDetailViewModel.channelProgramPair.value ?: return
        when (action) {
            ContextAction.Watch, ContextAction.Resume -> streamingManager.startProgram(channel, epg)
            ContextAction.WatchChannel -> streamingManager.startChannelAction(channel)
            ContextAction.AddBookmark -> programDetailViewModel.setTmpBookmark(epg.id, true)
            ContextAction.RemoveBookmark -> programDetailViewModel.setTmpBookmark(epg.id, false)
            else -> {}
        }
    }
}
