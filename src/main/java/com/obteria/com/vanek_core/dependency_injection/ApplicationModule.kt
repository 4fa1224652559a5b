/*
 * A Dagger module that gives out one Application both as Application and as Context, plus one
 * shared background-state subject, each built once.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Singleton

/**
 * The component's builder must be handed an instance, since app comes through the constructor.
 */
@Module
class ApplicationModule(private val app: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Application = app

    @Provides
    @Singleton
    fun provideContext(): Context = app

    /** True while the app is in the background (AppLifeCycleObserver feeds it). */
    @Provides
    @Singleton
    fun provideAppLifeCycleSubject(): BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
}
