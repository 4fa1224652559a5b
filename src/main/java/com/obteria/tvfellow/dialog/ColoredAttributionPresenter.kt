/*
 * Fragment that lists attribution libraries under a headline. setAttributes and setHeader store
 * their values in fields and copy them into the arguments. onCreate injects the fragment and
 * restores the fields from the arguments. onActivityCreated maps each Library to an
 * AttributeItemView in the adapter that onCreateView attached, then applies colors.
 */
package com.obteria.tvfellow.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.franmontiel.attributionpresenter.entities.Library
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.AttributePresenterBinding
import com.obteria.tvfellow.utils.BaseFragment

class ColoredAttributionPresenter : BaseFragment(){

    val TAG = javaClass.name

    private var attributes: List<Library>? = null
    private var header: String? = null

    lateinit var binding : AttributePresenterBinding

    /**
     * This is built at construction, when context is still null. onCreateView attaches it, and
     * onActivityCreated fills it.
     */
    private val adapter = ListAdapter<AttributeItemView>(null, context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // A fragment recreated by the system gets the list and header back from its arguments.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        attributes = attributes ?: arguments?.getSerializable(ARG_ATTRIBUTES) as List<Library>?
        header = header ?: arguments?.getString(ARG_HEADER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding =  DataBindingUtil.inflate(inflater, R.layout.attribute_presenter, container, false)
        binding.list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.list.adapter = adapter
        return binding.root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.lifecycleOwner = this
        binding.headline.text = header
        // setAttributes must be called before the fragment is added, or this throws. An empty
        // list shows no rows.
        val list = attributes!!.map { element -> AttributeItemView(element) }
        // The adapter outlives the view, so clearing first stops rows from doubling when
        // onActivityCreated runs again for a recreated view.
        adapter.clear()
        adapter.addItems(0, list)
        // This parses as black with alpha 0xCC, about 80 percent opaque.
        binding.attributePresenterRootLayout.setBackgroundColor(Color.parseColor("#CC000000"))
        binding.visibleContainer.setBackgroundColor(Color.DKGRAY)
        binding.headline.setTextColor(ColorManager.primaryText())
    }

    /**
     * This returns this so the calls can be chained. It stores the list, which is read in
     * onActivityCreated, and keeps it in the arguments.
     */
    fun setAttributes(libs: List<Library>): ColoredAttributionPresenter {
        attributes = libs
        // Copying into an ArrayList hands putSerializable a Serializable list, whatever List type
        // the caller passed.
        arguments = (arguments ?: Bundle()).apply { putSerializable(ARG_ATTRIBUTES, ArrayList(libs)) }
        return this
    }


    fun setHeader(headline: String): ColoredAttributionPresenter {
        this.header = headline
        // Keeping the header in the arguments lets onCreate restore it after the system recreates
        // the fragment.
        arguments = (arguments ?: Bundle()).apply { putString(ARG_HEADER, headline) }
        return this
    }

    private companion object {
        const val ARG_ATTRIBUTES = "attributes"
        const val ARG_HEADER = "header"
    }


}
