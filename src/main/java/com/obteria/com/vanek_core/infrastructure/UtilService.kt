package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import io.reactivex.Single
import java.io.Serializable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface UtilService {

    /** The backend compares the version with its minimum and recommended app versions. */
    @GET("v2/util/version")
    fun checkVersion(
        @Query("version") version: String
    ): Single<VersionCheck>

    /** The language the backend uses for this user's texts. */
    @PUT("v2/user/language")
    fun setAppLanguage(
        @Query("language") language: String
    ): Single<Response<Void>>

    enum class ECheckVersionStatus { NoUpdateRequired, UpdateSuggested, UpdateRequired, Unknown }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class VersionCheck(
        val status: ECheckVersionStatus = ECheckVersionStatus.Unknown,
        val minimumVersion: String? = null,
        val recommendedVersion: String? = null
    ) : Serializable
}
