/*
 * Runs app startup: it points the HTTP interceptor at the stored domain and credentials, loads
 * provider branding, checks the app version, and starts the main data loads only when no update is
 * required. Those loads run in parallel and are zipped into one launch object. Android TV devices
 * get a TvLaunchObject through launchObjectEvent, and all others get a MobileLaunchObject through
 * launchObjectMobile. Every subscription goes into one CompositeDisposable, which clear, onCleared
 * and logout share. launchApplication configures the interceptor before any request starts, so it
 * has to come before the loading path.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.toSingle
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class LaunchViewModel @Inject constructor(application: Application,
        private val rightsRepository: RightsRepository,
        private val userRepository: UserRepository,
        private val providerRepository: ProviderRepository,
        private val recordingRepository: RecordingRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val utilRepository: UtilRepository,
        private val vodDownloadManager: VodDownloadManager,
        private val interceptor: CustomInterceptor
) : AndroidViewModel(application) {
    /**
     * Receives the result of the mobile branch, success or error, wrapped in Resource.
     */
    val launchObjectMobile: MutableLiveData<Resource<MobileLaunchObject>> = MutableLiveData()
    /**
     * Receives the result of the Android TV branch, kept apart from the LiveData that the mobile
     * branch uses.
     */
    val launchObjectEvent: SingleLiveEvent<Resource<TvLaunchObject>> = SingleLiveEvent()
    /**
     * clear() disposes the running subscriptions but leaves the container usable, so later
     * launches or a logout can still add to it.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Filled from getProviderParams(true) as soon as launch starts, independent of the version
     * check; on error it stays unset.
     */
    val providerLogo = MutableLiveData<String>()
    val providerBackground = MutableLiveData<String>()

    /**
     * Every zip source subscribes on this IO scheduler, and results are observed on it, which is
     * why all results are delivered with postValue.
     */
    val launchScheduler: Scheduler = Schedulers.io()

    /**
     * appHeaderId is only used by the mobile branch, for getProviderColors. For UpdateRequired or
     * UpdateSuggested, only the callback runs and no launch object is produced from here.
     */
    fun launchApplication(version: String, deviceInfo: DeviceInfo?, appHeaderId: String? = "", onShowUpdateInformation: (status: UtilService.ECheckVersionStatus) -> Unit) {
        val domain = PrefManager.getInstance(getApplication<Application>()).domain
        val userForDirectLogin = PrefManager.getInstance(getApplication<Application>()).userForDirectLogin
        // The domain must be set before the requests below go out, or they would not use the
        // stored domain.
        interceptor.setInterceptor(domain)
        if (userForDirectLogin != null) {
            // A stored direct-login user with a null username or password throws here and stops
            // the launch.
            val username: String = userForDirectLogin.username!!
            val password: String = userForDirectLogin.password!!
            interceptor.setAuthentication(username, password)
        }

        compositeDisposable.add(providerRepository.getProviderParams(true)
                .subscribe( { providerParams ->
                    providerLogo.postValue(providerParams.logo)
                    providerBackground.postValue(providerParams.background)
                }, {e->
                    Timber.e(e.localizedMessage)
                }))

        providerRepository.extendedColors

        // The version status arrives through the callback, and only NoUpdateRequired continues the
        // launch; any other status falls to else and does nothing.
        compositeDisposable.add(utilRepository.checkVersion(version) { checkVersionStatus ->
            Timber.e("==)> checkVersionStatus = $checkVersionStatus")
            when (checkVersionStatus) {
                UtilService.ECheckVersionStatus.NoUpdateRequired -> {
                    finallyLaunchApplication(deviceInfo, appHeaderId)
                }
                UtilService.ECheckVersionStatus.UpdateRequired -> {
                    onShowUpdateInformation(checkVersionStatus)
                }
                UtilService.ECheckVersionStatus.UpdateSuggested -> {
                    onShowUpdateInformation(checkVersionStatus)
                }
                else -> Unit
            }
        })

    }
    /**
     * Returns a new LiveData on each call; it gets Resource.success with the logout result or
     * Resource.error with the failure.
     */
    fun logout(): MutableLiveData<Any> {

        val liveData = MutableLiveData<Any>()
        // Download cleanup runs synchronously, in this order, before the logout request is even
        // sent.
        vodDownloadManager.removeUnusedDownloads()
        vodDownloadManager.releaseAllKeys()
        vodDownloadManager.deinit()

        userRepository.logout()
        .subscribeOn(Schedulers.io())
        .subscribe({ liveData.postValue(Resource.success(it)) }, { liveData.postValue(Resource.error<Any>(it)) })
        .addTo(compositeDisposable)

        return liveData
    }

    /**
     * Disposing here also cancels an in-flight launch zip, so no launch object is posted
     * afterwards.
     */
    fun clear(){
        compositeDisposable.clear()
    }

    override fun onCleared() {
        super.onCleared()
        Timber.e("onCleared")
        compositeDisposable.clear()
    }

    // Launch all needed Single subscriptions
    fun finallyLaunchApplication(deviceInfo: DeviceInfo?, appHeaderId: String?) {
        // Fetch recording mapping at app launch
        recordingRepository.fetchRecordingMapping(0L)


        // Save app language
        utilRepository.setAppLanguage(Locale.getDefault().language)

        // Send device infos
        deviceInfo?.let {
            // Fire-and-forget: failures are only logged and do not affect the launch result.
            userRepository.sendDeviceInfos(it)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { e -> Timber.e(e) })
                    .addTo(compositeDisposable)
        }


        // This is an exact string match. A null deviceInfo gives null here and takes the mobile
        // branch, and in that case no device infos are sent above.
        if (deviceInfo?.system == "Android TV"){
            // As soon as all data was downloaded successfully combine all
            val launchSubscription = Single.zip(
                    providerRepository.getProviderParams().subscribeOn(launchScheduler),
                    channelDataRepository.fetchTvChannels(true).subscribeOn(launchScheduler),
                    providerRepository.extendedColorsSubject.toSingle().subscribeOn(launchScheduler),
                    providerRepository.getContractInfos(true).subscribeOn(launchScheduler),
                    rightsRepository.loadRights().subscribeOn(launchScheduler),
                    recordingRepository.recordingMappingSubject.toSingle().subscribeOn(launchScheduler),
                    { params, channelResource, colors, contractInfos, rights, recMapping ->
                        TvLaunchObject(
                                params,
                                colors.value ?: ExtendedColors(),
                                contractInfos,
                                rights,
                                0
                        )
                    })
            // Single.zip emits only when all six sources succeed. The first failure ends the zip,
            // and Resource.error is posted instead. extendedColorsSubject is wrapped as a single
            // value, so the zipper reads the subject's current value at that moment and falls back
            // to a default ExtendedColors when it is null.
            launchSubscription
                    .subscribeOn(launchScheduler)
                    .observeOn(launchScheduler)
                    .subscribe { launchObjectTv, error ->

                        launchObjectTv?.let {
                            // Only one of the two arguments is non-null, so exactly one post
                            // happens per run.
                            launchObjectEvent.postValue(Resource.success(it))
                        }
                        error?.let {
                            error.printStackTrace()
                            Timber.e("")
                            launchObjectEvent.postValue(Resource.error(it))
                        }
                    }.addTo(compositeDisposable)
        }else{
            // As soon as all data was downloaded successfully combine all
            val launchSubscription = Single.zip(
                    providerRepository.getProviderParams().subscribeOn(launchScheduler),
                    channelDataRepository.fetchTvChannels(true).subscribeOn(launchScheduler),
                    providerRepository.getProviderColors(appHeaderId).onErrorReturn { ProviderColors.EMPTY() }.subscribeOn(launchScheduler),
                    providerRepository.getContractInfos(true).subscribeOn(launchScheduler),
                    rightsRepository.loadRights(true).subscribeOn(launchScheduler),
                    recordingRepository.recordingMappingSubject.toSingle().subscribeOn(launchScheduler),
                    Single.timer(3000L, TimeUnit.MILLISECONDS).subscribeOn(launchScheduler),
                    { params, channelResource, colors, contractInfos, rights, recMapping, delay ->
                        MobileLaunchObject(
                                params,
                                colors,
                                contractInfos,
                                rights,
                                recMapping.value!!,
                                delay
                        )
                    })
            // On this branch, a provider-colors failure becomes ProviderColors.EMPTY() instead of
            // failing the launch. Rights are loaded with true here, unlike the TV branch. The 3000
            // ms timer makes the result wait at least three seconds: data ready after 1 s is
            // posted at about 3 s, while data ready after 5 s is posted at 5 s. The recording
            // mapping subject must already hold a value, otherwise the zipper throws and the error
            // is posted.
            launchSubscription
                    .subscribeOn(launchScheduler)
                    .observeOn(launchScheduler)
                    .subscribe { launchObjectMobile, error ->

                        launchObjectMobile?.let {
                            this.launchObjectMobile.postValue(Resource.success(it))
                        }
                        error?.let {

                            // Errors from any source, or thrown inside the zipper, arrive here as
                            // Resource.error.
                            this.launchObjectMobile.postValue(Resource.error(it))
                        }
                    }.addTo(compositeDisposable)

        }

    }

}
