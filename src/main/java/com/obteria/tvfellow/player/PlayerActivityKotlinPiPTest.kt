/*
 * Hosts playback in Compose: a SurfaceView fills a black box inside a ModalDrawer, and its surface
 * holder is handed to PlayerViewModel as display while the surface exists. While the screen is
 * locked, a tap toggles the seek-lock info, and only an unlock button replaces PlayerOverlay. The
 * screen's flags are remembered states passed down to PlayerOverlay, which reads and sets them.
 * isPlayerInPip lives in the activity so onPictureInPictureModeChanged can update it. Playback is
 * stopped only when the activity is destroyed while finishing.
 */
package com.obteria.tvfellow.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.DrawerValue
import androidx.compose.material.ModalDrawer
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.player.playerview.controls.PlayerOverlay
import javax.inject.Inject

/**
 * The player screen: the video of what PlayerViewModel plays with PlayerOverlay's controls over
 * it. A tap on the video shows or hides the controls.
 */
class PlayerActivityKotlinPiPTest : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    @Inject
    lateinit var streamingManager: StreamingManager

    /**
     * Assigned in onCreate after injection, because the factory exists only from then on.
     */
    lateinit var playerViewModel: PlayerViewModel
    lateinit var remoteViewModel: RemoteViewModel

    /**
     * Kept outside PlayerScreen's remembered state so the activity callback can write it and the
     * overlay sees the change.
     */
    private val isPlayerInPip = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Scoped to this activity through ViewModelProvider, so the same instances survive
        // configuration changes while the remembered flags below do not.
        playerViewModel = ViewModelProvider(this, viewModelFactory)[PlayerViewModel::class.java]
        remoteViewModel = ViewModelProvider(this, viewModelFactory)[RemoteViewModel::class.java]
        setContent { PlayerScreen() }
    }

    @Composable
    private fun PlayerScreen() {
        // The remembered flags start false on each new composition, for example after the activity
        // is recreated.
        val isScreenLocked = remember { mutableStateOf(false) }
        val showProgramSelectionView = remember { mutableStateOf(false) }
        val showProgramInfoView = remember { mutableStateOf(false) }
        val showAssetSelectionView = remember { mutableStateOf(false) }
        val showOnlySeekbar = remember { mutableStateOf(false) }
        val isUserSeeking = remember { mutableStateOf(false) }
        val showSeekLockInfo = remember { mutableStateOf(false) }
        // The drawer starts closed; its gestures are disabled while the screen is locked.
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        // observeAsState turns each LiveData into state, so new values recompose this screen.
        val playerError = playerViewModel.playerError.observeAsState()
        val widgetVisibility = playerViewModel.widgetVisibility.observeAsState()
        val channel = playerViewModel.currentChannel.observeAsState()

        ModalDrawer(
            drawerState = drawerState,
            gesturesEnabled = !isScreenLocked.value,
            drawerContent = {
                Column(Modifier.padding(16.dp)) {
                    // Empty text when there is no channel.
                    Text(channel.value?.getDisplayName() ?: "")
                    // Program name first, then movie name, else empty. These are read as plain
                    // LiveData values, not observed.
                    Text(playerViewModel.currentProgram.value?.name ?: playerViewModel.currentMovie.value?.name ?: "")
                }
            }
        ) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // The factory runs once for this AndroidView, so the callback is added to one
                // surface holder.
                AndroidView(
                    factory = { context -> SurfaceView(context).apply { holder.addCallback(surfaceCallback) } },
                    modifier = Modifier.fillMaxSize().testTag("playerSurface").clickable {
                        // The lock takes precedence. While locked, a tap only toggles the
                        // seek-lock info; otherwise VISIBLE widgets are hidden, and any other
                        // value, null included, shows them.
                        if (isScreenLocked.value) {
                            showSeekLockInfo.value = !showSeekLockInfo.value
                        } else if (widgetVisibility.value == View.VISIBLE) {
                            playerViewModel.hideWidgets()
                        } else {
                            playerViewModel.showWidgets()
                        }
                    }
                )
                // The locked mode replaces the whole overlay with the unlock button, so no control
                // can be reached until it is pressed.
                if (isScreenLocked.value) {
                    TextButton(onClick = { isScreenLocked.value = false }, Modifier.align(Alignment.TopEnd).testTag("unlockScreen")) {
                        Text("\uf023", color = Color.White)
                    }
                } else {
                    PlayerOverlay(
                        playerViewModel = playerViewModel,
                        remoteViewModel = remoteViewModel,
                        isScreenLocked = isScreenLocked,
                        showProgramSelectionView = showProgramSelectionView,
                        showProgramInfoView = showProgramInfoView,
                        showAssetSelectionView = showAssetSelectionView,
                        showOnlySeekbar = showOnlySeekbar,
                        drawerState = drawerState,
                        isUserSeeking = isUserSeeking,
                        bitmap = null,
                        playerError = playerError,
                        isPlayerInPip = isPlayerInPip,
                        showSeekLockInfo = showSeekLockInfo,
                        streamingManager = streamingManager,
                    )
                }
                if (showAssetSelectionView.value) {
                    // Languages of the media player's tracks, or an empty list when there is no
                    // player or track info.
                    val tracks = playerViewModel.mediaPlayer?.trackInfo?.map { it.language } ?: emptyList()
                    // Dismissing or pressing OK only closes the dialog; no track is chosen here.
                    AlertDialog(
                        onDismissRequest = { showAssetSelectionView.value = false },
                        confirmButton = { TextButton(onClick = { showAssetSelectionView.value = false }) { Text(stringResource(android.R.string.ok)) } },
                        text = { Column { tracks.forEach { Text(it) } } }
                    )
                }
            }
        }
    }

    /**
     * Although it is declared after PlayerScreen, it is initialised while the activity is
     * constructed, before onCreate, so it exists when the surface is created.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // Set to null in surfaceDestroyed, so the view model never keeps the holder of a
            // surface that is gone.
            playerViewModel.display = holder
        }

        // Size and format changes need no action.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            playerViewModel.display = null
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isPlayerInPip.value = isInPictureInPictureMode
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false on a configuration change, so playback carries on across rotation
        // and stops only when the activity is leaving.
        if (isFinishing) playerViewModel.stop()
    }
}
