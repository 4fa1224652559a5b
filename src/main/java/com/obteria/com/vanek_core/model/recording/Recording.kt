package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.util.Date

/**
 * A recording job: the recorded EPG entry plus the state of its recording.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Recording : ProgramEntry.Epg() {
    var jobId: Int = 0
    var subname: String? = null
    var recordingState: ProgramEntry.Epg.RecordingState? = null
    var recordingErrorText: String? = null
    var isSeriesRecordingActive: Boolean = false
    var paused: Date? = null

    @JsonIgnore
    var searchOrder: Int = 0
}
