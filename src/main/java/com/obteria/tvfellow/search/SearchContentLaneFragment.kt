/*
 * Runs the search screen: a text field feeds each edit into searchViewModel.searchQuerySubject,
 * and a Compose SearchView draws the history and results and reports clicks back through the
 * lambdas built in onCreateView. Movie and series clicks go through movieDetailViewModel, which
 * asks for a PIN and retries when needed. Recording, program and list clicks post their data to
 * activity-scoped view models and then replace this fragment with a detail or list fragment.
 * Before each such navigation the current text is kept in renewSearchAfterBack, saved with the
 * instance state and replayed as a search when the view is rebuilt. Search-history loading status
 * is forwarded into statusResource, which the ProgressLayout overlay shows.
 */
package com.obteria.tvfellow.search

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.VodEventType
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.MovieViewModel
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.MovieDetailViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchListViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.SearchFragmentComposeBinding
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import com.obteria.tvfellow.ui_extension.focusAndShowKeyboard
import com.obteria.tvfellow.ui_extension.hideKeyboard
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import com.obteria.tvfellow.vod.VodDetailFragment
import com.obteria.tvfellow.vod.VodSeriesDetailFragment

import eu.davidea.flexibleadapter.FlexibleAdapter

import io.reactivex.rxkotlin.addTo

import javax.inject.Inject

/**
 * Both FlexibleAdapter listener methods are implemented as no-ops, so these interfaces have no
 * effect on this screen.
 */
class SearchContentLaneFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    /**
     * Filled by MobileApplication.graph.inject in onCreate, which must run before onCreateView
     * builds any view model from it.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory


    /**
     * searchViewModel, imagesViewModel and movieViewModel are scoped to this fragment. The others
     * are scoped to the activity so the detail and list fragments opened from here get the same
     * instances and the values posted into them.
     */
    internal lateinit var searchViewModel: SearchViewModel
    internal lateinit var imagesViewModel: ImagesViewModel
    private lateinit var movieDetailViewModel: MovieDetailViewModel //that is the one used by loadMovie / loadSeries
    private lateinit var movieViewModel: MovieViewModel
    lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var searchListViewModel: SearchListViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    private lateinit var binding: SearchFragmentComposeBinding

    /**
     * Fed from searchViewModel.searchHistoryResource and read by ProgressLayout to show loading or
     * error state over the content.
     */
    private val statusResource = MutableLiveData<Resource<*>>()

    /**
     * Search text to run again when the view is recreated after returning from a detail or list
     * screen. The empty string means there is nothing to replay.
     */
    private var renewSearchAfterBack = ""
    private val RENEW_SEARCH_AFTER_BACK_KEY = "RENEW_SEARCH_AFTER_BACK_KEY"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persisted so the pending replay survives recreation of the fragment.
        outState.putString(RENEW_SEARCH_AFTER_BACK_KEY, renewSearchAfterBack)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value already in the field takes precedence over the saved bundle; the bundle is only
        // read when the field is still empty.
        if (renewSearchAfterBack == "") {
            renewSearchAfterBack = savedInstanceState?.getString(RENEW_SEARCH_AFTER_BACK_KEY) ?: ""
        }

        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        searchViewModel = ViewModelProvider(this, viewModelFactory).get(SearchViewModel::class.java)
        imagesViewModel = ViewModelProvider(this, viewModelFactory).get(ImagesViewModel::class.java)
        movieDetailViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MovieDetailViewModel::class.java)
        movieViewModel = ViewModelProvider(this, viewModelFactory).get(MovieViewModel::class.java)
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        searchListViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SearchListViewModel::class.java)

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed while
        // the fragment sits on the back stack.
        searchViewModel.searchQuery.observe(viewLifecycleOwner, ::onSearchQueryChanged)

        searchViewModel.bottomContextMenuEvent.observe(viewLifecycleOwner, ::showBottomContextMenu)

        binding = DataBindingUtil.inflate(inflater, R.layout.search_fragment_compose, container, false)

        // The overlay is a Compose host inside the data-binding layout and reads statusResource as
        // its source of state.
        binding.statusOverlay.setContent {
            ProgressLayout(
                    statusResource = statusResource,
                    fragment = this,
                    mainViewModel = mainViewModel)
        }

        // Each edit emits twice to searchQuerySubject: once from onTextChanged with true, then
        // from afterTextChanged with false. The two emissions differ only in that flag.
        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchViewModel.searchQuerySubject.onNext(Pair(s.toString(), false))
                // Clearing the text reloads the history instead of showing results, and hides the
                // clear button because there is nothing to clear.
                if (s.toString().isEmpty()) {
                    showSearchHints()
                    binding.searchClearButton.visibility = View.GONE
                } else {
                    binding.searchClearButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchViewModel.searchQuerySubject.onNext(Pair(s.toString(), true))
            }

        })

        // Gaining focus reloads the history, so the hints are refreshed each time the user returns
        // to the field.
        binding.editTextSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showSearchHints()
            }
        }

        binding.searchClearButton.setOnClickListener {
            // Setting the text to empty goes through afterTextChanged, which hides this button and
            // shows the hints. No separate handling is needed here.
            binding.editTextSearch.setText("", TextView.BufferType.EDITABLE)
        }

        // The watcher only fires on changes, so the initial visibility is set once here from the
        // text already present.
        binding.searchClearButton.visibility = if (binding.editTextSearch.text.toString().isEmpty()) View.GONE else View.VISIBLE

        binding.editTextSearch.hint = getLabel(this, Label.txt_enter_search_phrase)

        // A history click only hides the keyboard here; SearchView receives the lambda and does
        // any further work itself.
        val searchHistoryItemClickAction: () -> Unit = {
            hideKeyboard(binding.editTextSearch)
        }

        // Series open through loadSeries and every other event type through loadMovie. Both start
        // with no PIN and no previous dialog.
        val movieClickAction: (Movie) -> Unit = { movie ->
            if (movie.eventType == VodEventType.Series) {
                loadSeries(movie.id, null, null)
            } else {
                loadMovie(movie.id, null, null)
            }
        }

        // Acts only when the entry's epg is a Recording. A null entry or any other epg type makes
        // the click do nothing.
        val recClickAction: (Pair<ChannelData, ProgramEntry?>) -> Unit = { (channelData, programEntry) ->
            val rec: Recording? = programEntry?.epg as? Recording
            if (rec != null) {
                sharedRecordingViewModel.sharedRecording.postValue(Pair(rec, channelData))
                renewSearchAfterBack = binding.editTextSearch.text.toString()
                replaceCurrentFragment(RecordingDetailFragment(), true, null)
            }
        }

        // Posts the pair in the order (programEntry, channelData), the reverse of how it arrives,
        // because sharedData expects that order.
        val epgClickAction: (Pair<ChannelData, ProgramEntry?>) -> Unit = { (channelData, programEntry) ->
            sharedProgramViewModel.sharedData.postValue(Pair(programEntry, channelData))
            renewSearchAfterBack = binding.editTextSearch.text.toString()
            replaceCurrentFragment(ProgramDetailFragment(), true, null)
        }

        // Wraps the movies as a single ContentLane with an empty title, passing the list in the
        // sixth constructor argument and null everywhere else. The lane is then posted inside a
        // one-element list.
        val showMovieListAction: (List<Movie>) -> Unit = { movies ->
            searchListViewModel.laneListData.postValue(Resource.success(listOf(MovieService.ContentLane("", null, null, null, null, movies, null, null, null, null, null, null))))
            searchListViewModel.searchText.postValue(binding.editTextSearch.text.toString())
            renewSearchAfterBack = binding.editTextSearch.text.toString()
            replaceCurrentFragment(VodSearchListFragment(), true, null)
        }

        // Splits the results into two groups and numbers each from zero. For example, the entries
        // [rec A, prog B, null, rec C, prog D] give epgs B=0, D=1 and recordings A=0, C=1. Null
        // entries and entries with a null epg appear in neither group.
        val showProgramListAction: (List<Pair<ChannelData, ProgramEntry?>>) -> Unit = { programs ->
            val programEntries = programs.map { it.second }
            val epgs = programEntries.filterNotNull().filter { it.epg !is Recording && it.epg != null }
            epgs.forEachIndexed { index, programEntry -> programEntry.searchOrder = index }
            val recordings = programEntries.mapNotNull { it?.epg as? Recording }
            recordings.forEachIndexed { index, recording -> recording.searchOrder = index }
            searchListViewModel.singleLaneData.postValue(Resource.success(MovieService.ContentLane(
                    "", null, null, null, null, null, null, epgs, recordings, null, null, null))
            )
            searchListViewModel.searchText.postValue(binding.editTextSearch.text.toString())
            renewSearchAfterBack = binding.editTextSearch.text.toString()
            replaceCurrentFragment(ProgramSearchListFragment(), true, null)
        }

        binding.composeView.run {
            // The composition lives as long as the view tree's lifecycle; onDestroyView also
            // disposes it explicitly.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Surface(
                    modifier = Modifier.nestedScroll(connection = rememberNestedScrollInteropConnection()),
                ) {
                    SearchView(
                        searchViewModel,
                        imagesViewModel,
                        searchHistoryItemClickAction,
                        movieClickAction,
                        recClickAction,
                        epgClickAction,
                        showMovieListAction,
                        showProgramListAction
                    )
                }
            }
        }

        // Forwarded with postValue, so the overlay updates on the main thread whichever thread the
        // resource arrives on.
        searchViewModel.searchHistoryResource.observe(viewLifecycleOwner) {
            statusResource.postValue(it)
        }

        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.editTextSearch.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.editTextSearch.setTextColor(ColorManager.primaryText())
        binding.editTextSearch.setHintTextColor(ColorManager.primaryText())
        binding.editTextSearch.highlightColor = ColorManager.accent()

        // The history is requested on every view creation, including returns from the back stack.
        searchViewModel.getSearchHistory()

        // The stored text is replayed once and then cleared, so a later view creation does not
        // repeat the search unless a new navigation stores text again.
        if(renewSearchAfterBack != ""){
            searchViewModel.search(renewSearchAfterBack)
            renewSearchAfterBack = ""
        }
        return binding.root
    }

    /**
     * Retrying from the overlay repeats only the history load, which is the request whose status
     * statusResource shows.
     */
    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        searchViewModel.getSearchHistory()
    }

    override fun onStart() {
        super.onStart()
        // The keyboard is raised only for an empty field, so returning with a restored query does
        // not cover the results.
        if (binding.editTextSearch.text.toString().isEmpty()) {
            binding.editTextSearch.requestFocus()
            focusAndShowKeyboard(binding.editTextSearch)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.composeView.disposeComposition()
    }

    private fun onSearchQueryChanged(searchQuery: Pair<String, Boolean>) {
        // This guard stops a loop. setText would trigger the TextWatcher, which emits into the
        // subject again, so text that is already equal is left untouched.
        if (binding.editTextSearch.text.toString() != (searchQuery?.first ?: "")) {
            binding.editTextSearch.setText(searchQuery.first, TextView.BufferType.EDITABLE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar is looked up through the view, so the title and back arrow are skipped if
        // the view is not yet set.
        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        toolbar?.title = getLabel(resources, Label.txt_menu_search)
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
    }

    /**
     * The hints are the search history, so showing them just reloads it.
     */
    private fun showSearchHints() {
        searchViewModel.getSearchHistory()
    }

    /**
     * Returning true marks the click as handled without doing anything.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        return true
    }

    override fun onItemLongClick(position: Int) {
    }

    /*
        Methods for loading movie and series, repeating if a PIN code is needed
     */
    fun loadMovie(movieId: Int, fskPin: String? = null, oldPinCodeDialog: PinCodeServerDialog? = null) {
        // On success the movie overview is loaded, the query is stored for replay, any earlier PIN
        // dialog is closed and the detail fragment replaces this one. The subscription is added to
        // compositeDisposable.
        movieDetailViewModel.loadMovieForDetailScreen(movieId, fskPin,
                {
                    movieViewModel.loadMovieOverview()
                    renewSearchAfterBack = binding.editTextSearch.text.toString()
                    oldPinCodeDialog?.dismiss()
                    replaceCurrentFragment(VodDetailFragment.newInstance(movieId), true, null)
                },
                {   // on pinCode error
                    // The new dialog's callback calls loadMovie again with the entered PIN and
                    // that dialog. A wrong PIN therefore leads back to this branch with another
                    // dialog.
                    val pinCodeDialog = PinCodeServerDialog.newInstance(it) { pin, dialog, _ ->
                        loadMovie(movieId, pin, dialog)
                    }
                    pinCodeDialog.show(requireActivity().supportFragmentManager, "pinDialog")
                    // The old dialog is dismissed only after the new one is shown, so a PIN prompt
                    // stays on screen throughout.
                    oldPinCodeDialog?.dismiss()
                }).addTo(compositeDisposable)
    }

    fun loadSeries(movieId: Int, fskPin: String? = null, oldPinCodeDialog: PinCodeServerDialog? = null) {
        // Works like loadMovie, except that it skips loadMovieOverview and opens the series detail
        // fragment.
        movieDetailViewModel.loadSeriesForDetailScreen(movieId, fskPin,
                {
                    renewSearchAfterBack = binding.editTextSearch.text.toString()
                    oldPinCodeDialog?.dismiss()
                    replaceCurrentFragment(VodSeriesDetailFragment.newInstance(movieId), true, null)
                },
                {   // on pinCode error
                    val pinCodeDialog = PinCodeServerDialog.newInstance(it) { pin, dialog, _ ->
                        loadSeries(movieId, pin, dialog)
                    }
                    // Shown under the same "pinDialog" tag as the movie flow, and the previous
                    // dialog is again dismissed only after the new one is shown.
                    pinCodeDialog.show(requireActivity().supportFragmentManager, "pinDialog")
                    oldPinCodeDialog?.dismiss()
                }).addTo(this.compositeDisposable)
    }

}
