/*
 * A fragment that declares no members; Fragment's own defaults decide its view and lifecycle.
 */
package com.obteria.tvfellow.movie

import androidx.fragment.app.Fragment

class MovieDetailFragment : Fragment()
