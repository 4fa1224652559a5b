package com.obteria.tvfellow

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.DaggerWrapper
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.com.vanek_core.model.util.Localization
import com.obteria.com.vanek_core.utils.AppLifeCycleObserver
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.tvfellow.dependencyinjection.ApplicationComponent
import com.obteria.tvfellow.dependencyinjection.DaggerApplicationComponent
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import timber.log.Timber
import unnamed.DownloadClassProvider
import java.util.Locale
import javax.inject.Inject

class MobileApplication : MultiDexApplication() {

    @Inject
    lateinit var appLifeCycleObserver: AppLifeCycleObserver

    /**
     * A null active network counts as offline, so this returns false.
     */
    fun checkIfHasNetwork(): Boolean {
        val connectivityManager = instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    companion object {
        lateinit var appContext: Context
        // on below line we are creating
        // a variable for graph as
        // application component.
        @JvmStatic
        lateinit var graph: ApplicationComponent

        lateinit var instance: MobileApplication

        /**
         * This needs onCreate to have set instance first. An earlier call throws
         * UninitializedPropertyAccessException.
         */
        fun hasNetwork(): Boolean {
            return instance.checkIfHasNetwork()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The default localization follows the device language and is set before any other
        // initialization.
        val currentLanguage = Locale.getDefault().language
        Localization.setDefaultLocalization(applicationContext, Localization.AppLanguage.from(currentLanguage))

        SentryAndroid.init(this) { options: SentryAndroidOptions ->
            // Add a callback that will be used before the event is sent to Sentry.
            // With this callback, you can modify the event or, when returning null, also discard the event.
            options.isReportHistoricalAnrs = true
            options.isAttachAnrThreadDump = true
            // Only FATAL and ERROR events are sent. Returning null drops every lower level.
            options.beforeSend = SentryOptions.BeforeSendCallback { event: SentryEvent, _ ->
                when (event.level) {
                    SentryLevel.FATAL, SentryLevel.ERROR -> {} // good
                    else -> return@BeforeSendCallback null
                }
                Timber.e("Sentry: Event.Throwable = ${event.throwable}")
                return@BeforeSendCallback event
            }
        }
        DownloadClassProvider.init(this)



        // below two lines store the application context and instance
        appContext = applicationContext
        // These are assigned before core and Dagger setup, and any read of them before this point
        // throws.
        instance = this

        VanekCore.initialize(MobileBuildFlavor(appContext))
        DaggerWrapper.initDaggerWrapper(this)
//         on below line we are creating
//         our dagger componenet class and initializing it.
        val component: ApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this)).networkModule(NetworkModule(this)).build()

        graph = component
        // Injection must come before the observer registration below, which reads
        // appLifeCycleObserver.
        graph.inject(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifeCycleObserver)
    }

}
