/*
 * Builds the TV app's view models for ViewModelProvider. create checks the requested class and
 * builds the matching model from the constructor's dependencies and DaggerWrapper's application.
 * Any class it does not know throws. Each call builds a new instance, and keeping one per owner is
 * left to the ViewModelProvider that calls create.
 */
package com.obteria.com.vanek_core.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.dependency_injection.DaggerWrapper
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.tv.ConnectViewModel

/**
 * The TV app's view models. The application comes from DaggerWrapper, so initDaggerWrapper must
 * have run before create.
 */
class TvViewModelFactory(
    private val rightsRepo: RightsRepository,
    private val channelDataRepo: ChannelDataRepository,
    private val userRepository: UserRepository,
    private val programRepository: ProgramRepository,
    private val searchRepo: SearchRepository,
    private val recordingRepo: RecordingRepository,
    private val movieRepository: MovieRepository,
    private val providerRepository: ProviderRepository,
    private val remoteRepository: RemoteRepository,
    private val streamingManager: StreamingManager,
    private val adManager: Gt12AdManager,
    private val uiManager: UIManager,
    private val chromeCastPlayer: ChromeCastPlayer,
    private val stbPlayer: StbPlayer,
    private val settingsRepository: SettingsRepository,
    private val parentalControlManager: ParentalControlManager,
    private val utilRepository: UtilRepository,
    private val messagesRepository: MessagesRepository,
    private val imagesRepository: ImagesRepository,
    private val vodDownloadManager: VodDownloadManager
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked but holds, because a ConnectViewModel is returned only when
     * modelClass can hold one.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for ConnectViewModel itself and for each of its supertypes, so
        // a request for ViewModel would also get a ConnectViewModel.
        if (modelClass.isAssignableFrom(ConnectViewModel::class.java)) {
            // Of the injected dependencies, ConnectViewModel gets only the user repository,
            // besides the application.
            return ConnectViewModel(DaggerWrapper.application, userRepository) as T
        }
        // Any other class, for example a mobile view model, ends here with its name in the
        // message.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
