/*
 * Checks the rules behind search results: which context actions ContextActionVisibility reports
 * for live and replay programs, recordings and movies; how ProgramEntryView compares, hashes and
 * filters rows; and how a bound program row is dimmed, badged and given a channel logo. Program
 * times are in minutes relative to the current clock. The visible actions are collected by
 * reflection into one sorted, space-separated string, so each case is a single string comparison.
 */
package com.obteria.tvfellow.search

import android.view.LayoutInflater
import android.view.View.VISIBLE
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.RecordingState as S
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg.RecordingType
import com.obteria.com.vanek_core.model.recording.*
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.*
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.tvfellow.*
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBinding
import com.obteria.tvfellow.programoverview.ProgramEntryView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

@RunWith(AndroidJUnit4::class)
class SearchRulesTest {
    private val ctx = TestSupport.app()
    /**
     * Minutes from now, so at(-10) is ten minutes ago and at(20) twenty minutes ahead.
     */
    private fun at(m: Long) = Date(System.currentTimeMillis() + m * 60_000)
    /**
     * Channel with replay, restart and recording allowed and a timeshift duration set; cases
     * derive narrower channels with copy, switching off one right at a time.
     */
    private val full = ChannelData(1, "news24", "News 24", timeshiftDuration = 3600, replayAllowed = true, restartAllowed = true, recordingAllowed = true)

    /**
     * The id is built from the start offset, so from = -10 gives "e-10". The builder b runs last,
     * so it can override any of these fields, as entryEqualsHashFilter does with startDate.
     */
    private fun <T : ProgramEntry.Epg> T.set(from: Long, to: Long, b: T.() -> Unit = {}) = apply { id = "e$from"; name = "P"; startDate = at(from); endDate = at(to); b() }
    private fun epg(from: Long, to: Long, b: ProgramEntry.Epg.() -> Unit = {}) = ProgramEntry.Epg().set(from, to, b)
    /**
     * Every recording runs from 60 minutes ago to 1 minute ago, so it has already ended; only its
     * state and the extra setup vary.
     */
    private fun rec(state: S, b: Recording.() -> Unit = {}) = Recording().set(-60, -1) { recordingState = state; b() }

    /**
     * Invokes each declared method whose name ends in Visibility with no arguments and keeps those
     * returning VISIBLE. It strips the Button or Text suffix, then sorts and joins the names; for
     * example, watchButtonVisibility returning VISIBLE adds "watch".
     */
    private fun ContextActionVisibility.on() = javaClass.declaredMethods.filter { it.name.endsWith("Visibility") && it.invoke(this) == VISIBLE }
        .map { it.name.replace(Regex("(Button|Text)Visibility"), "") }.sorted().joinToString(" ")

    /**
     * Live or replay case on a mobile OTT device with no recording series; bm = null leaves the
     * bookmark state unset, and details = false drops the details action.
     */
    private fun live(e: ProgramEntry.Epg?, ch: ChannelData? = full, bm: Boolean? = null, details: Boolean = true) =
        ContextActionVisibility(e, null, ch, DeviceType.MobileOtt, showDetails = details, isBookmarked = bm, context = ctx).on()

