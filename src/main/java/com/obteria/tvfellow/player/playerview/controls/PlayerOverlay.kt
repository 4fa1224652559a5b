/*
 * Draws the player's control overlay on top of the video as one composable. It covers seeking
 * hints, a top bar with a drawer trigger, content info and a close icon, centre playback controls,
 * a watch-next button, the seekbar and a bottom row of actions. Player LiveData and the Rx
 * watch-next stream are turned into Compose state, so each emission recomposes the affected
 * sections. Each section's visibility comes from widgetVisibility, the seekbar-only and seeking
 * flags, and a player error that is only forced on screen outside a NonLinearAd and
 * picture-in-picture. The caller owns the MutableState flags; the overlay sets some of them or
 * passes them to child widgets.
 */
package com.obteria.tvfellow.player.playerview.controls

import android.graphics.Bitmap
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DrawerState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obteria.com.vanek_core.model.gt12.NonLinearAd
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeVodEpisode
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.getActivity
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.R
import com.obteria.tvfellow.player.PlayerErrorView
import com.obteria.tvfellow.ui_extension.FontAwesomeIconTypography
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.ui_extension.nonScaledSp
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The caller hoists the State and MutableState parameters, so several screens can read the same
 * flags. isScreenLocked and showAssetSelectionView are written here; showProgramInfoView is handed
 * to the info widgets.
 */
