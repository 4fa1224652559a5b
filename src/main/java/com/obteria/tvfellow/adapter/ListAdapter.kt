package com.obteria.tvfellow.adapter

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * listeners is handed to FlexibleAdapter, which registers whichever of its listener interfaces
 * the object implements.
 */
open class ListAdapter<T : IFlexible<*>>(items: List<T>?, listeners: Any?) : FlexibleAdapter<T>(items, listeners)
