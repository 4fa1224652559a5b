package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.rights.Rights
import io.reactivex.Single
import retrofit2.http.GET

interface RightsService {

    /** The contract's rights on the device this session logged in with. */
    @GET("v2/rights")
    fun getRights(): Single<Rights>
}
