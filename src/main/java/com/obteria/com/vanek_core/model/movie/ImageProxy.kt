package com.obteria.com.vanek_core.model.movie

import java.io.Serializable

/** An image to show: its type (empty for a plain picture) and its name or URL. */
data class ImageProxy(val type: String, val name: String) : Serializable
