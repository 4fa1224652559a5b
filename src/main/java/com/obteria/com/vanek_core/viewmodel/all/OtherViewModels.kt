/*
 * Declares six view models that consist only of their constructor dependencies, kept as private
 * fields with no members of their own. ChannelDataViewModel is a plain ViewModel; the rest extend
 * AndroidViewModel and take the Application first.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.util.UtilRepository

// View models that MobileViewModelFactory builds with these constructors; no screen here uses
// them.

class ChannelDataViewModel(
    private val channelDataRepository: ChannelDataRepository,
    private val providerRepository: ProviderRepository
) : ViewModel()

/**
 * After the Application come four repositories, all positional, so the order matters.
 */
class EpgMatrixViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val providerRepository: ProviderRepository
) : AndroidViewModel(application)

/**
 * Unlike the other repository-only models, this one also takes StreamingManager, as its last
 * argument.
 */
class MessagesViewModel(
    application: Application,
    private val messagesRepository: MessagesRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val programRepository: ProgramRepository,
    private val providerRepository: ProviderRepository,
    private val streamingManager: StreamingManager
) : AndroidViewModel(application)

class ParentalControlViewModel(
    application: Application,
    private val parentalControlManager: ParentalControlManager,
    private val settingsRepository: SettingsRepository,
    private val uiManager: UIManager
) : AndroidViewModel(application)

/**
 * Also takes StreamingManager, after the four repositories.
 */
class ProgramViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val utilRepository: UtilRepository,
    private val streamingManager: StreamingManager
) : AndroidViewModel(application)

/**
 * The smallest AndroidViewModel here: the Application and two repositories.
 */
class VodSeriesViewModel(
    application: Application,
    private val movieRepository: MovieRepository,
    private val utilRepository: UtilRepository
) : AndroidViewModel(application)
