/*
 * Coordinates playback requests for TV programs, recordings and VOD episodes. startRecording,
 * startVod, unlockContent and the next-episode methods emit on requestedStreamContent directly,
 * while channel and program starts go through ChannelListHandler and ProgramStartAction, which
 * receive this manager. The init block copies each request into streamContentSubject, so it holds
 * the last content requested, and the next-episode methods read it back from there. When the
 * backend refuses a stream, requestPinIfNeeded turns the HTTP error into a PIN request, and
 * unlockContent asks again with the PIN and emits the content rebuilt around the loaded stream.
 * The player reports loaded streams through onStreamLoaded, which publishes the stream object and
 * runs any action registered for that content.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.StreamingService.StreamingV2Parameters
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeVodEpisode
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Starts, switches and unlocks streams. A start request goes out on requestedStreamContent (the
 * activity opens the player for it); the content being played is on streamContentSubject.
 */
@Singleton
class StreamingManager @Inject constructor(
    val apiService: StreamingService,
    val vodService: MovieService,
    val channelService: ChannelService,
    val channelDataRepository: ChannelDataRepository,
    val programRepository: ProgramRepository,
    val recordingRepository: RecordingRepository,
    val rightsRepository: RightsRepository,
    val settingsRepository: SettingsRepository,
    val utilRepository: UtilRepository,
    val uiManager: UIManager,
    val parentalControlManager: ParentalControlManager,
    val app: Context
) {
    /**
     * Holds every subscription this manager makes, including the one from init.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Serialized so that emissions from io threads and from the main thread reach subscribers one
     * at a time. As a PublishSubject it keeps nothing, so a subscriber sees only requests made
     * after it subscribed.
     */
    val requestedStreamContent: Subject<StreamingContentType> = PublishSubject.create<StreamingContentType>().toSerialized()
    /**
     * A BehaviorSubject gives a late subscriber the current content at once, and value returns it
     * synchronously. It stays empty until the first request.
     */
    val streamContentSubject: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()

    /** Content whose stream the backend refused without a PIN, and the PIN it wants. */
    val pinRequestSubject: Subject<Pair<StreamingContentType, PinDialogType>> = PublishSubject.create<Pair<StreamingContentType, PinDialogType>>().toSerialized()

    /** The backend's answer to a PIN that did not unlock the content. */
    val unlockErrorSubject: Subject<Throwable> = PublishSubject.create<Throwable>().toSerialized()

    /** The remote device the streams go to, or null while this device plays them. */
    val remoteDevice = MutableLiveData<RemoteDevice?>(null)

    /**
     * Keyed by the content passed to waitForAdditionalActionExecution, so onStreamLoaded finds an
     * action through that content's equals and hashCode. HashMap does no locking of its own, so
     * every access locks on the map.
     */
    private val additionalActions = HashMap<StreamingContentType, () -> Unit>()

    init {
        // Subscribed in the constructor so that no request is missed. Each content emitted on
        // requestedStreamContent becomes streamContentSubject's value, on the emitting thread.
        requestedStreamContent.subscribe { streamContentSubject.onNext(it) }.addTo(compositeDisposable)
    }

    /** Starts the channel with the typed number, or the first channel for -1. */
    fun startChannel(number: Int) {
        // The channel list is handed to ChannelListHandler together with the typed number and this
        // manager.
        channelDataRepository.fetchTvChannels(false)
            .subscribe(ChannelListHandler(number, this))
            .addTo(compositeDisposable)
    }

    /** Starts what runs now on the channel. */
    fun startChannelAction(channel: ChannelData, swapAudioChannel: Boolean = false) {
        // Starts the current program with startProgram's defaults: no restart, no start position
        // and not auto-started. A failed lookup is only logged.
        programRepository.getProgramNow(channel.id)
            .subscribe({ startProgram(channel, it) }, StartChannelErrorLogger)
            .addTo(compositeDisposable)
    }

    /** Starts a program of a channel, or its instant restart. */
    fun startProgram(
        channel: ChannelData,
        epg: ProgramEntry.Epg,
        instantRestart: Boolean = false,
        startPosition: Long? = null,
        isAutoStarted: Boolean = false,
        additionalAction: () -> Unit = {}
    ) {
        // Arguments are positional, so their order must follow ProgramStartAction's constructor.
        // The next program is looked up by channel id and epg's id, and the unnamed false is the
        // same for every start made here.
        ProgramStartAction(
            instantRestart,
            this,
            channel,
            epg,
            programRepository.getNextProgram(channel.id, epg.id),
            isAutoStarted,
            startPosition,
            false,
            additionalAction
        ).invoke()
    }

    /**
     * channel may be null and is carried as it is. The content holds the Single for the
     * recording's stream rather than a loaded stream object.
     */
    fun startRecording(recording: Recording, channel: ChannelData?, startPosition: Long? = null) {
        requestedStreamContent.onNext(
            StreamingContentTypeRecording(recording, channel, apiService.getRecordingStreamObject(recording.jobId))
        )
    }

    fun startVod(movie: Movie) {
        // Like startRecording, this emits content that holds the Single for the stream, whereas
        // unlockContent emits Single.just of a stream already loaded.
        requestedStreamContent.onNext(StreamingContentTypeVodEpisode(movie, vodService.getVodStreamObject(movie.id)))
    }

    /** Runs action once the stream of content has been loaded. */
    fun waitForAdditionalActionExecution(content: StreamingContentTypeTv, action: () -> Unit) {
        // A second registration for equal content replaces the first action.
        synchronized(additionalActions) { additionalActions[content] = action }
    }

    /** The stream object of the content being played. */
    val streamObjectSubject: BehaviorSubject<StreamObject> = BehaviorSubject.create()

    /** Called by the player when the stream of content is loaded. */
    fun onStreamLoaded(content: StreamingContentType, streamObject: StreamObject) {
        // The stream object is published before the action runs, so the action already sees it as
        // streamObjectSubject's value.
        streamObjectSubject.onNext(streamObject)
        // The action is removed under the lock and run after the lock is released. A second call
        // for the same content finds nothing, so each action runs at most once.
        synchronized(additionalActions) { additionalActions.remove(content) }?.invoke()
    }

    /** Reports a refused stream: a PIN request when the backend wants one, else false. */
    fun requestPinIfNeeded(content: StreamingContentType, error: Throwable): Boolean {
        // For example, an HttpException whose body carries code 4031 yields Parental, is emitted
        // with content and returns true. A network error that is not an HttpException gives no
        // service error, so nothing is emitted and the result is false.
        val type = pinDialogTypeOf(serviceErrorOf(error)) ?: return false
        pinRequestSubject.onNext(Pair(content, type))
        return true
    }

    /**
     * Requests the stream again with the PIN; on success the content plays and afterUnlockHandler
     * runs, a refused PIN goes to unlockErrorSubject.
     */
    fun unlockContent(
        unlockedContent: StreamingContentType,
        parental: String? = null,
        aged: String? = null,
        afterUnlockHandler: () -> Unit
    ) {
        // parental is sent as fskPin and aged as adultPin, and a null one goes out as null, so a
        // call can carry either PIN or both.
        val parameters = StreamingV2Parameters(fskPin = parental, adultPin = aged)
        // The when has no else branch, so a new StreamingContentType subclass will not compile
        // here, or in withStream, until it gets a branch.
        val load: Single<StreamObject> = when (unlockedContent) {
            is StreamingContentTypeTv -> apiService.getTvStreamObject(unlockedContent.channel.id, unlockedContent.epg.id, parameters)
            is StreamingContentTypeRecording -> apiService.getRecordingStreamObject(unlockedContent.recording.jobId, parameters)
            is StreamingContentTypeVodEpisode -> vodService.getVodStreamObject(unlockedContent.movie.id, parameters)
        }
        // Nothing switches back from the io scheduler, so afterUnlockHandler and both emissions
        // run on an io thread.
        load.subscribeOn(Schedulers.io())
            .subscribe({ streamObject ->
                afterUnlockHandler()
                // afterUnlockHandler runs before the content is emitted, and a TV content comes
                // out marked isAlreadyProofed.
                requestedStreamContent.onNext(withStream(unlockedContent, Single.just(streamObject)))
            }, { unlockErrorSubject.onNext(it) })
            .addTo(compositeDisposable)
    }

    /** Loads the stream of the program after content; it becomes content's nextProgram. */
    fun loadNextProgramStream(content: StreamingContentTypeTv, onSuccess: (StreamObject) -> Unit, onError: () -> Unit) {
        // Without a following program, onError is called at once and no request goes out.
        val next = content.nextEpg ?: return onError()
        // The stream is requested without PIN parameters. NextStreamSuccessHandler also receives
        // content.
        apiService.getTvStreamObject(content.channel.id, next.id)
            .subscribeOn(Schedulers.io())
            .subscribe(NextStreamSuccessHandler(content, onSuccess), NextStreamErrorHandler(onError))
            .addTo(compositeDisposable)
    }

    /** Plays the episode after the running recording. */
    fun startNextPvrEpisodeEntitlement() {
        // If nothing was requested yet, or the last request is not a recording, the call does
        // nothing.
        val content = streamContentSubject.value as? StreamingContentTypeRecording ?: return
        // The episode lookup and its stream request are chained and paired, so the success branch
        // gets both together. A failure in either step reaches the error handler.
        recordingRepository.getNextEpisode(content.recording.jobId)
            .flatMap { next -> apiService.getRecordingStreamObject(next.jobId).map { Pair(next, it) } }
            .subscribeOn(Schedulers.io())
            .subscribe({ (next, streamObject) ->
                PvrEntitlementSuccessHandler {
                    // The next recording keeps the current channel and carries its already loaded
                    // stream.
                    requestedStreamContent.onNext(StreamingContentTypeRecording(next, content.channel, Single.just(it)))
                }.invoke(streamObject)
            }, PvrEntitlementErrorHandler { Timber.e("no next episode of recording ${content.recording.jobId}") })
            .addTo(compositeDisposable)
    }

    /** Plays the episode after the running VOD episode. */
    fun startNextVodEpisodeEntitlement() {
        // Does nothing unless the last requested content is a VOD episode.
        val content = streamContentSubject.value as? StreamingContentTypeVodEpisode ?: return
        vodService.getNextEpisode(content.movie.id)
            .flatMap { next -> vodService.getVodStreamObject(next.id).map { Pair(next, it) } }
            .subscribeOn(Schedulers.io())
            .subscribe({ (next, streamObject) ->
                PvrEntitlementSuccessHandler {
                    requestedStreamContent.onNext(StreamingContentTypeVodEpisode(next, Single.just(it)))
                }.invoke(streamObject)
            }, PvrEntitlementErrorHandler { Timber.e("no next episode of movie ${content.movie.id}") })
            .addTo(compositeDisposable)
    }

    /** Tells the backend that the stream is played in SD. */
    fun sendSdFallbackStatus(streamObject: StreamObject?) {
        // A null streamObject sends the status with a null session id.
        apiService.sendStreamingStatus(StreamingStatusJson(sdFallback = true, streamingSessionId = streamObject?.streamingSessionId))
            .subscribeOn(Schedulers.io())
            .subscribe(SdFallbackResultHandler)
            .addTo(compositeDisposable)
    }

    fun stopStreaming() {
        // The backend's answer is ignored, and an error is only logged.
        apiService.stopStreaming().subscribeOn(Schedulers.io()).subscribe({ }, StartChannelErrorLogger).addTo(compositeDisposable)
    }

    /**
     * For TV, every listed field is copied except the stream, and isAlreadyProofed is set to true.
     * Recordings and VOD episodes keep their item and channel and get the new stream.
     */
    private fun withStream(content: StreamingContentType, stream: Single<StreamObject>): StreamingContentType = when (content) {
        is StreamingContentTypeTv -> StreamingContentTypeTv(
            channel = content.channel, epg = content.epg, isPlaylistPlayout = content.isPlaylistPlayout,
            loadStream = stream, nextEpg = content.nextEpg, isAutoStarted = content.isAutoStarted,
            reqInitialResumePosition = content.reqInitialResumePosition, isPvr = content.isPvr,
            isAlreadyProofed = true, isRestartLive = content.isRestartLive
        )
        is StreamingContentTypeRecording -> StreamingContentTypeRecording(content.recording, content.channel, stream)
        is StreamingContentTypeVodEpisode -> StreamingContentTypeVodEpisode(content.movie, stream)
    }

    companion object {
        /**
         * Backend error codes that ask for a PIN.
         */
        const val PARENTAL_PIN_REQUIRED = 4031
        const val ADULT_PIN_REQUIRED = 4032

        /** The backend's error of a failed call, read from a copy of its body: the error view reads it again. */
        fun serviceErrorOf(error: Throwable): ServiceError? {
            // Anything but an HttpException, or one with no response or error body, yields null.
            val response = (error as? HttpException)?.response() ?: return null
            val body = response.errorBody() ?: return null
            // peek reads the buffered body without consuming the source, so the errorBody can
            // still be read afterwards. The copy keeps the body's content type.
            val copy = body.source().peek().readByteArray().toResponseBody(body.contentType())
            // The copy goes into a new HttpException around the same raw response, and
            // Resource.error reads the service error from it.
            return Resource.error<Any>(HttpException(Response.error<Any>(copy, response.raw()))).serviceError
        }

        /**
         * A null error has a null code and falls to else, as does any code other than the two
         * constants.
         */
        fun pinDialogTypeOf(error: ServiceError?): PinDialogType? = when (error?.code) {
            PARENTAL_PIN_REQUIRED -> PinDialogType.Parental
            ADULT_PIN_REQUIRED -> PinDialogType.Adult
            else -> null
        }
    }
}
