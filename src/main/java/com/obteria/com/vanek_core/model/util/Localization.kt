package com.obteria.com.vanek_core.model.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * Holds the app's language and the application context that Label texts are read from.
 */
object Localization {

    internal const val APP_PACKAGE = "com.obteria.tvfellow"

    /**
     * The application context with the app language applied to its resources; null until
     * setDefaultLocalization has been called.
     */
    internal var context: Context? = null
        private set

    var language: AppLanguage = AppLanguage.EN
        private set

    enum class AppLanguage(val code: String) {
        EN("en"),
        DE("de"),
        FR("fr"),
        IT("it");

        companion object {
            /**
             * Unknown or empty language codes fall back to English.
             */
            fun from(languageCode: String): AppLanguage {
                return values().firstOrNull { it.code.equals(languageCode, ignoreCase = true) } ?: EN
            }
        }
    }

    fun setDefaultLocalization(context: Context, language: AppLanguage) {
        this.language = language
        val configuration = Configuration(context.applicationContext.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(language.code))
        this.context = context.applicationContext.createConfigurationContext(configuration)
    }

    /**
     * Looks the name up as a string resource of the app; a missing resource gives the name itself.
     */
    internal fun text(resources: Resources, packageName: String, name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        if (id == 0) {
            return name
        }
        return resources.getString(id)
    }
}
