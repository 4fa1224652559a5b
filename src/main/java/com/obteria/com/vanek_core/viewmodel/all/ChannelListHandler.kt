package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData

import io.reactivex.rxkotlin.addTo

import timber.log.Timber

internal class ChannelListHandler(
    private val numberInput: Int,
    private val manager: StreamingManager
) : (ChannelData.ChannelList?, Throwable?) -> Unit {

    override fun invoke(channelList: ChannelData.ChannelList?, e: Throwable?) {
        channelList?.run {
            val channels = tvChannels

            // A single numbered channel is enough to make the lookup go by number for the whole
            // list.
            val hasNumber = channels.any { it.number != null }

            // look the channel up by its number if the channels have numbers, otherwise by position
            val channelToStart = if (numberInput != -1) {
                if (hasNumber)
                    // Numbers are compared as strings, so input 7 matches only "7" and not "07".
                    channels.firstOrNull { numberInput.toString() == it.number }
                else
                    channels.getOrNull(numberInput - 1)
            } else { //start first channel
                channels.firstOrNull()
            }

            // Stays null when no channel has the typed number or position, or the list is empty, and then
            // nothing is started.
            channelToStart?.let {
                manager.programRepository.programNow().subscribe(
                    ChannelToStartHandler(
                        channelToStart = it,
                        manager = manager
                    ),
                    StartChannelErrorLogger
                ).addTo(manager.compositeDisposable)
            }
        }

        e?.apply { Timber.e("startChannelActionWithFirstChannel failed! ${this.localizedMessage}") }
    }

}
