/*
 * Pairs each of the sixteen ContextAction values with its visibility getter and label, then stacks
 * a full-width accent Button for every pair whose value is View.VISIBLE and reports a click to the
 * given ContextActionClickListener. ProgramDetailFragment and RecordingDetailFragment override
 * onContextActionClicked to route these actions to playback or bookmarks. A no-permissions text,
 * driven by its own getter, follows the buttons. The shorter overload forwards its arguments to
 * the full one with hasRecordingsCard false.
 */
package com.obteria.tvfellow.ui_extension

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R

/**
 * The action buttons of a program or recording detail screen: one button for each action whose
 * visibility getter returns View.VISIBLE, in this order, and the no-permissions text when no
 * playing, recording or details action is left. A click hands the action to actionClickListener.
 * hasRecordingsCard is what the recording screen passes (recording not finished yet); the buttons
 * do not depend on it.
 */
@Composable
fun DetailButtonContainerEpg(
    visibility: ContextActionVisibility,
    horizontalMargin: Dp,
    viewModel: MainViewModel,
    actionClickListener: ContextActionClickListener,
    hasRecordingsCard: Boolean = false
) {
    // Every getter runs on each composition, and this list order is the display order; for
    // example, with Watch and Record visible and Resume hidden, Watch sits directly above Record.
    // A new action needs its own entry here, with a getter and a string.
    val actions = listOf(
        Triple(ContextAction.Watch, visibility.watchButtonVisibility(), R.string.txt_watch),
        Triple(ContextAction.WatchChannel, visibility.watchChannelButtonVisibility(), R.string.txt_watch_channel),
        Triple(ContextAction.Resume, visibility.resumeButtonVisibility(), R.string.txt_resume),
        Triple(ContextAction.Record, visibility.recordButtonVisibility(), R.string.txt_record),
        Triple(ContextAction.RecordSeries, visibility.recordingSeriesButtonVisibility(), R.string.txt_record_series),
        Triple(ContextAction.Delete, visibility.deleteButtonVisibility(), R.string.txt_delete),
        Triple(ContextAction.DeleteSeriesJob, visibility.deleteSeriesJobButtonVisibility(), R.string.txt_delete_series_job),
        Triple(ContextAction.Details, visibility.detailsButtonVisibility(), R.string.txt_details),
        Triple(ContextAction.AddBookmark, visibility.addBookmarkButtonVisibility(), R.string.txt_add_bookmark),
        Triple(ContextAction.RemoveBookmark, visibility.removeBookmarkButtonVisibility(), R.string.txt_remove_bookmark),
        Triple(ContextAction.WatchTrailer, visibility.watchTrailerButtonVisibility(), R.string.txt_watch_trailer),
        Triple(ContextAction.StartDownload, visibility.startDownloadButtonVisibility(), R.string.txt_start_download),
        Triple(ContextAction.DeleteDownload, visibility.deleteDownloadButtonVisibility(), R.string.txt_delete_download),
        Triple(ContextAction.AbortDownload, visibility.abortDownloadButtonVisibility(), R.string.txt_abort_download),
        Triple(ContextAction.DeleteSeriesRecording, visibility.deleteSeriesRecordingButtonVisibility(), R.string.txt_delete_series_recording),
        Triple(ContextAction.RemoveFromMultiRoom, visibility.removeFromMultiRoomButtonVisibility(), R.string.txt_remove_from_multiroom)
    )

    // horizontalMargin is applied on both sides; buttons are 8dp apart and packed at the top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalMargin, end = horizontalMargin, top = 15.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top)
    ) {
        // Only an exact View.VISIBLE counts, so INVISIBLE and GONE both leave no button and no
        // gap; each button is tagged with the action's name, such as "AddBookmark".
        actions.filter { it.second == View.VISIBLE }.forEach { (action, _, label) ->
            Button(
                onClick = { actionClickListener.onContextActionClicked(action) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(action.name),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ColorManager.accent().toComposeColor(),
                    contentColor = ColorManager.accentText().toComposeColor()
                )
            ) {
                // The label is resolved from its string resource on every composition.
                Text(text = stringResource(id = label))
            }
        }

        // Checked apart from the buttons, so this text can appear below visible buttons.
        if (visibility.channelNoPermissionsTextVisibility() == View.VISIBLE) {
            Text(
                text = stringResource(id = R.string.txt_channel_no_permissions),
                color = ColorManager.windowBackgroundText().toComposeColor(),
                style = MobileCustomTypography.body,
                modifier = Modifier.testTag("ChannelNoPermissions")
            )
        }
    }
}

/**
 * The program detail screen's form of the call; the same buttons.
 */
@Composable
fun DetailButtonContainerEpg(
    actionVisibility: ContextActionVisibility,
    padding: Dp,
    MainViewModel: MainViewModel,
    actionClickListener: ContextActionClickListener
) = DetailButtonContainerEpg(actionVisibility, padding, MainViewModel, actionClickListener, false)
