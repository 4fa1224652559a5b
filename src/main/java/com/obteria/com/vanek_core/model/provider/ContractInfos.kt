package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** The logged-in contract: its id, holder and booked products. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ContractInfos(
    val contractId: String? = null,
    val customerName: String? = null,
    val email: String? = null,
    val products: List<String>? = null
) : Serializable
