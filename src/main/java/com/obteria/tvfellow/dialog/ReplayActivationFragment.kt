/*
 * Declares a Fragment subclass that adds no fields or methods.
 */
package com.obteria.tvfellow.dialog

import androidx.fragment.app.Fragment

class ReplayActivationFragment : Fragment()
