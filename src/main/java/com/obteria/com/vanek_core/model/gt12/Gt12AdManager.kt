package com.obteria.com.vanek_core.model.gt12

import javax.inject.Inject
import javax.inject.Singleton

/** Stand-in for the ad service: the app runs without ads, so it serves none. */
@Singleton
class Gt12AdManager @Inject constructor()
