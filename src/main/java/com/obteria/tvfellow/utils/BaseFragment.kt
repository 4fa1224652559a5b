package com.obteria.tvfellow.utils

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Base of the screens shown in the activity's fragment container. Subclasses inject their own
 * fields with their own inject overload; this class injects only its factory, in onAttach.
 */
open class BaseFragment : Fragment() {

    @Inject
    lateinit var baseViewModelFactory: MobileViewModelFactory

    /**
     * Activity-scoped, so every fragment of the activity shares it.
     */
    val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity(), baseViewModelFactory).get(MainViewModel::class.java)
    }

    /**
     * Cleared in onDestroy, so subscriptions added here end with the fragment.
     */
    val compositeDisposable = CompositeDisposable()

    private var toolbar: Toolbar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MobileApplication.graph.inject(this)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Replaces the content of the activity's fragment container. The tag names the fragment and,
     * when added to the back stack, the back stack entry.
     */
    fun replaceCurrentFragment(fragment: Fragment, addToBackStack: Boolean, tag: String?) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    open fun onTryAgainClicked(view: View?) {
    }

    fun initSupportActionBar(toolbar: Toolbar?) {
        this.toolbar = toolbar
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
    }

    /**
     * Must follow initSupportActionBar: the arrow goes back one screen, or closes the activity
     * when the back stack is empty.
     */
    fun showBackArrowInToolbar() {
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStack()
            } else {
                requireActivity().finish()
            }
        }
    }

    /**
     * Offers the details of the program; choosing them opens the program detail screen.
     */
    fun showBottomContextMenu(event: Pair<ChannelData, ProgramEntry?>) {
        val (channel, programEntry) = event
        AlertDialog.Builder(requireContext())
            .setTitle(programEntry?.epg?.name ?: channel.getDisplayName())
            .setItems(arrayOf(getString(R.string.txt_details))) { _, _ ->
                val sharedProgramViewModel = ViewModelProvider(requireActivity(), baseViewModelFactory).get(SharedProgramViewModel::class.java)
                sharedProgramViewModel.sharedData.postValue(Pair(programEntry, channel))
                replaceCurrentFragment(ProgramDetailFragment(), true, null)
            }
            .show()
    }
}