    @Test
    fun liveAndReplayActions() {
        // A running program (started 10 minutes ago, ending in 20) with a series name on the full
        // channel offers single and series recording, watch, and addBookmark because bm is false.
        assertEquals("addBookmark details record recordingSeries watch watchChannel", live(epg(-10, 20) { series = "S" }, bm = false))
        // A program that has not started yet, on a channel without recording rights, offers
        // neither watch nor record; because it is bookmarked it shows removeBookmark.
        assertEquals("details removeBookmark watchChannel", live(epg(10, 40), full.copy(recordingAllowed = false), bm = true))
        assertEquals("details record watch watchChannel", live(epg(-10, 20), full.copy(replayAllowed = false)))
        // A program that ended 10 minutes ago stays watchable with restart off, but not with
        // replay off (next case).
        assertEquals("details watch watchChannel", live(epg(-40, -10), full.copy(restartAllowed = false)))
        assertEquals("details watchChannel", live(epg(-40, -10), full.copy(replayAllowed = false)))
        // A program that ended 100 minutes ago offers no watch even on the full channel, unlike
        // one that ended 10 minutes ago.
        assertEquals("details watchChannel", live(epg(-200, -100)))
        // Turning off replay on the entry itself, together with restart off on the channel, leaves
        // a running program recordable but not watchable.
        assertEquals("details record watchChannel", live(epg(-10, 20) { replayAllowed = false }, full.copy(restartAllowed = false)))
        // A series recording offers delete; deleteSeriesJob appears only while its series schedule
        // is active.
        assertEquals("delete deleteSeriesJob details watch watchChannel", live(epg(-40, -10) { recordingType = RecordingType.Series; isActiveSeriesSchedule = true }))
        assertEquals("delete details watch watchChannel", live(epg(-40, -10) { recordingType = RecordingType.Series }))
        // Any watched seconds add resume.
        assertEquals("details resume watch watchChannel", live(epg(-40, -10) { watchedSeconds = 5 }))
        // Without live rights watchChannel disappears, while watch stays.
        assertEquals("details record watch", live(epg(-10, 20), full.copy(liveAllowed = false)))
        // A channel limited to set-top boxes, seen from a mobile OTT device, shows only
        // channelNoPermissions.
        assertEquals("channelNoPermissions", live(epg(-10, 20), full.copy(devices = listOf(DeviceType.Stb)), details = false))
    }

    /**
     * Recording case; job and series switch on the actions for deleting the series recording job
     * and the series recording.
     */
    private fun pvr(r: Recording, ch: ChannelData? = full, s: RecordingSeries? = null, job: Boolean? = null, series: Boolean = false) =
        ContextActionVisibility(r, s, ch, DeviceType.MobileOtt, showDeleteSeriesRecordingJob = job, showDeleteSeriesRecording = series, context = ctx).on()

    @Test
    fun recordingActions() {
        // A finished recording paused 15 s before its end offers resume, but one paused 10.999 s
        // before does not, so the cut-off lies between those two gaps.
        assertEquals("delete details resume watch", pvr(rec(S.Done) { paused = Date(endDate.time - 15_000) }))
        assertEquals("delete details watch", pvr(rec(S.Done) { paused = Date(endDate.time - 10_999) }))
        // A recording still in progress offers watch even with no channel.
        assertEquals("delete details watch", pvr(rec(S.Recording), null))
        // A failed recording offers neither watch nor resume, even when paused.
        assertEquals("delete details", pvr(rec(S.Error) { paused = Date(endDate.time - 15_000) }))
        // A channel limited to web devices removes watch.
        assertEquals("delete details", pvr(rec(S.Done), full.copy(devices = listOf(DeviceType.Web))))
        // A series with a continueAt entry brings back resume, even for a failed recording.
        assertEquals("delete details resume", pvr(rec(S.Error), s = RecordingSeries(1, continueAt = listOf(103))))
        assertEquals("delete deleteSeriesJob deleteSeriesRecording details watch", pvr(rec(S.Done), job = true, series = true))
    }

    /**
     * VOD case; loading and streaming describe the download and playback state, and details adds
     * the details action.
     */
    private fun vod(m: Movie, loading: Boolean = false, streaming: Boolean = false, details: Boolean = false) =
        ContextActionVisibility(m, showDetails = details, isDownloadInProgress = loading, isCurrentlyStreaming = streaming).on()

    @Test
    fun vodActions() {
        // Base movie: owned, unlocked, not a series, with a trailer, 30 watched seconds and no
        // completed download.
        val m = Movie(1, anyProductOwned = true, parentalControlLocked = false, isSeries = false,
            trailer = Movie.Trailer(true), watchedSeconds = 30, hasCompletedDownload = false)
        assertEquals("removeBookmark resume startDownload watch watchTrailer", vod(m.copy(bookmarked = true)))
        // Not downloadable and currently streaming: startDownload is gone, and details appears
        // because details is true.
        assertEquals("addBookmark details resume watch watchTrailer", vod(m.copy(bookmarked = false, anyProductDownloadable = false), streaming = true, details = true))
        // While a download is in progress, watch and resume disappear; abortDownload and
        // channelNoPermissions appear instead.
        assertEquals("abortDownload channelNoPermissions watchTrailer", vod(m, loading = true))
        assertEquals("deleteDownload resume watch watchTrailer", vod(m.copy(hasCompletedDownload = true)))
        // With the lock state unknown, no trailer, nothing watched and no download rights, only
        // channelNoPermissions and deleteDownload remain, the latter even though
        // hasCompletedDownload is null.
        assertEquals("channelNoPermissions deleteDownload", vod(m.copy(parentalControlLocked = null, trailer = null, watchedSeconds = 0, anyProductDownloadable = false, hasCompletedDownload = null)))
        // A parental lock leaves only resume.
        assertEquals("resume", vod(m.copy(parentalControlLocked = true)))
        // A series offers no watch or download actions, only resume and the trailer.
        assertEquals("resume watchTrailer", vod(m.copy(isSeries = true)))
    }

