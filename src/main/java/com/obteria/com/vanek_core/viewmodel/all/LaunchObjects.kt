package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.rights.Rights

/** What the mobile app's launch loaded. */
data class MobileLaunchObject(
    val params: ProviderParams,
    val colors: ProviderColors,
    val contractInfos: ContractInfos,
    val rights: Rights,
    val recordingMapping: RecordingMapping,
    val delay: Long
)

/** What the TV app's launch loaded. */
data class TvLaunchObject(
    val params: ProviderParams,
    val colors: ExtendedColors,
    val contractInfos: ContractInfos,
    val rights: Rights,
    val position: Int
)
