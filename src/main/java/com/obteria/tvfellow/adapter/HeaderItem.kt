/*
 * A FlexibleAdapter header item that writes its title into the header_item layout, whose root view
 * is the TextView itself. Equality and hash code both depend on the title alone. A null title is
 * allowed: Kotlin's hashCode on null gives 0, and two null titles are equal.
 */
package com.obteria.tvfellow.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Section title of a list. Two headers with the same title are the same section.
 */
class HeaderItem(val title: String?) : AbstractHeaderItem<HeaderItem.ViewHolder>() {

    override fun equals(other: Any?): Boolean {
        return other is HeaderItem && other.title == title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.header_item
    }

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        // Both arguments must be non-null; a null one throws here.
        return ViewHolder(view!!, adapter!!)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        holder?.title?.text = title
        // The dark-skin variant is asked for, but windowBackgroundText returns the same light text
        // colour either way.
        holder?.title?.setTextColor(ColorManager.windowBackgroundText(true))
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * The cast only works if the layout's root view is a TextView.
         */
        val title: TextView = view as TextView
    }
}
