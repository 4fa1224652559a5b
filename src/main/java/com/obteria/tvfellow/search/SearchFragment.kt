/*
 * Declares a Fragment subclass that adds nothing to Fragment's behaviour.
 */
package com.obteria.tvfellow.search

import androidx.fragment.app.Fragment

class SearchFragment : Fragment()
