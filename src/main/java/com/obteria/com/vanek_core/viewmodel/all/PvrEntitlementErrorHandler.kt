/*
 * Ignores the Throwable and only runs the supplied error callback.
 */
package com.obteria.com.vanek_core.viewmodel.all

internal class PvrEntitlementErrorHandler(
    private val onError: () -> Unit
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        onError.invoke()
    }

}
