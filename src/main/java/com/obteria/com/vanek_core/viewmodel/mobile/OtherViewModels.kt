/*
 * Declares seven view models that have no members beyond the dependencies their constructors keep
 * as private properties. The ones extending AndroidViewModel take the Application first and pass
 * it to the superclass, while the others extend ViewModel and take none.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

// View models that MobileViewModelFactory builds with these constructors; no screen here uses
// them.

class PlayerRecordingViewModel(
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val streamingManager: StreamingManager
) : ViewModel()

/**
 * Needs only the channel repository, and no Application since it extends plain ViewModel.
 */
class PlayerSiblingViewModel(private val channelDataRepository: ChannelDataRepository) : ViewModel()

/**
 * Parameters are positional wherever the class is built, so inserting or reordering one changes
 * every such call.
 */
class ProgramPerChannelViewModel(
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val utilRepository: UtilRepository,
    private val streamingManager: StreamingManager,
    private val recordingRepository: RecordingRepository
) : ViewModel()

/**
 * Takes the application first because AndroidViewModel's constructor needs it.
 */
class RecordingViewModel(
    application: Application,
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository
) : AndroidViewModel(application)

/**
 * Has six dependencies after the application, more than any other class here, and its constructor
 * alone sets the order in which callers pass them.
 */
class SettingsViewModel(
    application: Application,
    private val rightsRepository: RightsRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val settingsRepository: SettingsRepository,
    private val providerRepository: ProviderRepository,
    private val messagesRepository: MessagesRepository,
    private val streamingManager: StreamingManager
) : AndroidViewModel(application)

/**
 * Takes the same dependencies in the same order as MovieDetailViewModel.
 */
class VodDownloadSeriesDetailViewModel(
    application: Application,
    private val movieRepository: MovieRepository,
    private val utilRepository: UtilRepository,
    private val streamingManager: StreamingManager,
    private val uiManager: UIManager,
    private val vodDownloadManager: VodDownloadManager
) : AndroidViewModel(application)

/**
 * Takes the same dependencies as VodDownloadSeriesDetailViewModel except the VodDownloadManager.
 */
class VodSeriesDetailViewModel(
    application: Application,
    private val movieRepository: MovieRepository,
    private val utilRepository: UtilRepository,
    private val streamingManager: StreamingManager,
    private val uiManager: UIManager
) : AndroidViewModel(application)
