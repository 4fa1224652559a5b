package com.obteria.tvfellow.utils

/**
 * Kind of image a composable loads, which decides the base URL of a relative image name.
 */
enum class ImageCache {
    EPG,
    LOGO
}
