package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Both logins answer the credentials that authenticate every later call (HTTP 401 with a
 * ServiceError when the login is refused).
 */
interface UserService {

    @POST("v2/user/login")
    fun login(@Body emailLoginInfo: EmailLoginInfo): Single<UserCredentials>

    @POST("v2/user/login/token")
    fun login(@Body token: ObteriaToken): Single<UserCredentials>

    /** Ends the session of the credentials sent with it. */
    @POST("v2/user/logout")
    fun logout(): Single<String>

    @POST("v2/user/device-infos")
    fun sendDeviceInfos(@Body deviceInfo: DeviceInfo): Single<String>
}
