package com.obteria.com.vanek_core.model.gt12

/** An overlay ad shown over the running stream (ads are a stand-in: none is ever served). */
class NonLinearAd(val url: String? = null)
