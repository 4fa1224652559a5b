/*
 * A fragment that declares no members; Fragment's own defaults decide its view and lifecycle.
 */
package com.obteria.tvfellow.player

import androidx.fragment.app.Fragment

class CurrentProgramFragment : Fragment()
