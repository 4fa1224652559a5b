package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.MessageBoxModel
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/** Messages for the user that any part of the core can raise; the activity shows them. */
@Singleton
class UIManager @Inject constructor() {
    val messageBoxSubject: Subject<MessageBoxModel> = PublishSubject.create<MessageBoxModel>().toSerialized()
}
