/*
 * Declares a fragment that adds no behaviour to Fragment.
 */
package com.obteria.tvfellow.vod

import androidx.fragment.app.Fragment

class VodListFragment : Fragment()
