/*
 * Ignores the Throwable and runs the supplied callback on any failure.
 */
package com.obteria.com.vanek_core.viewmodel.all

internal class NextStreamErrorHandler(
    private val onError: () -> Unit
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        onError.invoke()
    }

}
