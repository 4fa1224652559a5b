/*
 * Shows a scrolling detail screen for one recording, fed by the recording stream and the
 * channel/recording pair that ProgramDetailViewModel exposes. Each time that pair changes, an
 * effect loads the channel logo bitmap and rebuilds the ContextActionVisibility that drives the
 * action buttons. The content runs from a header carousel that scrolls and fades, through the
 * title, subtitle, extra info and any error text, then the action buttons, to a pager of
 * description and contributor tabs. Two effects keep the pager page and the selected tab index in
 * step. The collapsing top app bar is drawn over the scrolling column and reads the same scroll
 * offset.
 */
package com.obteria.tvfellow.recording

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rxjava2.subscribeAsState
import com.obteria.com.vanek_core.model.movie.ImageProxy
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.utils.toPx
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.CollapsingTopAppBar
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ImageCarousel
import com.obteria.tvfellow.TabItem
import com.obteria.tvfellow.TabLayoutInfo
import com.obteria.tvfellow.ui_extension.ContextActionClickListener
import com.obteria.tvfellow.ui_extension.DetailButtonContainerEpg
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.utils.CustomImage
import com.obteria.tvfellow.utils.ImageCache
import timber.log.Timber

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecordingDetails(
    programDetailViewModel: ProgramDetailViewModel,
    mainViewModel: MainViewModel,
    playerViewModel: PlayerViewModel,
    imagesViewModel: ImagesViewModel,
    actionClickListener: ContextActionClickListener,
    title: String,
    navIconVisible: Boolean,
    modifier: Modifier,
    onNavIconClicked: () -> Unit
) {
    // One scroll state is shared by the header parallax, the vertical scroll of the content and
    // CollapsingTopAppBar, so all three follow the same offset.
    val scrollState = rememberScrollState()
    // Used only as the height of the gradient strip laid over the bottom of the carousel.
    val playIconSize = 28.dp
    // Holds null until the stream first emits, and the early return below keeps the layout from
    // being drawn until then.
    val recording = programDetailViewModel.recording.subscribeAsState(initial = null)

    // Null until the LiveData holds a value; first is the channel data (logo source) and second is
    // the recording handed to ContextActionVisibility.
    val actionButtonDataPair = programDetailViewModel.channelRecordingPair.observeAsState()
    val actionButtonDataPairBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val contextActionVisibility = remember { mutableStateOf<ContextActionVisibility?>(null) }
    // remember has no key, so the reference read from the view model on first composition is kept
    // for as long as this composable stays in the composition.
    val pairChanged = remember{programDetailViewModel.pairChanged}
    Timber.i("pairChanged = $pairChanged")
    val horizontalMargin = 25.dp
    val context = LocalContext.current
    // A new empty list on every recomposition, filled during composition by the description and
    // contributor blocks below; the pager's page count is read from its size.
    val tabs: MutableList<TabItem> = mutableListOf()

    // The pager opens on page 0 with no offset, and its page count lambda reads tabs.
    val tabState = rememberPagerState(initialPage = 0, initialPageOffsetFraction = 0f) { tabs.size }
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // Restarts whenever a different pair value arrives. If the pair is null it still builds a
    // ContextActionVisibility, with null recording and channel data.
    LaunchedEffect(key1 = actionButtonDataPair.value) {
        Timber.e("LaunchedEffect(actionButtonDataPair.value)")

        // The logo is requested only when channel data is present, and it always uses the
        // dark-skin variant; the callback stores the bitmap, and that shows the logo overlay.
        actionButtonDataPair.value?.first?.let{channelData->
            imagesViewModel.loadImage(
                channelData.getChannelLogo(isDarkSkin = true),
                ImagesViewModel.ImageCacheOption.LOGO){bitmap->
                actionButtonDataPairBitmap.value = bitmap
            }
        }

        // When emissionDeviceType has no value the device type falls back to DeviceType.MobileOtt.
        contextActionVisibility.value =
            ContextActionVisibility(
                recording = actionButtonDataPair.value?.second, deviceType = mainViewModel.emissionDeviceType.value
                    ?: DeviceType.MobileOtt, channelData = actionButtonDataPair.value?.first,
                context = context)
    }

    // Tapping a tab writes selectedTabIndex, and this effect animates the pager to that page.
    LaunchedEffect(selectedTabIndex.intValue) {
        tabState.animateScrollToPage(selectedTabIndex.intValue)
        Timber.e("RecordingDetails Launchedeffekt")
    }

    // Syncs the index back after a swipe. It writes only once scrolling stops, because writing
    // mid-animation would restart the effect above with an in-between page and break the tab
    // animation.
    LaunchedEffect(tabState.currentPage, tabState.isScrollInProgress) {
        if (!tabState.isScrollInProgress) {
            selectedTabIndex.intValue = tabState.currentPage
        }
    }

    // This return comes after the effects are registered, so the logo load and visibility setup
    // run even before the recording arrives.
    if (recording.value == null) return

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.verticalScroll(scrollState)) {
            Box(modifier = Modifier.fillMaxSize()) {
                Column() {
                    // moves the header image up at half the scroll speed and fades it out
                    Box(
                        modifier = Modifier.graphicsLayer {
                            // The header moves up at half the scroll distance, so scrolling 200 px
                            // shifts it by 100 px.
                            translationY = -scrollState.value.toFloat() / 2f
                            // Alpha falls linearly with scroll: 1 at offset 0, 0.5 at half of
                            // 232.toPx, and 0 when the offset reaches 232.toPx.
                            alpha = -1f / 232.toPx * scrollState.value + 1
                        },
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        // The details image list is preferred. The single recording image is used
                        // only when that list is null, and if both are null the carousel gets
                        // null.
                        ImageCarousel(
                            images = recording.value?.details?.imageList?.map { ImageProxy("", it) }
                                ?: recording.value?.image?.let {
                                    listOf(
                                        ImageProxy(
                                            "", it
                                        )
                                    )
                                },
                            caller = ImageCache.EPG
                        )
                        val windowBackgroundColor = ColorManager.windowBackground().toComposeColor()
                        // Bottom-aligned strip that fades from transparent to the window
                        // background by 65% of its height, blending the carousel into the page.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(playIconSize)
                                .background(
                                    Brush.verticalGradient(
                                        0f to windowBackgroundColor.copy(
                                            alpha = 0f
                                        ), 0.65f to windowBackgroundColor
                                    )
                                )
                        )
                    }
                    Column(
                        modifier = Modifier.padding(start = horizontalMargin,
                            top = 20.dp, end = horizontalMargin),
                        verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.Top),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = recording.value?.name ?: "",
                            color = ColorManager.windowBackgroundText().toComposeColor(),
                            style = MobileCustomTypography.title1,
                            maxLines = 2
                        )
                        // Shown when either field exists, and subname wins over shortDescription
                        // when both are set.
                        if (recording.value?.subname != null || recording.value?.shortDescription != null) {
                            Text(
                                text = recording.value?.subname
                                    ?: recording.value?.shortDescription
                                    ?: "",
                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                style = MobileCustomTypography.headline,
                                maxLines = 1
                            )
                        }

                        Text(
                            text = recording.value?.getExtraInfo(context) ?: "",
                            color = ColorManager.windowBackgroundText().toComposeColor(),
                            style = MobileCustomTypography.body
                        )
                    }
                    // A failed recording shows its own error text, or the generic recording-failed
                    // label when that text is null.
                    if (recording.value?.recordingState == ProgramEntry.Epg.RecordingState.Error) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 15.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = recording.value?.recordingErrorText
                                    ?: getLabel(Label.txt_pvr_recording_failed),
                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                style = MobileCustomTypography.body,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Buttons appear only once pairChanged is true and the effect above has built
                    // a visibility object; until then this area stays empty.
                    if (pairChanged.value) {
                        contextActionVisibility.value?.let { contextVisibility ->
                            DetailButtonContainerEpg(
                                visibility = contextVisibility,
                                horizontalMargin = horizontalMargin,
                                viewModel = mainViewModel,
                                actionClickListener = actionClickListener,
                                hasRecordingsCard = recording.value?.recordingState != ProgramEntry.Epg.RecordingState.Done,
                            )
                        }
                    }
                    // The description tab takes details.description first and otherwise
                    // shortDescription; when both are null no description tab is added. The run
                    // branch is reached only when the description is null, because tabs.add
                    // returns a non-null Boolean.
                    recording.value?.details?.description?.let {
                        tabs.add(TabItem(title = getLabel(Label.txt_program_description_caption)) {
                            Text(
                                text = it,
                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                style = MobileCustomTypography.body
                            )
                        })
                    } ?: kotlin.run {
                        recording.value?.shortDescription?.let {
                            tabs.add(TabItem(title = getLabel(Label.txt_program_description_caption)) {
                                Text(
                                    text = it,
                                    color = ColorManager.windowBackgroundText().toComposeColor(),
                                    style = MobileCustomTypography.body
                                )
                            })
                        }
                    }
                    // The contributors tab is added only if at least one category has a non-empty
                    // name list. Inside it, empty categories are skipped, and each other category
                    // shows its label from getLabel followed by one line per name and a 10 dp gap.
                    recording.value?.details?.personsByCategory?.let { involvedPersonsList ->
                        involvedPersonsList.firstOrNull{person->person.second.isNotEmpty()}?.let {_ ->

                            tabs.add(TabItem(title = getLabel(Label.txt_program_contributors_caption)) {
                                Column() {
                                    involvedPersonsList.forEach { involvedPersons ->
                                        if (involvedPersons.second.isNotEmpty()) {
                                            Text(
                                                text = getLabel(involvedPersons.first),
                                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                                style = MobileCustomTypography.bodyBold
                                            )

                                            involvedPersons.second.forEach { person ->
                                                Text(
                                                    text = person,
                                                    color = ColorManager.windowBackgroundText().toComposeColor(),
                                                    style = MobileCustomTypography.body
                                                )
                                            }
                                            Spacer(
                                                modifier = Modifier
                                                    .height(10.dp)
                                                    .fillMaxWidth()
                                            )
                                        }
                                    }
                                }
                            })
                        }
                    }

                    // Receives the tabs collected in this composition pass, so the number of tabs
                    // (zero, one or two) follows which fields the recording has.
                    TabLayoutInfo(
                        tabs = tabs,
                        pagerState = tabState,
                        selectedTabIndex = selectedTabIndex.intValue,
                        onTabSelected = { selectedTabIndex.intValue = it }
                    )
                }

                // The channel logo is overlaid at the top-right of the header only after the
                // bitmap has loaded, and it scrolls with the content.
                actionButtonDataPairBitmap.value?.let{
                    CustomImage(
                        bitmap = it,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 20.dp, end = horizontalMargin)
                            .height(40.dp)
                            .width(80.dp))
                }
            }
        }
        // hide/display top app bar when scrolling
        CollapsingTopAppBar(
            modifier = Modifier,
            title = recording.value?.name,
            scrollState = scrollState.value,
            navIconVisible = navIconVisible,
            onNavIconClicked = onNavIconClicked,
            actions = {}
        )
    }
}
