package com.obteria.com.vanek_core.model.util

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.Fragment

/**
 * Keys of the translated texts. Each entry is the name of a string resource of the app, so
 * values-<language>/strings.xml holds the translations.
 */
enum class Label {
    txt_login_email,
    txt_login_password,
    txt_login_domain,
    txt_save_question,
    txt_login_button_connect,
    txt_or,
    txt_login_with_qrcode_caption,
    txt_enter_search_phrase,
    txt_menu_search,
    txt_pvr_recording_failed,
    txt_program_description_caption,
    txt_program_contributors_caption,
    txt_pvr_label_recording,
    txt_pvr_label_series_recording,
    txt_program_no_data,
    txt_streaming_connected_to,
    txt_contextmenu_start_from_scratch,
    txt_button_livetv,
    txt_button_lock,
    txt_setting_streaming_caption,
    txt_menu_settings,
    txt_streaming_error_server,
    txt_error,
    txt_replay_messagebox_program_not_available_withintime,
    txt_ok
}

/**
 * Text of the label in the language set with Localization.setDefaultLocalization. Before that
 * call there is no context to read from, and the label's name is returned.
 */
fun getLabel(label: Label): String {
    return getLabel(label.name)
}

/**
 * Text of a key that comes from the backend (e.g. the role names of a program's contributors):
 * the string resource of that name if the app has one, otherwise the key itself.
 */
fun getLabel(key: String): String {
    val context = Localization.context ?: return key
    return Localization.text(context.resources, context.packageName, key)
}

/**
 * Text of the label with its format arguments filled in (e.g. "Connected to %1$s").
 */
fun getLabel(label: Label, vararg args: Any): String {
    return String.format(getLabel(label), *args)
}

fun getLabel(context: Context, label: Label): String {
    return Localization.text(context.resources, context.packageName, label.name)
}

/**
 * A fragment that is not attached has no context; then the default localization is used.
 */
fun getLabel(fragment: Fragment, label: Label): String {
    val context = fragment.context ?: return getLabel(label)
    return getLabel(context, label)
}

fun getLabel(resources: Resources, label: Label): String {
    return Localization.text(resources, Localization.context?.packageName ?: Localization.APP_PACKAGE, label.name)
}

/**
 * Same as getLabel(context, label); the JVM name keeps the two apart.
 */
@JvmName("getLabelOf")
fun Context.getLabel(label: Label): String {
    return getLabel(this, label)
}
