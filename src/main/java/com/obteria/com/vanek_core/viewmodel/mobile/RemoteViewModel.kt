package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

/**
 * Sends the running stream to a remote device the backend knows (a set-top box or a ChromeCast),
 * and back to this device.
 */
class RemoteViewModel(
    private val remoteRepository: RemoteRepository,
    private val streamingManager: StreamingManager
) : ViewModel() {

    val devices = MutableLiveData<List<RemoteDevice>>()

    private val compositeDisposable = CompositeDisposable()

    /** Lists the backend's devices and this device; choosing one plays the stream there. */
    fun showStreamingDeviceSelection(activity: ComponentActivity) {
        remoteRepository.getDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                devices.value = list
                val names = (list.map { it.name } + THIS_DEVICE).toTypedArray()
                AlertDialog.Builder(activity)
                    .setItems(names) { _, which ->
                        if (which < list.size) selectDevice(list[which]) else setUdpChannel(null)
                    }
                    .show()
            }, { Timber.e(it) })
            .addTo(compositeDisposable)
    }

    fun selectDevice(device: RemoteDevice) {
        remoteRepository.playOnDevice(device.id, streamingManager.streamObjectSubject.value?.url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ streamingManager.remoteDevice.value = device }, { Timber.e(it) })
            .addTo(compositeDisposable)
    }

    /** A null channel ends the remote mode: the stream comes back to this device. */
    fun setUdpChannel(channel: Any?) {
        if (channel == null) streamingManager.remoteDevice.value = null
    }

    companion object {
        const val THIS_DEVICE = "This device"
    }
}
