/*
 * Declares a Fragment subclass that adds no fields or methods.
 */
package com.obteria.tvfellow.epgmatrix

import androidx.fragment.app.Fragment

class EpgMatrixFragment : Fragment()
