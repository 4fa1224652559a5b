/*
 * Plays content pushed by StreamingManager. Each item from streamContentSubject goes through load,
 * which resets the screen state, sets the rights flags, fetches the stream object on an IO thread
 * and then calls play to build a MediaPlayer for its URL. Player listeners and control methods
 * write into the LiveData fields the screen observes. Program changes go back through
 * StreamingManager, so they re-enter load. A remote device reported by StreamingManager pauses
 * local playback and gets the URL instead. At most one MediaPlayer is kept, because play releases
 * the previous one before building another.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.VodEventType
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeVodEpisode
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.Date

/**
 * Plays what StreamingManager hands on: loads the stream object of the content and plays its URL
 * with the platform's MediaPlayer (the renderer is the device's), or on the remote device.
 */
class PlayerViewModel(
    application: Application,
    private val uiManager: UIManager,
    private val parentalControlManager: ParentalControlManager,
    val streamingManager: StreamingManager,
    private val adManager: Gt12AdManager,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val settingsRepository: SettingsRepository,
    private val rightsRepository: RightsRepository,
    private val chromeCastPlayer: ChromeCastPlayer,
    private val stbPlayer: StbPlayer,
    private val vodDownloadManager: VodDownloadManager
) : AndroidViewModel(application) {

    val isPlayerPaused = MutableLiveData(false)
    val isBuffering = MutableLiveData(false)
    val widgetVisibility = MutableLiveData(View.VISIBLE)
    /**
     * These six flags are rewritten together by updateAllowed on every load; they stay false until
     * the first content arrives.
     */
    val isLiveAllowed = MutableLiveData(false)
    val isRestartAllowed = MutableLiveData(false)
    val isPlayingInTimeShift = MutableLiveData(false)
    val previousProgramAllowed = MutableLiveData(false)
    val nextProgramAllowed = MutableLiveData(false)
    val pausingAllowed = MutableLiveData(false)
    /** No ads are served, so this stays empty. */
    val ad = MutableLiveData<Any?>(null)
    /**
     * A BehaviorSubject, so a new subscriber gets the latest value at once; load sets it false,
     * and it turns true after a non-TV stream loads or when non-TV content ends.
     */
    val showWatchNext: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * The content last passed to load; the type getters, retry and the program controls all read
     * it.
     */
    val currentContent = MutableLiveData<StreamingContentType?>()
    val currentProgram = MutableLiveData<ProgramEntry.Epg?>()
    val currentChannel = MutableLiveData<ChannelData?>()
    val currentMovie = MutableLiveData<Movie?>()
    /**
     * The remote observer sends this value to the remote device, and load clears it, so it is null
     * between a new load and its stream arriving.
     */
    val streamUrl = MutableLiveData<String?>()
    val playerError = MutableLiveData<Throwable?>()
    val parentalControlError = MutableLiveData<Throwable?>()
    /**
     * Written only by seekTo, with the requested milliseconds.
     */
    val position = MutableLiveData(0L)
    /**
     * Set once the player is prepared, from MediaPlayer.getDuration in milliseconds.
     */
    val duration = MutableLiveData(0L)
    /** Set when the menu was opened, the player screen leaves the video for it. */
    val exitView = MutableLiveData(false)

    /**
     * Both are written by remoteObserver; remote mode is on exactly while StreamingManager reports
     * a device.
     */
    val isInRemoteMode = MutableLiveData(false)
    val remoteConnectedDeviceName = MutableLiveData<String?>()

    /**
     * Replaced by each play call; null after releasePlayer or when play returns early.
     */
    var mediaPlayer: MediaPlayer? = null

    /** Where the video is drawn; null plays the sound only. */
    var display: SurfaceHolder? = null
        set(value) {
            // Kept even without a player, so the next play call can attach it; a running player
            // switches surface at once.
            field = value
            mediaPlayer?.setDisplay(value)
        }

    /**
     * isVodEpisode also needs the movie's eventType to be Episode, so a VOD item whose movie is
     * not an episode counts as VOD content but not as an episode.
     */
    val isVodContent: Boolean get() = currentContent.value is StreamingContentTypeVodEpisode
    val isVodEpisode: Boolean get() = (currentContent.value as? StreamingContentTypeVodEpisode)?.movie?.eventType == VodEventType.Episode
    val isTvContent: Boolean get() = currentContent.value is StreamingContentTypeTv

    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so a new load can cancel only the previous stream
     * request.
     */
    private var loadDisposable: Disposable? = null
    /**
     * The last loaded stream object, passed to sendSdFallbackStatus when a TV retry follows a
     * player error.
     */
    private var streamObject: StreamObject? = null
    /**
     * Milliseconds to seek to once prepared; set per content type in load.
     */
    private var startPosition: Long = 0L

    /**
     * Runs on every remoteDevice change: a device pauses local playback and sends streamUrl to the
     * Chromecast player for type chromecast and to the set-top player for any other type; null
     * stops both, and local playback stays paused until toggled or reloaded.
     */
    private val remoteObserver = Observer<RemoteDevice?> { device ->
        isInRemoteMode.value = device != null
        remoteConnectedDeviceName.value = device?.name
        if (device != null) {
            mediaPlayer?.pause()
            when (device.type) {
                "chromecast" -> chromeCastPlayer.play(streamUrl.value)
                else -> stbPlayer.play(streamUrl.value)
            }
        } else {
            chromeCastPlayer.stop()
            stbPlayer.stop()
        }
    }

    init {
        // Items are moved to the main thread because load writes LiveData with setValue.
        streamingManager.streamContentSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { load(it) }
            .addTo(compositeDisposable)
        // A view model has no lifecycle owner, so observeForever is used; the observer runs on
        // every change while it is attached.
        streamingManager.remoteDevice.observeForever(remoteObserver)
    }

    /**
     * Falls back to MobileOtt while the rights repository has no device type yet.
     */
    private fun deviceType(): DeviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

    private fun load(content: StreamingContentType) {
        // currentContent is set first; the old player is then released and the URL and errors
        // cleared, so nothing from the previous item shows while the new stream loads.
        currentContent.value = content
        releasePlayer()
        streamUrl.value = null
        playerError.value = null
        parentalControlError.value = null
        // Stays true until the player is prepared or a failure clears it.
        isBuffering.value = true
        showWatchNext.onNext(false)
        when (content) {
            is StreamingContentTypeTv -> {
                currentChannel.value = content.channel
                currentProgram.value = content.epg
                currentMovie.value = null
                startPosition = content.reqInitialResumePosition ?: 0L
            }
            is StreamingContentTypeRecording -> {
                currentChannel.value = content.channel
                currentProgram.value = content.recording
                currentMovie.value = null
                startPosition = 0L
            }
            is StreamingContentTypeVodEpisode -> {
                currentChannel.value = null
                currentProgram.value = null
                currentMovie.value = content.movie
                // Seconds become milliseconds for seekTo, e.g. 90 watched seconds resume at 90000
                // ms.
                startPosition = content.movie.watchedSeconds * 1000L
            }
        }
        updateAllowed(content)
        // Cancelling the previous request first keeps a slow earlier stream from overwriting the
        // state of this newer content.
        loadDisposable?.dispose()
        loadDisposable = content.loadStream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                streamObject = loaded
                streamUrl.value = loaded.url
                streamingManager.onStreamLoaded(content, loaded)
                if (content is StreamingContentTypeTv) {
                    // For TV, the next program's stream is loaded ahead; nextProgramAllowed turns
                    // true only if that succeeds, and its errors are ignored.
                    streamingManager.loadNextProgramStream(content, { nextProgramAllowed.postValue(true) }, { })
                }
                // Non-TV content offers watch-next as soon as its stream loads; TV keeps it false.
                showWatchNext.onNext(content !is StreamingContentTypeTv)
                play(loaded.url)
            }, { error ->
                isBuffering.value = false
                // When requestPinIfNeeded returns true the error also goes to
                // parentalControlError, which retryPlayback checks; playerError gets the error in
                // every case.
                if (streamingManager.requestPinIfNeeded(content, error)) {
                    parentalControlError.value = error
                }
                playerError.value = error
            })
    }

    private fun updateAllowed(content: StreamingContentType) {
        val context = getApplication<Application>()
        if (content is StreamingContentTypeTv) {
            val now = Date()
            // A program is running if it has started and not yet ended; a null startDate makes it
            // false. E.g. one that began 30 minutes ago and ends in 30 is running, so timeshift is
            // off unless restart-live, and next is disabled.
            val running = content.epg.startDate?.after(now) == false && content.epg.endDate.after(now)
            isLiveAllowed.value = Util.isWatchingLiveAllowed(content.channel, content.epg, deviceType(), context)
            isRestartAllowed.value = Util.isInstantRestartAllowed(content.channel, content.epg, deviceType(), context)
            isPlayingInTimeShift.value = !running || content.isRestartLive
            // Stepping back and pausing follow the channel's replay right alone, not the
            // program's.
            previousProgramAllowed.value = content.channel.replayAllowed
            nextProgramAllowed.value = content.nextEpg != null && !running
            pausingAllowed.value = content.channel.replayAllowed
        } else {
            // Non-TV content never offers live or program stepping but always allows restarting
            // and pausing.
            isLiveAllowed.value = false
            isRestartAllowed.value = true
            isPlayingInTimeShift.value = false
            previousProgramAllowed.value = false
            nextProgramAllowed.value = false
            pausingAllowed.value = true
        }
    }

    private fun play(url: String?) {
        releasePlayer()
        // In remote mode no local player is built, since the remote device plays; buffering is
        // cleared either way.
        if (url == null || isInRemoteMode.value == true) {
            isBuffering.value = false
            return
        }
        // Stored before setup, so a later releasePlayer frees it even if setup throws.
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
            player.setDataSource(url)
            // display may be null, giving sound only until a surface is set.
            player.setDisplay(display)
            player.setOnPreparedListener {
                isBuffering.value = false
                duration.value = it.duration.toLong()
                // A start position of zero or less begins at the stream start.
                if (startPosition > 0) it.seekTo(startPosition.toInt())
                it.start()
                isPlayerPaused.value = false
            }
            player.setOnErrorListener { _, what, extra ->
                isBuffering.value = false
                playerError.value = IllegalStateException("Playback failed ($what, $extra)")
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            player.setOnCompletionListener { onCompleted() }
            // Returns at once; playback begins in the prepared listener.
            player.prepareAsync()
        } catch (e: Exception) {
            // setDataSource can throw; the error goes to playerError instead of escaping.
            Timber.e(e)
            isBuffering.value = false
            playerError.value = e
        }
    }

    private fun onCompleted() {
        val content = currentContent.value
        // A finished TV program moves on to the next one through StreamingManager, which comes
        // back into load; other content shows watch-next.
        if (content is StreamingContentTypeTv) {
            playNextProgram()
        } else {
            showWatchNext.onNext(true)
        }
    }

    private fun releasePlayer() {
        // Nulling the field after release makes togglePlayPause and seekTo do nothing until play
        // builds a new player.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun togglePlayPause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            isPlayerPaused.value = true
        } else {
            player.start()
            isPlayerPaused.value = false
        }
    }

    fun seekTo(ms: Long) {
        // ms is narrowed to Int for MediaPlayer; position records the request even with no player.
        mediaPlayer?.seekTo(ms.toInt())
        position.value = ms
    }

    fun playPreviousProgram() {
        // Only TV content has a previous program; a failed lookup disables the button instead of
        // showing an error.
        val content = currentContent.value as? StreamingContentTypeTv ?: return
        programRepository.getPreviousProgram(content.channel.id, content.epg.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ streamingManager.startProgram(content.channel, it) }, { previousProgramAllowed.value = false })
            .addTo(compositeDisposable)
    }

    fun playNextProgram() {
        // Also called from onCompleted when a TV program ends.
        val content = currentContent.value as? StreamingContentTypeTv ?: return
        programRepository.getNextProgram(content.channel.id, content.epg.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ streamingManager.startProgram(content.channel, it) }, { nextProgramAllowed.value = false })
            .addTo(compositeDisposable)
    }

    /** Plays the content from its beginning: a running TV program as instant restart. */
    fun startFromScratch() {
        // TV restarts through StreamingManager at position 0, re-entering load; other content just
        // seeks to 0.
        when (val content = currentContent.value) {
            is StreamingContentTypeTv -> streamingManager.startProgram(content.channel, content.epg, instantRestart = true, startPosition = 0L)
            null -> Unit
            else -> seekTo(0L)
        }
    }

    fun goToLive() {
        val content = currentContent.value as? StreamingContentTypeTv ?: return
        // StreamingManager starts the channel's live item, which arrives here through load.
        streamingManager.startChannelAction(content.channel)
    }

    /** Loads the current content again; a parental error asks for the PIN again. */
    fun retryPlayback() {
        val content = currentContent.value ?: return
        // A TV playback error that is not a parental one reports the last stream object before
        // reloading; after a PIN error the report is skipped.
        if (content is StreamingContentTypeTv && playerError.value != null && parentalControlError.value == null) {
            streamingManager.sendSdFallbackStatus(streamObject)
        }
        // load clears both errors, so the retry starts clean.
        load(content)
    }

    fun onRetryButtonClicked() {
        retryPlayback()
    }

    fun hideWidgets() {
        widgetVisibility.value = View.GONE
    }

    fun showWidgets() {
        widgetVisibility.value = View.VISIBLE
    }

    fun setExitView() {
        exitView.value = true
    }

    /** The program running now on the channel, if the player shows that channel. */
    fun getProgramNow(channel: ChannelData?): ProgramEntry.Epg? {
        val content = currentContent.value as? StreamingContentTypeTv ?: return null
        // Answers only for the channel on screen and only while its program runs, using the same
        // running test as updateAllowed.
        if (channel == null || content.channel.id != channel.id) return null
        val now = Date()
        return content.epg.takeIf { it.startDate?.after(now) == false && it.endDate.after(now) }
    }

    fun stop() {
        // Cancelling the pending request first keeps it from starting playback after stop.
        loadDisposable?.dispose()
        releasePlayer()
        streamingManager.stopStreaming()
    }

    /** This one instance serves every screen, so a screen's end only releases the player. */
    override fun onCleared() {
        super.onCleared()
        releasePlayer()
    }
}
