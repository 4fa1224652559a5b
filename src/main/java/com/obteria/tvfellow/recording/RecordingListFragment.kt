/*
 * Declares a Fragment subclass that adds nothing to Fragment's behaviour.
 */
package com.obteria.tvfellow.recording

import androidx.fragment.app.Fragment

class RecordingListFragment : Fragment()
