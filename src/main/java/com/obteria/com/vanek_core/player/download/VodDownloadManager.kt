package com.obteria.com.vanek_core.player.download

import android.content.Context
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Downloaded movies, kept as files in the app's "downloads" folder: a download in progress ends
 * in ".part", the licence key of a movie in ".key".
 */
@Singleton
class VodDownloadManager @Inject constructor(private val context: Context) {

    @Volatile
    var isRunning: Boolean = false
        private set

    private val folder: File
        get() = File(context.filesDir, FOLDER)

    fun init() {
        if (!folder.isDirectory && !folder.mkdirs()) {
            Timber.e("download folder not created: $folder")
        }
        isRunning = true
    }

    fun deinit() {
        isRunning = false
    }

    /** Deletes the downloads that never completed. */
    fun removeUnusedDownloads() = deleteFiles(".part")

    fun releaseAllKeys() = deleteFiles(".key")

    private fun deleteFiles(suffix: String) {
        folder.listFiles { file -> file.isFile && file.name.endsWith(suffix) }?.forEach { file ->
            if (!file.delete()) Timber.e("not deleted: $file")
        }
    }

    private companion object {
        const val FOLDER = "downloads"
    }
}
