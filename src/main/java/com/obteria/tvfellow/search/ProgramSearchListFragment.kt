/*
 * Turns each singleLaneData emission into ProgramEntryView rows, resolving every program and
 * recording to its channel through ChannelDataRepository, and shows them in a RecyclerView behind
 * a toolbar titled with the search text. A tap hands the row to SharedRecordingViewModel or
 * SharedProgramViewModel and swaps in the matching detail fragment, which reads the same
 * activity-scoped model. Injection in onCreate has to come before onCreateView, since the three
 * view models are built with the injected factory.
 */
package com.obteria.tvfellow.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SearchListViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramEntryView
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject

/**
 * Lists the programs and recordings of the lane that the search screen posted to the
 * activity-scoped SearchListViewModel, one section each. A tap opens the detail screen.
 */
class ProgramSearchListFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    /**
     * Builds all three activity-scoped view models in onCreateView.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Looks up channels by system name for programs and by id for recordings.
     */
    @Inject
    lateinit var channelDataRepository: ChannelDataRepository

    /**
     * These three come from the activity's ViewModelProvider, so other fragments of the same
     * activity asking for the same class get these very instances; that is how a tapped row
     * reaches the detail screen.
     */
    private lateinit var searchListViewModel: SearchListViewModel
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    /**
     * Null until the first lane arrives; onItemClick returns false while it is null.
     */
    private var adapter: ListAdapter<IFlexible<*>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Activity scope keeps the posted values alive across the replaceCurrentFragment swap that
        // ends this fragment's view.
        searchListViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SearchListViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_list, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        view.setBackgroundColor(ColorManager.windowBackground(true))
        toolbar.setBackgroundColor(ColorManager.primary())
        toolbar.setTitleTextColor(ColorManager.primaryText())

        // The toolbar title follows every change of the search text.
        searchListViewModel.searchText.observe(viewLifecycleOwner) { toolbar.title = it }
        // Each emission rebuilds the whole list; a null lane leaves it empty.
        searchListViewModel.singleLaneData.observe(viewLifecycleOwner) { showLane(it.data) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, since it uses the toolbar found in onCreateView.
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
    }

    /**
     * A new adapter per lane: FlexibleAdapter adds the section headers of the items it is built
     * with.
     */
    private fun showLane(lane: MovieService.ContentLane?) {
        // One header object per section: every program row shares programsHeader and every
        // recording row shares recordingsHeader, which is what groups them into two sections.
        val programsHeader = HeaderItem(getString(R.string.txt_programs))
        val recordingsHeader = HeaderItem(getString(R.string.txt_recordings))
        val items = ArrayList<IFlexible<*>>()
        lane?.epgs?.forEach { entry ->
            val channel = channelDataRepository.getChannelBySystemName(entry.channel)
            items.add(ProgramEntryView(entry, channel, programsHeader))
        }
        lane?.recordings?.forEach { recording ->
            val channel = channelDataRepository.getChannelById(recording.channelId)
            // A recording is wrapped in a ProgramEntry carrying its channel's system name (null
            // without a channel) so both kinds share one row type; onItemClick later tells them
            // apart by checking whether entry.epg is a Recording.
            items.add(ProgramEntryView(ProgramEntry(channel?.systemName, recording), channel, recordingsHeader))
        }
        // This fragment is passed as the OnItemClickListener, so taps arrive in onItemClick.
        val listAdapter = ListAdapter(items, this)
        listAdapter.setDisplayHeadersAtStartUp(true)
        // Kept so onItemClick can map a position back to its row.
        adapter = listAdapter
        recyclerView.adapter = listAdapter
    }

    /**
     * Rows without a channel open nothing, since the detail screens need one.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        // Headers or any item that is not a ProgramEntryView yield false.
        val item = adapter?.getItem(position) as? ProgramEntryView ?: return false
        val channel = item.channel ?: return false
        val epg = item.entry?.epg
        // A Recording epg takes the recording path; anything else, a null epg included, takes the
        // program path with the whole entry.
        if (epg is Recording) {
            // postValue delivers on the main thread later; the detail fragment still gets the
            // value, since its observer sees the latest one when it starts.
            sharedRecordingViewModel.sharedRecording.postValue(Pair(epg, channel))
            replaceCurrentFragment(RecordingDetailFragment(), true, null)
        } else {
            sharedProgramViewModel.sharedData.postValue(Pair(item.entry, channel))
            replaceCurrentFragment(ProgramDetailFragment(), true, null)
        }
        // Returns false in every case, also after navigating.
        return false
    }
}
