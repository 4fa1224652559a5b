package com.obteria.com.vanek_core.utils

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stand-in for a set-top box that plays what the app sends it (a device): it keeps the URL it
 * was told to play, so the app's remote mode runs without one.
 */
@Singleton
class StbPlayer @Inject constructor() {
    var playingUrl: String? = null
        private set

    fun play(url: String?) {
        playingUrl = url
    }

    fun stop() {
        playingUrl = null
    }
}
