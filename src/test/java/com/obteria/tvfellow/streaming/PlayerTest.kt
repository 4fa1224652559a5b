/*
 * Drives the player screen end to end. Each test logs in and starts content through the streaming
 * manager, then waits until the view model reports it playing. It then builds the player activity
 * from the intent the main screen started, and works its Compose controls by test tag. Results are
 * checked on the view model, the shadow media player and dialogs. One test fixes the backend clock
 * so that the ids of a week's EPG can be computed.
 */
package com.obteria.tvfellow.streaming

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.tvfellow.TestSupport.waitUntil
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit.DAYS
import java.time.temporal.ChronoUnit.MINUTES

@RunWith(AndroidJUnit4::class)
class PlayerTest : Fixture() {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Counts as playing only when buffering is explicitly false and a media player exists and
     * reports playback; a null on either side means not playing.
     */
    private val playing get() = vm.isBuffering.value == false && vm.mediaPlayer?.isPlaying == true

    /**
     * The started intent is read only after ready holds, and it must name the player activity. The
     * activity is then built from that intent, so its extras reach it.
     */
    private fun open(ready: () -> Boolean = { playing }, start: (StreamingManager) -> Unit): PlayerActivityKotlinPiPTest {
        openMain()
        start(manager)
        waitUntil(condition = ready)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivityKotlinPiPTest::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PlayerActivityKotlinPiPTest::class.java, intent).setup().get()
    }

    /**
     * first throws NoSuchElementException when no channel has the id.
     */
    private fun StreamingManager.channel(id: Int) = channelDataRepository.fetchTvChannels().blockingGet().tvChannels.first { it.id == id }

    @Test
    fun requestedChannelPlaysAndPauses() {
        open { it.startChannel(1) }
        assertTrue(vm.streamUrl.value!!.endsWith("/media/tv/1.mp4"))
        compose.onNodeWithTag("Pause", true).performClick()
        assertFalse(playing)
        compose.onNodeWithTag("Play", true).performClick()
        assertTrue(playing)
    }

    @Test
    fun previousAndNextProgramStopAtTheStartOfTheEpg() {
        val midnight = Instant.now().truncatedTo(DAYS)
        // The backend clock stands ten minutes after midnight UTC of today, so every run sees the
        // same EPG layout.
        backend.setClock(Clock.fixed(midnight.plus(10, MINUTES), ZoneOffset.UTC))
        // first is midnight seven days back in epoch minutes. The ids below are built as channel
        // id, dash, and first plus an offset: first, first + 30 and first + 90.
        val first = midnight.minus(7, DAYS).toEpochMilli() / 60_000
        open { it.startProgram(it.channel(1), it.programRepository.getProgram(1, "1-$first").blockingGet()) }
        // Pressing the first glyph on the first program must leave the program in place; the test
        // waits for previousProgramAllowed to turn false and the control to be disabled.
        compose.onAllNodesWithText("\uf048")[0].performClick()
        waitUntil { vm.previousProgramAllowed.value == false }
        compose.onAllNodesWithText("\uf048")[0].assertIsNotEnabled()
        // The other glyph must move one program on, to first + 30, whose next program must be
        // first + 90. Pressing the first glyph again must return to first.
        compose.onAllNodesWithText("\uf051")[0].performClick()
        waitUntil { vm.currentProgram.value?.id == "1-${first + 30}" && playing }
        waitUntil { vm.currentContent.value!!.tv.nextProgram?.id == "1-${first + 90}" }
        compose.onAllNodesWithText("\uf048")[0].performClick()
        waitUntil { vm.currentProgram.value?.id == "1-$first" && playing }
    }

    @Test
    fun startFromScratchThenBackToLive() {
        open { it.startChannel(1) }
        val live = vm.currentContent.value!!.tv
        // While live content plays, the Live TV control must be disabled.
        compose.onNodeWithTag("Live TV").assertIsNotEnabled()
        compose.onNodeWithTag("Start from the beginning").performClick()
        // Compared by reference: restarting must produce a new content object, which below must
        // keep the same EPG entry.
        waitUntil { vm.currentContent.value !== live && playing }
        val restart = vm.currentContent.value!!.tv
        assertTrue(restart.isRestartLive)
        assertEquals(live.epg.id, restart.epg.id)
        compose.onNodeWithTag("Live TV").performClick()
        waitUntil { vm.currentContent.value !== restart && playing }
        assertFalse(vm.currentContent.value!!.tv.isRestartLive)
    }

    @Test
    fun watchNextPlaysTheNextEpisodeOfARecording() {
        // Starts recording 102 with channel 5. WatchNext must move to recording 103, checked both
        // by stream URL and by job id.
        open { it.startRecording(it.recordingRepository.getRecording(102).blockingGet(), it.channel(5)) }
        compose.onNodeWithTag("WatchNext").performClick()
        waitUntil { vm.streamUrl.value?.endsWith("/media/recording/103.mp4") == true && playing }
        assertEquals(103, (vm.currentContent.value as StreamingContentTypeRecording).recording.jobId)
    }

    @Test
    fun refusedStreamStopsThePreviousAndShowsTheBackendsMessage() {
        open { it.startChannel(1) }
        // A refused recording stream must stop the running channel, leaving no media player. The
        // backend's refusal text must show both in the Compose error message and in a dialog.
        manager.startRecording(manager.recordingRepository.getRecording(105).blockingGet(), null)
        waitUntil { vm.playerError.value != null }
        assertNull(vm.mediaPlayer)
        val message = "The recording failed: no signal from the channel."
        compose.onNodeWithTag("PlayerErrorMessage").assertTextEquals(message)
        assertEquals(message, ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
    }

    @Test
    fun remoteDeviceTakesTheStreamAndCloseEndsIt() {
        val player = open { it.startChannel(1) }
        // The player instance is kept now because the final check is on its state after remote
        // mode has ended.
        val mediaPlayer = vm.mediaPlayer!!
        compose.onNodeWithTag("Streaming").performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitUntil { vm.isInRemoteMode.value == true }
        assertEquals("Living room box", vm.remoteConnectedDeviceName.value)
        compose.onNodeWithText("Connected to Living room box").assertIsDisplayed()
        // Close is checked without waiting. Remote mode must be off, the player activity finishing
        // and the kept media player STOPPED at once.
        compose.onNodeWithContentDescription("Close").performClick()
        assertEquals(false, vm.isInRemoteMode.value)
        assertTrue(player.isFinishing)
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mediaPlayer).state)
    }
}
