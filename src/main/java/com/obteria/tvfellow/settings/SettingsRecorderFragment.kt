/*
 * Declares a Fragment subclass with no members, layout or logic of its own.
 */
package com.obteria.tvfellow.settings

import androidx.fragment.app.Fragment

class SettingsRecorderFragment : Fragment()
