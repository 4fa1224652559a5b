package com.obteria.com.vanek_core.dependency_injection

import android.app.Application

/** Holds the application for the core's parts that are not built by Dagger. */
object DaggerWrapper {

    lateinit var application: Application
        private set

    fun initDaggerWrapper(app: Application) {
        application = app
    }
}
