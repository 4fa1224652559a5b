/*
 * Logs an SD fallback call's result: any response, even a non-2xx one, gives a fixed message;
 * errors log the Throwable.
 */
package com.obteria.com.vanek_core.viewmodel.all

import retrofit2.Response
import timber.log.Timber

internal object SdFallbackResultHandler : (Response<Void>?, Throwable?) -> Unit {

    override fun invoke(response: Response<Void>?, e: Throwable?) {
        response?.apply { Timber.e("Set SD Fallback to YES")  }
        e?.apply { Timber.e(this) }
    }

}
