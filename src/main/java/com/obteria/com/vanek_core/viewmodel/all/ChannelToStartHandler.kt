/*
 * Checks whether a chosen channel may be watched live now, then starts it or shows an error. The
 * current-program list is searched for the channel's entry, which goes with the device type to
 * Util.isWatchingLiveAllowed. If allowed, the shared StreamingManager starts the channel;
 * otherwise a message box with one default OK action is pushed onto the UI manager's subject.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util

internal class ChannelToStartHandler(
    private val channelToStart: ChannelData,
    private val manager: StreamingManager
) : (List<ProgramEntry>) -> Unit {

    override fun invoke(epgNow: List<ProgramEntry>) {
        // Matched by systemName; epg is null when no current program belongs to this channel, and
        // that null still goes to the check.
        val epg = epgNow.firstOrNull { it.channel == channelToStart.systemName }

        // MobileOtt is used while the device type has no value yet.
        val isLiveAllowed = Util.isWatchingLiveAllowed(
            channelToStart,
            epg,
            manager.rightsRepository.deviceType.value
                ?: DeviceType.MobileOtt,
            manager.app.applicationContext
        )

        if (isLiveAllowed) {
            manager.startChannelAction(channelToStart, swapAudioChannel = true)
        } else {
            //Program Switch Error
            val msgModel = MessageBoxModel(
                getLabel(manager.app, Label.txt_error),
                getLabel(
                    manager.app,
                    Label.txt_replay_messagebox_program_not_available_withintime
                ),
                MessageBoxModel.Companion.Orientation.HORIZONTAL,
                actions = listOf(
                    MessageBoxModel.ActionData(
                        action_ID = null,
                        label = getLabel(manager.app, Label.txt_ok),
                        isDefaultAction = true
                    )
                )
            )

            manager.uiManager.messageBoxSubject.onNext(msgModel)
        }
    }

}
