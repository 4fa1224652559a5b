package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository

/** Hands a program and its channel to the detail screen. */
class SharedProgramViewModel : ViewModel() {
    val sharedData = MutableLiveData<Pair<ProgramEntry?, ChannelData>>()
}

/** Hands a recording and its channel to the detail screen. */
class SharedRecordingViewModel(private val recordingRepository: RecordingRepository) : ViewModel() {
    val sharedRecording = MutableLiveData<Pair<Recording, ChannelData>>()
}
