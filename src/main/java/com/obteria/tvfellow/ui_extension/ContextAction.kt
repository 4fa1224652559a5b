package com.obteria.tvfellow.ui_extension

/**
 * The actions the detail screens offer as buttons.
 */
enum class ContextAction {
    Watch,
    WatchChannel,
    Resume,
    Record,
    RecordSeries,
    Delete,
    DeleteSeriesJob,
    Details,
    AddBookmark,
    RemoveBookmark,
    WatchTrailer,
    StartDownload,
    DeleteDownload,
    AbortDownload,
    DeleteSeriesRecording,
    RemoveFromMultiRoom
}

/**
 * Receives the action of a clicked detail button.
 */
interface ContextActionClickListener {
    fun onContextActionClicked(action: ContextAction)
}
