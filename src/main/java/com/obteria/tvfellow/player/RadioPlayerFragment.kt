/*
 * Declares a Fragment subclass that adds no fields or methods.
 */
package com.obteria.tvfellow.player

import androidx.fragment.app.Fragment

class RadioPlayerFragment : Fragment()
