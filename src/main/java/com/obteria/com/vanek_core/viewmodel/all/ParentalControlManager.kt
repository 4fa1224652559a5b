package com.obteria.com.vanek_core.viewmodel.all

import javax.inject.Inject
import javax.inject.Singleton

/** Parental control: the kinds of PIN that content can need. */
@Singleton
class ParentalControlManager @Inject constructor() {

    /** Which PIN the backend wants: the parental (FSK) PIN or the adult PIN. */
    enum class PinDialogType { Parental, Adult, Change }
}
