/*
 * Declares a Fragment subclass that adds nothing to Fragment's behaviour.
 */
package com.obteria.tvfellow.programoverview

import androidx.fragment.app.Fragment

class RadioProgramFragment : Fragment()
