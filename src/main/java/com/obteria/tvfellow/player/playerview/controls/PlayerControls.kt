/*
 * Composable building blocks of the player overlay. The two info widgets read the current movie or
 * program from PlayerViewModel and share PlayerInfoRow. That row opens and closes the info view by
 * writing the caller's showProgramInfoView state. The buttons draw Font Awesome glyphs sized
 * through nonScaledSp and turn grey when disabled. PlayerSeekbar keeps the drag position in local
 * state and asks the view model to seek only once the drag finishes.
 */
package com.obteria.tvfellow.player.playerview.controls

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.FontAwesomeIconTypography
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.ui_extension.nonScaledSp
import com.obteria.tvfellow.utils.CustomImage
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Name of the movie or episode playing. A tap opens the program info view; while it is open a
 * close icon shuts it.
 */
@Composable
fun PlayerVodInfoWidget(showProgramInfoView: MutableState<Boolean>, playerViewModel: PlayerViewModel) {
    // observeAsState recomposes the row when the movie changes; no movie gives an empty name.
    val movie by playerViewModel.currentMovie.observeAsState()

    // A movie row has no logo and no time line.
    PlayerInfoRow(showProgramInfoView, null, movie?.name ?: "", null)
}

/**
 * Channel logo, name and time span of the program playing. A tap opens the program info view;
 * while it is open a close icon shuts it.
 */
@Composable
fun PlayerProgramInfoWidget(
    showProgramInfoView: MutableState<Boolean>,
    playerViewModel: PlayerViewModel,
    bitmap: Bitmap?
) {
    // Recomposes when the program changes; no program gives an empty name and no time.
    val program by playerViewModel.currentProgram.observeAsState()

    // "20:15 - 21:45"; nothing while the program has no start.
    val time = program?.let { epg ->
        epg.startDate?.let { start ->
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            format.format(start) + " - " + format.format(epg.endDate)
        }
    }

    PlayerInfoRow(showProgramInfoView, bitmap, program?.name ?: "", time)
}

/**
 * Shared by both info widgets; the bitmap and the time line are optional parts.
 */
@Composable
private fun PlayerInfoRow(
    showProgramInfoView: MutableState<Boolean>,
    bitmap: Bitmap?,
    name: String,
    time: String?
) {
    // Logo, then the text column, then the close icon, 10dp apart and aligned at the top.
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The logo is drawn at 60 by 30 dp, and only when a bitmap is given.
        bitmap?.let {
            CustomImage(
                bitmap = it,
                modifier = Modifier
                    .height(30.dp)
                    .width(60.dp)
            )
        }
        // Tapping the text only ever sets the flag to true, so a second tap while open keeps it
        // open; only the close icon sets it false.
        Column(
            modifier = Modifier
                .widthIn(max = 220.dp)
                .testTag("PlayerInfo")
                .clickable { showProgramInfoView.value = true }
        ) {
            // One line, cut with an ellipsis at the column's 220dp limit.
            Text(
                text = name,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MobileCustomTypography.smallBody
            )
            // The time line is left out when time is null.
            time?.let {
                Text(
                    text = it,
                    color = Color.White,
                    style = MobileCustomTypography.smallBody
                )
            }
        }
        // The close icon is shown only while the info view is open, so the row gets shorter when
        // the view is closed.
        if (showProgramInfoView.value) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close program info",
                modifier = Modifier
                    .testTag("PlayerInfoClose")
                    .clickable { showProgramInfoView.value = false },
                tint = Color.White
            )
        }
    }
}

/**
 * Previous/next program button: a Font Awesome glyph, greyed out when disabled.
 */
@Composable
fun SkipButton(icon: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled IconButton ignores taps; the button is 48dp square.
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.size(48.dp)
    ) {
        // The glyph is 30sp passed through nonScaledSp, and grey when disabled.
        Text(
            text = icon,
            color = if (enabled) Color.White else Color.Gray,
            fontSize = 30.sp.nonScaledSp,
            style = FontAwesomeIconTypography.faLight
        )
    }
}

/**
 * The play glyph while paused, otherwise the pause glyph. The caller makes it clickable.
 */
@Composable
fun playPauseIcon(isPaused: Boolean?, enabled: Boolean) {
    // Only true counts as paused: null or false shows the pause glyph and gets the Pause test tag.
    Text(
        text = if (isPaused == true) "\uf04b" else "\uf04c",
        modifier = Modifier.testTag(if (isPaused == true) "Play" else "Pause"),
        color = if (enabled) Color.White else Color.Gray,
        fontSize = 40.sp.nonScaledSp,
        style = FontAwesomeIconTypography.faLight
    )
}

/**
 * Starts the next episode of the series or series recording playing.
 */
@Composable
fun WatchNextButton(onClick: () -> Unit, modifier: Modifier) {
    // The WatchNext test tag is appended to the caller's modifier, so the caller's placement is
    // kept.
    Button(
        onClick = onClick,
        modifier = modifier.testTag("WatchNext"),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = ColorManager.accent().toComposeColor(),
            contentColor = ColorManager.accentText().toComposeColor()
        )
    ) {
        Text(text = stringResource(id = R.string.txt_watch_next))
    }
}

/**
 * Position in the content, from the player's position and duration. While the thumb is dragged it
 * follows the finger; the player seeks only when the drag ends. Hidden while there is an error.
 */
@Composable
fun PlayerSeekbar(
    modifier: Modifier,
    playerViewModel: PlayerViewModel,
    showOnlySeekbar: State<Boolean>,
    playerError: State<Throwable?>
) {
    // Both start at 0 until the view model emits, so at first the slider is disabled.
    val position by playerViewModel.position.observeAsState(0L)
    val duration by playerViewModel.duration.observeAsState(0L)
    // Null while no drag is in progress; the slider then follows the player position.
    var draggedTo by remember { mutableStateOf<Float?>(null) }

    Box(modifier = modifier) {
        // On error the Box stays but holds no slider.
        if (playerError.value == null) {
            // The range is 0 to duration, but at least 1 so it is never empty. Duration 0 gives
            // 0..1 with the slider disabled. With duration 90000, a drag that ends at 45000.7
            // seeks to 45000, because toLong truncates.
            Slider(
                value = draggedTo ?: position.toFloat(),
                onValueChange = { draggedTo = it },
                onValueChangeFinished = {
                    draggedTo?.let { playerViewModel.seekTo(it.toLong()) }
                    draggedTo = null
                },
                modifier = Modifier.testTag("PlayerSeekbar"),
                enabled = duration > 0,
                valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = ColorManager.accent().toComposeColor(),
                    activeTrackColor = ColorManager.accent().toComposeColor(),
                    inactiveTrackColor = Color.Gray
                )
            )
        }
    }
}

/**
 * A player action: its Font Awesome glyph above its label, greyed out and not clickable when
 * disabled.
 */
@Composable
fun PlayerActionButton(icon: String, label: String, enabled: Boolean, onClick: () -> Unit) {
    // Glyph and label share one colour, so both grey out together.
    val color = if (enabled) Color.White else Color.Gray

    // The label also serves as the test tag; with enabled false, clickable ignores taps.
    Column(
        modifier = Modifier
            .testTag(label)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(5.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = icon,
            color = color,
            fontSize = 20.sp.nonScaledSp,
            style = FontAwesomeIconTypography.faLight
        )
        Text(
            text = label,
            color = color,
            textAlign = TextAlign.Center,
            style = MobileCustomTypography.smallBody
        )
    }
}