@Composable
fun PlayerOverlay(
    playerViewModel: PlayerViewModel,
    remoteViewModel: RemoteViewModel,
    isScreenLocked: MutableState<Boolean>,
    showProgramSelectionView: MutableState<Boolean>,
    showProgramInfoView: MutableState<Boolean>,
    showAssetSelectionView: MutableState<Boolean>,
    showOnlySeekbar: State<Boolean>,
    drawerState: DrawerState,
    isUserSeeking: State<Boolean>,
    bitmap: Bitmap?,
    playerError: State<Throwable?>,
    isPlayerInPip: State<Boolean>,
    showSeekLockInfo: State<Boolean>,
    streamingManager: StreamingManager,
) {
    // The activity is resolved once per composition and used by the close icon, the back-dispatch
    // icon and the streaming device picker.
    val activity = LocalContext.current.getActivity()

    // observeAsState is called without an initial value, so each of these is null until its
    // LiveData emits. That is why later checks use "== true": a null value counts as not allowed
    // or not active.
    val isPlayerPaused by playerViewModel.isPlayerPaused.observeAsState()
    val isBuffering by playerViewModel.isBuffering.observeAsState()
    val widgetVisibility by playerViewModel.widgetVisibility.observeAsState()
    val isLiveAllowed by playerViewModel.isLiveAllowed.observeAsState()
    val isRestartAllowed by playerViewModel.isRestartAllowed.observeAsState()
    val isPlayingInTimeShift by playerViewModel.isPlayingInTimeShift.observeAsState()
    val previousProgramAllowed by playerViewModel.previousProgramAllowed.observeAsState()
    val nextProgramAllowed by playerViewModel.nextProgramAllowed.observeAsState()
    val pausingAllowed by playerViewModel.pausingAllowed.observeAsState()

    // The scope is tied to this composition, so a suspending call launched in it, such as opening
    // the drawer, is cancelled when the overlay leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val ad by playerViewModel.ad.observeAsState()
    // The Rx stream starts as false, so the watch-next button stays hidden until the source emits
    // true.
    val showWatchNext by playerViewModel.showWatchNext.subscribeAsState(false)

    // The content type is read from the subject when the lambda runs, not when it was created. If
    // the stream changed to something other than a VOD episode, the click starts nothing.
    val nextVodEpisodeAction: () -> Unit = {
        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent is StreamingContentTypeVodEpisode) {
            streamingManager.startNextVodEpisodeEntitlement()
        }
    }

    // This mirrors the VOD action for recordings and does nothing unless the current content is a
    // StreamingContentTypeRecording.
    val nextPvrEpisodeAction: () -> Unit = {
        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent is StreamingContentTypeRecording) {
            streamingManager.startNextPvrEpisodeEntitlement()
        }
    }

    // The effect is keyed on the error value, so it logs once per distinct value. That includes
    // the change back to null, which logs a null message.
    LaunchedEffect(playerError.value) {
        Timber.e("PlayerOverlay, playerError = ${playerError.value?.localizedMessage}")
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The seeking hint fades in only while the user drags the seekbar. The top bar below
            // is hidden at that time, so this text takes its place.
            AnimatedVisibility(
                visible = isUserSeeking.value,
                content = {
                    Text(
                        modifier = Modifier.padding(
                            start = 20.dp, end = 20.dp,
                            top = 20.dp, bottom = 20.dp
                        ),
                        text = stringResource(id = R.string.txt_interaction_seeking),
                        color = Color.White,
                        fontSize = 16.sp.nonScaledSp,
                        lineHeight = 28.0.sp,
                        textAlign = TextAlign.Center,
                        fontFamily = FontFamily.SansSerif,
                        maxLines = 2,
                        style = MobileCustomTypography.smallBody
                    )
                }
            )

            // The seek-lock hint is driven by the caller's flag, and the top bar also hides while
            // it is shown.
            AnimatedVisibility(
                visible = showSeekLockInfo.value,
                content = {
                    Text(
                        modifier = Modifier.padding(
                            start = 44.dp, end = 44.dp,
                            top = 14.dp, bottom = 20.dp
                        ),
                        text = stringResource(id = R.string.txt_seekbar_lock_info),
                        color = Color.White,
                        fontSize = 16.sp.nonScaledSp,
                        lineHeight = 20.0.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        style = MobileCustomTypography.smallBody
                    )
                }
            )

            // && binds tighter than ||, so the rule is (widgets visible, not seekbar-only, not
            // seeking, no lock hint) OR (error present, no NonLinearAd, not in PiP). For example,
            // with widgets hidden, an error present, no ad and no PiP, the bar still shows, so the
            // close icon stays reachable.
            AnimatedVisibility(
                visible = widgetVisibility == View.VISIBLE &&
                        !showOnlySeekbar.value && !isUserSeeking.value && !showSeekLockInfo.value ||
                        playerError.value != null && ad !is NonLinearAd && !isPlayerInPip.value
            ) {
                // SpaceBetween pushes the info block to the start and the close icon to the end.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 30.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Non-VOD content and VOD episodes get the drawer trigger next to their info
                    // widget. Other VOD content gets only the VOD info widget.
                    if (!playerViewModel.isVodContent || playerViewModel.isVodEpisode) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The interaction source is remembered so it survives recomposition.
                            // Together with a null indication, the icon responds to taps without a
                            // ripple.
                            val interactionSource = remember { MutableInteractionSource() }
                            Text(
                                "\uf0c9",
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .clickable(indication = null, interactionSource = interactionSource) {
                                        // drawerState.open() suspends until the drawer animation
                                        // finishes, so setExitView runs only after the drawer is
                                        // open.
                                        coroutineScope.launch {
                                            drawerState.open()
                                            playerViewModel.setExitView()
                                        }
                                    },
                                color = Color.White,
                                fontSize = 30.sp.nonScaledSp,
                                style = FontAwesomeIconTypography.faLight
                            )

                            // Episodes reach this branch through isVodEpisode and still use the
                            // VOD widget. Only non-VOD content gets the program widget and the
                            // bitmap.
                            if (playerViewModel.isVodEpisode) {
                                PlayerVodInfoWidget(showProgramInfoView, playerViewModel)
                            } else {
                                PlayerProgramInfoWidget(
                                    showProgramInfoView,
                                    playerViewModel,
                                    bitmap
                                )
                            }
                        }
                    } else {
                        PlayerVodInfoWidget(showProgramInfoView, playerViewModel)
                    }

                    // The close icon stops the player if one exists, clears the remote UDP channel
                    // and finishes the activity, in that order.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                        modifier = Modifier.clickable(onClick = {
                            playerViewModel.mediaPlayer?.stop()
                            remoteViewModel.setUdpChannel(null)
                            activity.finish()
                        }),
                        tint = Color.White
                    )
                }
            }

            // The remote-mode banner appears only while the widgets are visible. It falls back to
            // "Unknown" when no device name has been emitted.
            if (playerViewModel.isInRemoteMode.observeAsState().value == true) {
                if (widgetVisibility == View.VISIBLE) {
                    Text(
                        getLabel(
                            Label.txt_streaming_connected_to,
                            playerViewModel.remoteConnectedDeviceName.observeAsState().value ?: "Unknown"
                        ),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = MobileCustomTypography.smallBody,
                    )
                }
            }

            // Two weighted spacers split the free height evenly, which keeps the centre controls
            // midway between the top bar and the bottom sections.
            Spacer(Modifier.weight(1f))

            // This uses the same rule as the top bar, except that seeking and the lock hint do not
            // hide it.
            AnimatedVisibility(
                visible = widgetVisibility == View.VISIBLE &&
                        !showOnlySeekbar.value ||
                        playerError.value != null && ad !is NonLinearAd && !isPlayerInPip.value,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(80.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The previous and next skip buttons exist only for TV content without an
                    // error. They are enabled only when the move is allowed and the user is not
                    // seeking.
                    if (playerViewModel.isTvContent && playerError.value == null)
                        SkipButton("\uf048", previousProgramAllowed == true && isUserSeeking.value == false) {
                            playerViewModel.playPreviousProgram()
                        }

                    val error = playerError.value
                    // The centre slot has a fixed order: an error view (unless a NonLinearAd is
                    // active), then a spinner while buffering, then the play/pause button.
                    if (error != null && ad !is NonLinearAd) {
                        // The third argument tells the error view whether a parental control error
                        // is set. The retry lambda restarts playback through the view model.
                        PlayerErrorView(
                            error,
                            streamingManager.streamContentSubject.value,
                            playerViewModel.parentalControlError.value != null,
                            { playerViewModel.retryPlayback() },
                        )
                    } else if (isBuffering == true) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = Color.White
                        )
                    } else {
                        // The enabled flag is computed once and drives both the button's enabled
                        // state and the icon, so the two cannot disagree.
                        val playPauseEnabled = pausingAllowed == true && ad !is NonLinearAd && isUserSeeking.value == false
                        IconButton(
                            onClick = { playerViewModel.togglePlayPause() },
                            modifier = Modifier.size(48.dp),
                            enabled = playPauseEnabled,
                            content = { playPauseIcon(isPlayerPaused, playPauseEnabled) }
                        )
                    }

                    // This is the next-program counterpart of the previous button, under the same
                    // content, error and seeking conditions.
                    if (playerViewModel.isTvContent && playerError.value == null)
                        SkipButton("\uf051", nextProgramAllowed == true && isUserSeeking.value == false) {
                            playerViewModel.playNextProgram()
                        }
                }
            }

            Spacer(Modifier.weight(1f))

            // The button is visible for as long as the watch-next stream last emitted true.
            AnimatedVisibility(visible = showWatchNext) {
                // The action is chosen at composition. Any content that is not a VOD episode gets
                // the PVR action, which does nothing unless the content is a recording.
                val actionToInvoke = if (streamingManager.streamContentSubject.value is StreamingContentTypeVodEpisode) {
                    nextVodEpisodeAction
                } else {
                    nextPvrEpisodeAction
                }

                // End arrangement with 40dp side padding places the button at the right edge,
                // aligned with the seekbar row below.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 40.dp, end = 40.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    WatchNextButton(
                        actionToInvoke,
                        Modifier.padding(bottom = 10.dp)
                    )
                }
            }

            // The seekbar stays visible in seekbar-only mode, even when the other controls are hidden
            AnimatedVisibility(
                visible = showOnlySeekbar.value ||
                        widgetVisibility == View.VISIBLE && ad !is NonLinearAd ||
                        playerError.value != null && ad !is NonLinearAd && !isPlayerInPip.value
            ) {
                // Unlike the other sections, the seekbar is hidden while a NonLinearAd is active,
                // even when the widgets are visible. The error case still shows it outside PiP.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 40.dp, end = 40.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The seekbar takes all width left over beside the 36dp box. It also receives
                    // the seekbar-only flag and the error state.
                    PlayerSeekbar(Modifier.weight(1f), playerViewModel, showOnlySeekbar, playerError)

                    // In seekbar-only mode the extra icon is dropped, so the seekbar spans the
                    // whole row.
                    if (!showOnlySeekbar.value) {
                        Box(
                            modifier = Modifier.size(36.dp),
                            contentAlignment = Alignment.TopCenter
                        ) {
                            val interactionSource = remember { MutableInteractionSource() }
                            Text(
                                text = "\ue0cb",
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickable(indication = null, interactionSource = interactionSource) {
                                        // This routes through the activity's back dispatcher, so
                                        // any registered back callback handles it before the
                                        // default back action.
                                        activity.onBackPressedDispatcher.onBackPressed()
                                    },
                                color = Color.White,
                                fontSize = 20.sp.nonScaledSp,
                                textAlign = TextAlign.Center,
                                style = FontAwesomeIconTypography.faLight
                            )
                        }
                    }
                }
            }

            // The bottom action row shares the centre controls' rule: it shows with visible
            // widgets outside seekbar-only mode, or on an error outside a NonLinearAd and PiP.
            AnimatedVisibility(
                visible = widgetVisibility == View.VISIBLE &&
                        !showOnlySeekbar.value ||
                        playerError.value != null && ad !is NonLinearAd && !isPlayerInPip.value
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Restart is enabled either when the view model allows it or for any VOD
                    // content, whatever the restart flag says.
                    PlayerActionButton(
                        "\uf048",
                        getLabel(Label.txt_contextmenu_start_from_scratch),
                        isRestartAllowed == true || (playerViewModel.isVodContent),
                        { playerViewModel.startFromScratch() }
                    )
                    // The live button exists only for non-VOD content. It is enabled only when
                    // live is allowed and playback is in time shift, so it is disabled while
                    // already at the live point.
                    if (!playerViewModel.isVodContent) {
                        PlayerActionButton(
                            "\uf26c",
                            getLabel(Label.txt_button_livetv),
                            isLiveAllowed == true && isPlayingInTimeShift == true,
                            { playerViewModel.goToLive() }
                        )
                    }
                    // Locking only sets the caller's shared flag. It is disabled while a
                    // NonLinearAd is active.
                    PlayerActionButton(
                        "\uf023",
                        getLabel(Label.txt_button_lock),
                        ad !is NonLinearAd,
                        { isScreenLocked.value = true }
                    )
                    // Streaming device selection is offered only for non-VOD content and is opened
                    // with the current activity.
                    if (!playerViewModel.isVodContent) {
                        PlayerActionButton(
                            "\ue23e",
                            getLabel(Label.txt_setting_streaming_caption),
                            ad !is NonLinearAd,
                            { remoteViewModel.showStreamingDeviceSelection(activity) }
                        )
                    }
                    // Settings is disabled while there is an error or a NonLinearAd.
                    PlayerActionButton(
                        "\uf013",
                        getLabel(Label.txt_menu_settings),
                        playerError.value == null && ad !is NonLinearAd,
                        {
                            // The widgets are hidden before the asset selection view is raised, so
                            // the overlay does not stay over it.
                            playerViewModel.hideWidgets()
                            showAssetSelectionView.value = true
                        }
                    )
                }
            }
        }
    }
}
