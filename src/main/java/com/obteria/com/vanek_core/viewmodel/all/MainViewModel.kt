/*
 * Mirrors the device type from RightsRepository into emissionDeviceType, so screens can observe it
 * as LiveData. The subscription starts in init, posts each emitted value and is disposed in
 * onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** State the whole main screen shares: the device type the rights give this device. */
class MainViewModel(
    application: Application,
    private val rightsRepository: RightsRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val userRepository: UserRepository,
    private val providerRepository: ProviderRepository,
    private val remoteRepository: RemoteRepository,
    private val imagesRepository: ImagesRepository,
    private val settingsRepository: SettingsRepository,
    private val utilRepository: UtilRepository,
    private val recordingRepository: RecordingRepository,
    private val uiManager: UIManager,
    private val vodDownloadManager: VodDownloadManager
) : AndroidViewModel(application) {

    /**
     * Has no value until the repository emits; because postValue is used, only the latest of
     * several quick emissions may reach observers.
     */
    val emissionDeviceType = MutableLiveData<DeviceType>()

    private val compositeDisposable = CompositeDisposable()

    init {
        // Subscribed in init so the value flows for the whole life of the view model, from
        // whatever thread deviceType emits on.
        rightsRepository.deviceType.subscribe { emissionDeviceType.postValue(it) }.addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the deviceType subscription, so the repository stops posting into this view
        // model once it is gone.
        compositeDisposable.clear()
    }
}
