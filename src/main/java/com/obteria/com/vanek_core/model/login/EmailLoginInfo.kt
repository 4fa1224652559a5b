package com.obteria.com.vanek_core.model.login

import java.io.Serializable

/**
 * Login request body. The TV app names the fields as they are sent; the mobile app uses the
 * secondary constructor's names.
 */
data class EmailLoginInfo(
    val email: String,
    val password: String,
    val world_id: String,
    val name: String,
    val type: Int,
    val installation_id: String
) : Serializable {
    constructor(email: String, password: String, osId: Int, worldId: String, deviceData: String, deviceId: String) :
            this(email, password, worldId, deviceData, osId, deviceId)
}
