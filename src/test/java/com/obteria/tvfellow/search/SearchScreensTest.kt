/*
 * Drives the search screens end to end under Robolectric against a stub backend, one per test
 * instance, stopped after each test. Each test logs in, opens MainActivity, types into the search
 * field and moves through Compose result lanes, list fragments and detail fragments. Helpers wait
 * on the search view model's result and on the fragment in the main container, idling the main
 * looper and the Compose rule between steps, so that assertions run only after background work has
 * posted back.
 */
package com.obteria.tvfellow.search

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.Resource.Status
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.streaming.*
import com.obteria.com.vanek_core.model.util.*
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.*
import com.obteria.stubs.backend.BackendServer
import com.obteria.tvfellow.*
import com.obteria.tvfellow.TestSupport.waitUntil
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBinding
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.ui_extension.ContextAction
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import com.obteria.tvfellow.vod.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class SearchScreensTest {
    /**
     * An empty compose rule launches no activity; the Compose nodes it queries belong to the
     * MainActivity built in open().
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val backend = BackendServer.start(0)
    private lateinit var a: MainActivity

    @After fun stop() = backend.stop()
    /**
     * Logs in through the login screen before building MainActivity, so every test starts signed
     * in.
     */
    @Before fun open() {
        TestSupport.logIn(backend)
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun shown() = a.supportFragmentManager.findFragmentById(R.id.fragment_container)
    /**
     * Casts the current fragment, so it throws unless the search lane fragment is the one shown.
     */
    private fun vm() = (shown() as SearchContentLaneFragment).searchViewModel
    private fun edit() = a.findViewById<EditText>(R.id.edit_text_search)
    /**
     * Fetches activity-scoped view models through the activity's own factory, to read what the
     * detail screens publish there.
     */
    private inline fun <reified T : ViewModel> avm() = ViewModelProvider(a, a.viewModelFactory)[T::class.java]
    private fun back() = a.onBackPressedDispatcher.onBackPressed()

    /**
     * Captures the previous result and waits for a different object with SUCCESS, so a stale
     * success from an earlier query cannot end the wait; setting the text alone starts the search.
     */
    private fun search(text: String): SearchContentData {
        val before = vm().searchResult.value
        edit().setText(text)
        waitUntil { vm().searchResult.value.let { it !== before && it?.status == Status.SUCCESS } }
        compose.waitForIdle()
        return vm().searchResult.value!!.data!!
    }

    private inline fun <reified T> waitShown() {
        waitUntil { shown() is T }
        compose.waitForIdle()
    }

    private fun rows(): RecyclerView {
        val rv = shown()!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rv.childCount > 0 }
        return rv
    }

    /**
     * Waits for a pin dialog that is not old and already has its view, so a retry dialog is told
     * apart from the one still being dismissed.
     */
    private fun pinDialog(old: PinCodeServerDialog?): PinCodeServerDialog {
        waitUntil { a.supportFragmentManager.findFragmentByTag("pinDialog").let { it is PinCodeServerDialog && it !== old && it.view != null } }
        return a.supportFragmentManager.findFragmentByTag("pinDialog") as PinCodeServerDialog
    }

    private fun playing() = a.streamingManager.streamContentSubject.value

    /**
     * Submits the pin by clicking the child at index 3 of the dialog's root LinearLayout, which
     * ties this helper to that layout's child order.
     */
    private fun PinCodeServerDialog.enter(pin: String) {
        pinInput.setText(pin)
        (view as LinearLayout).getChildAt(3).performClick()
    }

    @Test
    fun searchHistoryDetailAndBack() {
        // The search field gets focus so that the soft-keyboard check after the first search has a
        // focused view.
        shadowOf(a).setCurrentFocus(edit())
        search("news")
        assertTrue(shadowOf(a.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        search("world report")
        listOf("Programs", "Replays", "Recordings").forEach { compose.onNodeWithTag("ShowAll_$it").assertExists() }

        // Clearing the text must drop the result and load the history, newest query first.
        edit().setText("")
        waitUntil { vm().searchResult.value == null && vm().searchHistoryResource.value?.status == Status.SUCCESS }
        assertEquals(listOf("world report", "news"), vm().searchHistoryResource.value!!.data)
        // Tapping a history entry puts it back into the field and reruns that search.
        compose.onNodeWithText("news").performClick()
        waitUntil { vm().searchResult.value?.status == Status.SUCCESS && edit().text.toString() == "news" }

        val d = search("world report")
        // The view model is kept before navigating away, because vm() works only while the lane
        // fragment is shown.
        val searchVm = vm()
        compose.onAllNodesWithText("World Report")[0].performClick()
        waitShown<ProgramDetailFragment>()
        // The program detail screen receives the tapped entry through the shared program view
        // model.
        assertEquals(d.programEntries[0].second, avm<SharedProgramViewModel>().sharedData.value!!.first)

        // Going back reruns the saved query, so the test waits for a new successful result and the
        // restored text.
        val before = searchVm.searchResult.value
        back()
        waitShown<SearchContentLaneFragment>()
        waitUntil { searchVm.searchResult.value.let { it !== before && it?.status == Status.SUCCESS } }
        assertEquals("world report", edit().text.toString())
    }

    @Test
    fun moviePinRetryAndSeries() {
        search("night hunter")
        compose.onNodeWithText("Night Hunter").performClick()
        // The first pin is refused and a new dialog replaces the first; the second pin opens the
        // movie with id 1002, and no pin dialog remains.
        val firstDialog = pinDialog(null)
        firstDialog.enter("1111")
        val secondDialog = pinDialog(firstDialog)
        // Waits until the first dialog is removed before typing into the second.
        waitUntil { !firstDialog.isAdded }
        secondDialog.enter("1234")
        waitShown<VodDetailFragment>()
        assertNull(a.supportFragmentManager.findFragmentByTag("pinDialog"))
        assertEquals(1002, avm<MovieDetailViewModel>().movie.value!!.id)

        back()
        waitShown<SearchContentLaneFragment>()
        search("city detectives")
        compose.onNodeWithText("City Detectives").performClick()
        // A series title opens the series detail screen with three episodes.
        waitShown<VodSeriesDetailFragment>()
        assertEquals(3, avm<MovieDetailViewModel>().movie.value!!.episodes!!.size)
    }

    @Test
    fun showAllSplitsNumbersAndLists() {
        val d = search("world report")
        val epgA = d.programEntries[0]
        val epgB = d.replayEntries[0]
        val rec = d.recordings[0]
        val ch = epgA.first
        // Both entries get searchOrder 5, so the list screen must renumber them.
        epgA.second!!.searchOrder = 5
        (rec.second!!.epg as Recording).searchOrder = 5
        // Feeds a hand-made result mixing a program, a recording and a replay with a pair holding
        // no entry and an entry with no epg; the unchecked cast lets the null second element
        // through.
        vm().searchResult.value = Resource.success(SearchContentData(
            listOf(epgA, rec, epgB, Pair(ch, null), Pair(ch, ProgramEntry("news24", null))) as List<Pair<ChannelData, ProgramEntry>>, emptyList(), emptyList(), emptyList()))
        compose.onNodeWithTag("ShowAll_Programs").performClick()
        waitShown<ProgramSearchListFragment>()

        // Show All splits the mixed list into EPG entries (program and replay) and recordings, and
        // renumbers searchOrder from 0 within each kind.
        val lane = avm<SearchListViewModel>().singleLaneData.value!!.data!!
        assertEquals(listOf(epgA.second, epgB.second), lane.epgs)
        assertEquals(listOf(0, 1), lane.epgs!!.map { it.searchOrder })
        assertEquals(listOf(rec.second!!.epg), lane.recordings)
        assertEquals(0, lane.recordings!![0].searchOrder)

        val rv = rows()
        assertEquals(5, rv.adapter!!.itemCount)
        fun binding(pos: Int) = DataBindingUtil.getBinding<ProgramEntryViewConstraintBinding>(rv.findViewHolderForAdapterPosition(pos)!!.itemView)!!
        assertEquals("World Report", binding(1).programOverviewTextName.text)
        // The program row hides its card view, while the recording row shows it with the recording
        // badge.
        assertEquals(View.GONE, binding(1).cardview.visibility)
        assertEquals(View.VISIBLE, binding(4).cardview.visibility)
        assertEquals(a.getLabel(Label.txt_pvr_label_recording), binding(4).pvrIndicatorTextView.text)
    }

    @Test
    fun programDetailActionsAndWatch() {
        val replay = search("world report").replayEntries[0]
        compose.onNodeWithTag("ShowAll_Replays").performClick()
        waitShown<ProgramSearchListFragment>()
        rows().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitShown<ProgramDetailFragment>()
        compose.onNodeWithText("Correspondents report on politics, business and culture.").assertExists()
        // The detail screen sets the window background to the color manager's window color.
        assertEquals(ColorManager.windowBackground(), (a.window.decorView.background as ColorDrawable).color)
        val visible = setOf("Watch", "WatchChannel", "Delete", "Details", "AddBookmark")
        // Every ContextAction outside the visible set must be absent, so a new enum value needs a
        // decision here about whether this screen shows it.
        ContextAction.values().forEach {
            if (it.name in visible) compose.onNodeWithTag(it.name).assertExists() else compose.onNodeWithTag(it.name).assertDoesNotExist()
        }
        compose.onNodeWithTag("ChannelNoPermissions").assertDoesNotExist()
        // Adding a bookmark swaps the action for RemoveBookmark.
        compose.onNodeWithTag("AddBookmark").performClick()
        compose.onNodeWithTag("RemoveBookmark").assertExists()

        compose.onNodeWithTag("Watch").performClick()
        waitUntil { playing() is StreamingContentTypeTv }
        assertEquals(replay.second!!.epg!!.id, (playing() as StreamingContentTypeTv).epg.id)
        // Drains the recorded intents until one targets the PiP player activity; generateSequence
        // stops at the first null, which fails the check if none matched.
        assertTrue(generateSequence { shadowOf(a).nextStartedActivity }.any { it.component?.className == PlayerActivityKotlinPiPTest::class.java.name })
    }

    @Test
    fun recordingDetailFailureAndWatch() {
        search("cartoon")
        // The last "Cartoon Hour" match is tapped, and it must open the recording detail screen.
        compose.onAllNodesWithText("Cartoon Hour").onLast().performClick()
        waitShown<RecordingDetailFragment>()
        compose.onNodeWithText("The recording failed: no signal from the channel.").assertExists()
        // The failure text replaces the watch action, and the description appears twice on this
        // screen.
        compose.onAllNodesWithText("Animated stories for the youngest viewers.").assertCountEquals(2)
        compose.onNodeWithTag("Watch").assertDoesNotExist()

        back()
        waitShown<SearchContentLaneFragment>()
        search("world report")
        compose.onAllNodesWithText("World Report").onLast().performClick()
        waitShown<RecordingDetailFragment>()
        compose.onNodeWithTag("Watch").performClick()
        waitUntil { playing() is StreamingContentTypeRecording }
        // Watching the recording streams job 101 from the stub backend's data.
        assertEquals(101, (playing() as StreamingContentTypeRecording).recording.jobId)
    }
}
