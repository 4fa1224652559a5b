package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** The provider's look (open before the login) and the contract's data. */
interface ProviderService {

    @GET("v2/provider/params")
    fun getProviderParams(): Single<ProviderParams>

    /** The colours of the app with that header id, or the provider's default ones. */
    @GET("v2/provider/colors")
    fun getProviderColors(
        @Query("appHeaderId") appHeaderId: String?
    ): Single<ProviderColors>

    @GET("v2/provider/extended-colors")
    fun getExtendedColors(): Single<ExtendedColors>

    @GET("v2/contract/infos")
    fun getContractInfos(): Single<ContractInfos>
}
