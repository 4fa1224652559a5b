package com.obteria.tvfellow.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.franmontiel.attributionpresenter.entities.Library
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.AttributeItemBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class AttributeItemView(library: Library) :  AbstractFlexibleItem<AttributeItemView.ViewHolder>() {

    /**
     * This is nullable but always set from the constructor; bindViewHolder asserts it non-null.
     */
    var library: Library? = library

    class ViewHolder : FlexibleViewHolder {

        val view: View?

        constructor(view: View?, adapter: FlexibleAdapter<*>) : super(view, adapter) {
            this.view = view
        }

        private lateinit var itemBinding: AttributeItemBinding

        /**
         * createViewHolder uses this constructor. A holder built only through the first
         * constructor leaves itemBinding uninitialized, and bindData would then throw.
         */
        constructor(binding: AttributeItemBinding, view: View?, adapter: FlexibleAdapter<*>) : this(view, adapter) {
            this.itemBinding = binding
        }

        fun bindData(library: Library, position: Int) {

            itemBinding.name.text = library.name()
            // Notices are shown one per line, licence names below separated by commas.
            var copyrights = ""
            for (copy in library.attribution.copyrightNotices) {
                // For notices A and B the text becomes A, a line break, then B; with no notices it
                // stays empty.
                copyrights += if (copyrights.isEmpty()) copy else "\n" + copy
            }
            itemBinding.copyright.text = copyrights

            var licences = ""
            for (licence in library.attribution.licensesInfo) {
                // Licences named X and Y give the text "X, Y".
                licences += if (licences.isEmpty()) licence.name else ", " + licence.name
            }
            itemBinding.licence.text = licences

            itemBinding.name.setTextColor(ColorManager.accent())
            itemBinding.copyright.setTextColor(ColorManager.primaryText())
            itemBinding.licence.setTextColor(ColorManager.primaryText())
            itemBinding.attributeItemRootLayout.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(library.attribution.website))
                // The context comes from the holder's view, which is asserted non-null when the
                // click happens.
                ContextCompat.startActivity(view!!.context, intent, Bundle.EMPTY)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.attribute_item
    }

    override fun createViewHolder(view: View?,
                                  adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        // Both assertions throw if the view is null or was not inflated from a data-binding
        // layout.
        val binding : AttributeItemBinding = DataBindingUtil.bind(view!!)!!
        return ViewHolder(binding, view, adapter!!)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        if (holder != null) {
            holder.bindData(library!!, position)
        }
    }

}
