/*
 * Device kinds a session can log in with; Rights defaults to MobileOtt.
 */
package com.obteria.com.vanek_core.model.rights

enum class DeviceType {
    MobileOtt,
    AndroidTv,
    Stb,
    Web
}
