package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

/** Context menu of the TV app: MobileViewModelFactory builds it; no screen here uses it. */
class ContextMenuViewModel(
    private val streamingManager: StreamingManager,
    private val recordingRepository: RecordingRepository,
    private val uiManager: UIManager
) : ViewModel()
