/*
 * An empty Fragment subclass that adds nothing to Fragment's own behaviour.
 */
package com.obteria.tvfellow.vod.download

import androidx.fragment.app.Fragment

class VodDownloadSeriesDetailFragment : Fragment()
