/*
 * Declares a Fragment subclass with no members, layout or logic of its own.
 */
package com.obteria.tvfellow.remote.remotecontrol

import androidx.fragment.app.Fragment

class SwipeRemoteControlFragment : Fragment()
