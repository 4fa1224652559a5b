package com.obteria.com.vanek_core.viewmodel.all

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/** Asks the user for a PIN when content needs one. */
@Singleton
class ParentalControlManager @Inject constructor() {

    /** Which PIN the backend wants: the parental (FSK) PIN or the adult PIN. */
    enum class PinDialogType { Parental, Adult, Change }

    /** A request to show the PIN dialog of the given type. */
    val pinRequestSubject: Subject<PinDialogType> = PublishSubject.create<PinDialogType>().toSerialized()
}