    @Test
    fun entryEqualsHashFilter() {
        val e = epg(0, 30)
        // Builds a row for the given channel and entry; the entry's first constructor argument
        // does not take part in equality, since the twin built with "x" is equal.
        fun v(ch: ChannelData? = full, p: ProgramEntry? = ProgramEntry("news24", e)) = ProgramEntryView(p, ch, null)
        // startDate is copied from e because two at(0) calls a few milliseconds apart would
        // differ.
        val twin = v(p = ProgramEntry("x", epg(0, 30) { startDate = e.startDate }))
        assertEquals(v(), twin)
        assertEquals(v().hashCode(), twin.hashCode())
        // Equality depends on the channel id, the entry name and the start time.
        assertNotEquals(v(), v(full.copy(id = 2)))
        assertNotEquals(v(), v(p = ProgramEntry("news24", epg(0, 30) { name = "Q"; startDate = e.startDate })))
        assertNotEquals(v(), v(p = ProgramEntry("news24", epg(1, 30))))
        val noStart = v(p = ProgramEntry("news24", epg(0, 30) { startDate = null }))
        // An entry without a start date is not equal even to itself.
        assertFalse(noStart == noStart)
        // A row whose entry has no epg hashes to 0, while a row with no entry hashes like the
        // string "news24".
        assertEquals(0, v(p = ProgramEntry("news24", null)).hashCode())
        assertEquals("news24".hashCode(), v(p = null).hashCode())
        // The filter matches "NEWS" regardless of case, but rejects an unrelated word, empty and
        // null queries, and a bare id on a channel built from its id alone.
        assertTrue(v().filter("NEWS"))
        assertFalse(v().filter("sport") || v().filter("") || v().filter(null) || v(ChannelData(3)).filter("3"))
    }

    @Test
    fun rowDimmingBadgeAndLogo() {
        // Inflates the real row layout, binds the item through a one-item ListAdapter and returns
        // the data binding attached to the view.
        fun bind(e: ProgramEntry.Epg, ch: ChannelData): ProgramEntryViewConstraintBinding {
            val item = ProgramEntryView(ProgramEntry("news24", e), ch, null, false, false)
            val ad = ListAdapter<IFlexible<*>>(listOf(item), null) as FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
            val view = LayoutInflater.from(ctx).inflate(R.layout.program_entry_view_constraint, FrameLayout(ctx), false)
            item.bindViewHolder(ad, item.createViewHolder(view, ad), 0, mutableListOf())
            return DataBindingUtil.getBinding(view)!!
        }
        // A program that ended 65 minutes ago is drawn at half opacity, while one that ended 55
        // minutes ago stays opaque, so the dimming cut-off lies between those two ages.
        val old = bind(epg(-120, -65) { recordingType = RecordingType.Series }, full)
        assertEquals(0.5f, old.root.alpha)
        assertEquals(ctx.getLabel(Label.txt_pvr_label_series_recording), old.pvrIndicatorTextView.text)
        val recent = bind(epg(-120, -55) { recordingType = RecordingType.Single }, full.copy(logo = "l.png"))
        assertEquals(1.0f, recent.root.alpha)
        assertEquals(ctx.getLabel(Label.txt_pvr_label_recording), recent.pvrIndicatorTextView.text)
        // A channel logo gets width=200 appended; a channel without a logo leaves logosrc null or
        // empty.
        assertTrue(recent.channelTextOrLogo.logosrc!!.endsWith("l.png?width=200"))
        assertEquals("", old.channelTextOrLogo.logosrc ?: "")
    }
}
