/*
 * Exercises the streaming manager directly against the backend. Each test subscribes to
 * requestedStreamContent and counts what it emits, because a refused or ignored start must emit
 * nothing. The PIN fragment and the error dialogs that the main activity shows are driven through
 * their views.
 */
package com.obteria.tvfellow.streaming

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.all.ChannelListHandler
import com.obteria.tvfellow.TestSupport.waitUntil
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class StreamingManagerTest : Fixture() {
    @Test
    fun startChannelByNumberOrFirstAndRefusedOnMobile() {
        openMain()
        // Subscribed before any start so that every request is counted.
        val started = manager.requestedStreamContent.test()
        manager.startChannel(5)
        assertEquals(5, started.await(1).tv.channel.id)
        // Of the calls with 99 and -1, only one may emit: the second value must be channel 1, and
        // the count must still be 2 after channel 7.
        manager.startChannel(99)
        manager.startChannel(-1)
        assertEquals(1, started.await(2).tv.channel.id)
        // Channel 7 must be refused with a dialog and no requested content.
        manager.startChannel(7)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals("This program is not available within the time frame.", message.text)
        assertEquals(2, started.valueCount())
    }

    @Test
    fun channelListHandlerGoesByPositionWhenNoChannelHasANumber() {
        openMain()
        val started = manager.requestedStreamContent.test()
        // Neither channel has a number. Of the three calls, the only emission must be id 5, the
        // second entry, so the requested 2 counts positions from one. Position 3 in a list of two,
        // and -1 on an empty list, must start nothing.
        val list = ChannelData.ChannelList(listOf(ChannelData(id = 2, systemName = "sport1"), ChannelData(id = 5, systemName = "docu")))
        ChannelListHandler(3, manager).invoke(list, null)
        ChannelListHandler(2, manager).invoke(list, null)
        ChannelListHandler(-1, manager).invoke(ChannelData.ChannelList(emptyList()), null)
        assertEquals(5, started.await(1).tv.channel.id)
        // Runs pending main-thread work so that a late emission would show before the count is
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(1, started.valueCount())
    }

    @Test
    fun startProgramAndItsInstantRestart() {
        openMain()
        val started = manager.requestedStreamContent.test()
        val channel = manager.channelDataRepository.fetchTvChannels().blockingGet().tvChannels.first { it.id == 5 }
        // The program on channel 5 now and the one after it are the expected epg and nextEpg of
        // both starts.
        val now = manager.programRepository.getProgramNow(5).blockingGet()
        val next = manager.programRepository.getNextProgram(5, now.id).blockingGet()
        manager.startProgram(channel, now)
        val live = started.await(1).tv
        manager.startProgram(channel, now, instantRestart = true)
        val restart = started.await(2).tv
        assertEquals(listOf(now.id, now.id), listOf(live.epg.id, restart.epg.id))
        assertEquals(listOf(next.id, next.id), listOf(live.nextEpg?.id, restart.nextEpg?.id))
        // Only the start with instantRestart must be marked as a restart.
        assertEquals(listOf(false, true), listOf(live.isRestartLive, restart.isRestartLive))
    }

    @Test
    fun pinDialogUnlocksAdultChannelAndRatedRecording() {
        openMain()
        manager.startChannel(6)
        val adult = pinDialog()
        // A wrong adult PIN must keep the dialog attached and show the error text; the right one
        // must start channel 6 and remove the dialog.
        enterPin(adult, "1111")
        waitUntil { (adult.child(2) as TextView).text == "The adult PIN is wrong." }
        assertTrue(adult.isAdded)
        enterPin(adult, "0000")
        waitUntil { vm.streamUrl.value?.endsWith("/media/tv/6.mp4") == true }
        waitUntil { !adult.isAdded }

        // Recording 104 asks for a PIN as well; this test enters 1234.
        manager.startRecording(manager.recordingRepository.getRecording(104).blockingGet(), null)
        enterPin(pinDialog(), "1234")
        waitUntil { vm.streamUrl.value?.endsWith("/media/recording/104.mp4") == true }
    }

    @Test
    fun failedPlaybackDialogRetries() {
        // The first player gets no media, so playback fails and a dialog appears. playable is
        // restored before the positive button is clicked, so the retry finds media and plays.
        playable = false
        openMain()
        manager.startChannel(1)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        playable = true
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { vm.mediaPlayer?.isPlaying == true }
    }

    private fun pinDialog(): PinCodeServerDialog {
        var dialog: PinCodeServerDialog? = null
        // Polls until the fragment tagged pinDialog is attached and has a view, because pinInput
        // is read from that view.
        waitUntil {
            dialog = main.supportFragmentManager.findFragmentByTag("pinDialog") as? PinCodeServerDialog
            dialog?.isAdded == true && dialog?.view != null
        }
        return dialog!!
    }

    /**
     * Children are taken by index in the parent of pinInput: 2 holds the error text and 3 the
     * control clicked to submit, so reordering that layout breaks these tests.
     */
    private fun PinCodeServerDialog.child(index: Int) = (pinInput.parent as ViewGroup).getChildAt(index)

    private fun enterPin(dialog: PinCodeServerDialog, pin: String) {
        dialog.pinInput.setText(pin)
        dialog.child(3).performClick()
    }
}
