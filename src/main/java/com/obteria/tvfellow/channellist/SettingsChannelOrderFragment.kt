/*
 * An empty fragment with no layout and no behaviour of its own.
 */
package com.obteria.tvfellow.channellist

import androidx.fragment.app.Fragment

class SettingsChannelOrderFragment : Fragment()
