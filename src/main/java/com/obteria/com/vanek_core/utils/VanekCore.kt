package com.obteria.com.vanek_core.utils

/** Holds the flavor of the running app for the core. */
class VanekCore private constructor(val buildFlavor: BuildFlavor?) {
    companion object {
        var default: VanekCore? = null
            private set

        fun initialize(buildFlavor: BuildFlavor) {
            default = VanekCore(buildFlavor)
        }
    }
}
