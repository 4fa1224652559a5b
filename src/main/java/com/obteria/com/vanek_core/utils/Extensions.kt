package com.obteria.com.vanek_core.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.activity.ComponentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** "yyyy-MM-dd HH:mm:ss" of the date, or "" for none. */
fun Date?.toDateTime(): String =
    this?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(it) } ?: ""

/** Density-independent pixels to pixels. */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** The activity this context belongs to. */
fun Context.getActivity(): ComponentActivity {
    var context: Context = this
    while (context !is ComponentActivity) {
        context = (context as ContextWrapper).baseContext
    }
    return context
}
