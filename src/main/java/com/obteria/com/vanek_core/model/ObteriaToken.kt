package com.obteria.com.vanek_core.model

import java.io.Serializable

/** A login token, as a QR code carries it. */
data class ObteriaToken(val token: String) : Serializable
