/*
 * Declares two view models that consist only of their constructor dependencies, kept as private
 * fields. BookmarkViewModel is a plain ViewModel built without an Application, while
 * MyContentViewModel extends AndroidViewModel.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.contract.ContractRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager

// View models that MobileViewModelFactory builds with these constructors; no screen here uses
// them.

class BookmarkViewModel(
    private val utilRepository: UtilRepository,
    private val channelDataRepository: ChannelDataRepository
) : ViewModel()

/**
 * Extends AndroidViewModel, so the Application comes first; the seven dependencies after it are
 * positional and must be passed in this order.
 */
class MyContentViewModel(
    application: Application,
    private val contractRepository: ContractRepository,
    private val utilRepository: UtilRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val movieRepository: MovieRepository,
    private val vodDownloadManager: VodDownloadManager,
    private val rightsRepository: RightsRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(application)
