/*
 * Stores the next stream's program on the TV content, then hands the stream object to the supplied
 * callback.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

internal class NextStreamSuccessHandler(
    private val tvContent: StreamingContentTypeTv,
    private val onSuccess: (StreamObject) -> Unit
) : (StreamObject) -> Unit {

    override fun invoke(streamObject: StreamObject) {
        // Set first, so the callback already sees the updated nextProgram.
        tvContent.nextProgram = streamObject.program
        onSuccess.invoke(streamObject)
    }
}
