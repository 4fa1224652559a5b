/*
 * Wraps a loaded value with a SUCCESS, ERROR or LOADING state for Android data binding. Only
 * changes to status and throwable notify bound views. The companion factories build each state.
 * The error factories turn an HttpException body into a ServiceError and choose a message. The
 * companion's shared context must be set through setContext before a localized message can replace
 * a non-HTTP throwable's own text.
 */
package com.obteria.com.vanek_core.model

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.BR
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.HttpException

/**
 * A generic class that contains data and status about loading this data.
 */
open class Resource<T>(status: Status, data: T?, var msg: String?, throwable: Throwable?, var serviceError: ServiceError?) : BaseObservable() {
    @Bindable
    var status: Status = status
        set(value) {
            field = value
            notifyPropertyChanged(BR.status)
        }
    /**
     * Unlike status and throwable, reassigning data (or msg) sends no binding notification.
     */
    var data: T? = data

    @Bindable
    var throwable: Throwable? = throwable
        set(value) {
            field = value
            notifyPropertyChanged(BR.throwable)
        }


    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        /**
         * A single context is shared by every Resource. It is only read when an error has no HTTP
         * response.
         */
        private var context: Context? = null


        fun setContext(con: Context) {
            context = con
        }

        /**
         * The parsed content type must equal this value exactly. A header carrying extra
         * parameters compares unequal, and the body is then not parsed.
         */
        private val JSON = "application/json".toMediaTypeOrNull()
        fun <T> success(data: T): Resource<T> {
            return Resource(
                Status.SUCCESS,
                data,
                null,
                null,
                null
            )
        }

        fun <T> error(throwable: Throwable?): Resource<T> {
            // Only an HttpException carries a response, so I/O and other failures leave response,
            // body and serviceError null.
            val e = if (throwable is HttpException) throwable else null
            val response = e?.response()
            // Reading string() consumes the error body, so it is read once here and reused below.
            val s = response?.errorBody()?.string()?:""
            var error:ServiceError? =  null
            if (s.isNotEmpty()){
                val contentType = response?.errorBody()?.contentType()
                error = if (contentType == JSON){
                    try {
                        jacksonObjectMapper().readValue(s, ServiceError::class.java)
                    }catch (t:Throwable){
                        // Unparsable JSON keeps the HTTP code for both status and code and strips
                        // quotes. For example, a 403 with the body "Bad pin" (in quotes) becomes
                        // ServiceError(403, 403, null, Bad pin, null).
                        ServiceError(response?.code()?:400,
                            response?.code()?:400,
                            null,
                            s.replace("\"",""), null)
                    }
                } else {
                    null
                }

            }

            // An HTTP failure, or a missing context, keeps the throwable's message. A non-HTTP
            // failure with a context set uses the server-error label instead.
            val message:String? = if (response != null || context ==null) {
                throwable?.message

            } else {
                context?.let { getLabel(it,Label.txt_streaming_error_server) }

            }




            return Resource(
                Status.ERROR,
                null,
                message,
                throwable,
                error
            )
        }

        /**
         * Behaves like the overload above but keeps the caller-supplied data next to the error.
         */
        fun <T> error(throwable: Throwable?, data: T?): Resource<T> {
            val e = if (throwable is HttpException) throwable else null
            val response = e?.response()
            val s = response?.errorBody()?.string()?:""
            var error: ServiceError? =  null
            if (s.isNotEmpty()){
                val contentType = response?.errorBody()?.contentType()
                error = if (contentType == JSON){
                    try {
                        jacksonObjectMapper().readValue(s, ServiceError::class.java)
                    }catch (t:Throwable){
                        // As in the other overload, unparsable JSON keeps the HTTP code and the raw body.
                        ServiceError(response?.code()?:400, response?.code()?:400, null, s.replace("\"",""), null)
                    }
                } else {
                    null
                }
            }

            val message:String? = if (response != null || context == null) {
                throwable?.message
            } else {
                context?.let { getLabel(it,Label.txt_streaming_error_server) }
            }

            return Resource(
                Status.ERROR,
                data,
                message,
                throwable,
                error
            )
        }

        fun <T> loading(): Resource<T> {
            return Resource(
                Status.LOADING,
                null,
                null,
                null,
                null
            )
        }
    }
}
