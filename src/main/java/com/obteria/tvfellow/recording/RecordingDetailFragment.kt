/*
 * Feeds the recording and channel posted to the activity-scoped SharedRecordingViewModel into
 * programDetailViewModel, draws them with RecordingDetails, and turns a clicked detail action into
 * a StreamingManager call or an onBookmarkAction call. Both injected fields override properties
 * declared by DetailFragment and are only usable after onCreate has run the graph.
 */
package com.obteria.tvfellow.recording

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.ui_extension.ContextAction
import com.obteria.tvfellow.utils.DetailFragment
import javax.inject.Inject

/**
 * Shows the recording that the opening screen posted to the activity-scoped
 * SharedRecordingViewModel.
 */
class RecordingDetailFragment : DetailFragment() {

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
        // The posted pair holds the recording first and the channel second, as
        // ProgramSearchListFragment builds it when a row's epg is a Recording; tied to
        // viewLifecycleOwner, so a recreated view receives the latest pair again.
        activityViewModels.get(SharedRecordingViewModel::class.java).sharedRecording.observe(viewLifecycleOwner) { (recording, channel) ->
            programDetailViewModel.setRecording(recording, channel)
        }
    }

    @Composable
    override fun Details(mainViewModel: MainViewModel, playerViewModel: PlayerViewModel, imagesViewModel: ImagesViewModel) {
        // The nav icon pops parentFragmentManager's back stack, leaving this screen.
        RecordingDetails(
            programDetailViewModel, mainViewModel, playerViewModel, imagesViewModel, this,
            title = "", navIconVisible = true, modifier = Modifier,
            onNavIconClicked = { parentFragmentManager.popBackStack() }
        )
    }

    override fun onContextActionClicked(action: ContextAction) {
        // channelRecordingPair holds the channel first, the reverse of the posted pair; with no
        // value yet every action is dropped.
        val (channel, recording) = programDetailViewModel.channelRecordingPair.value ?: return
        when (action) {
            // startRecording takes the recording before the channel, the opposite argument order
            // to startProgram; Watch and Resume both play the recording, and every other action
            // except WatchChannel goes to onBookmarkAction with the recording's id.
            ContextAction.Watch, ContextAction.Resume -> streamingManager.startRecording(recording, channel)
            ContextAction.WatchChannel -> streamingManager.startChannelAction(channel)
            else -> onBookmarkAction(action, recording.id)
        }
    }
}
