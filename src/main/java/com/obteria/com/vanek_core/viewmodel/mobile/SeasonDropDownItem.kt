package com.obteria.com.vanek_core.viewmodel.mobile

/**
 * One entry of the season picker of a VOD series: its caption and the season number.
 */
data class SeasonDropDownItem(val text: String?, val season: Int = 0)
