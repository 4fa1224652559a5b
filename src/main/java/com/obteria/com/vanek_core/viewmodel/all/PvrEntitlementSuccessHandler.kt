/*
 * Passes the received stream object unchanged to the supplied success callback, adding no work of
 * its own.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.streaming.StreamObject

internal class PvrEntitlementSuccessHandler(
    private val onSuccess: (StreamObject) -> Unit
) : (StreamObject) -> Unit {

    override fun invoke(streamObject: StreamObject) {
        onSuccess.invoke(streamObject)
    }

}
