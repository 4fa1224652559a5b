package com.obteria.com.vanek_core.model.program

import android.content.Context
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One EPG entry of a channel, named by the channel's system name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ProgramEntry(
    var channel: String? = null,
    var epg: Epg? = null
) : Serializable {

    @JsonIgnore
    var searchOrder: Int = 0

    @JsonIgnoreProperties(ignoreUnknown = true)
    open class Epg : Serializable {
        var id: String = ""
        var channelId: Int = 0
        var name: String? = null
        var startDate: Date? = null
        var endDate: Date = Date(0)
        var image: String? = null
        var details: Details? = null
        var extraSeriesSubtitleInfo: String? = null
        var shortDescription: String? = null
        var genre: String? = null
        var year: Int? = null
        var bookmarked: Boolean = false
        var recordingType: RecordingType? = RecordingType.None
        var series: String? = null
        var isActiveSeriesSchedule: Boolean? = null
        var watchedSeconds: Int = 0
        /** The program's own rights: false blocks replay or recording whatever the channel allows. */
        var replayAllowed: Boolean = true
        var recordingAllowed: Boolean = true

        /** Genre, year and the time span, e.g. "Drama · 2021 · 20:15 - 21:45". */
        fun getExtraInfo(context: Context): String? {
            val time = SimpleDateFormat("HH:mm", Locale.getDefault())
            val span = startDate?.let { time.format(it) + " - " + time.format(endDate) }
            return listOfNotNull(genre, year?.toString(), span).joinToString(" · ").ifEmpty { null }
        }

        enum class RecordingType { None, Single, Series }

        enum class RecordingState { Scheduled, Recording, Done, Error }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Details(
        val imageList: List<String>? = null,
        val description: String? = null,
        /** Role name to the people in that role, e.g. "Director" to ["A. Smith"]. */
        val persons: Map<String, List<String>>? = null
    ) : Serializable {
        @get:JsonIgnore
        val personsByCategory: List<Pair<String, List<String>>>?
            get() = persons?.map { Pair(it.key, it.value) }
    }
}
