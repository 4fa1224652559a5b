/*
 * Renders the detail screen for one EPG program: the program comes from an Rx stream, and the
 * channel/program pair comes from LiveData. The screen shows a fading parallax image header, the
 * title and info lines, context action buttons, pager tabs for description and contributors, an
 * overlaid channel logo and a collapsing top app bar. Whenever the pair or the bookmark state
 * changes, the private helper loads the channel logo and rebuilds the action visibility. It writes
 * both into remembered MutableStates that the composable reads back. Nothing below the effects is
 * drawn until the epg stream has emitted a non-null program.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.ImageProxy
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.toPx
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.CollapsingTopAppBar
import com.obteria.tvfellow.ImageCarousel
import com.obteria.tvfellow.TabItem
import com.obteria.tvfellow.TabLayoutInfo
import com.obteria.tvfellow.ui_extension.ContextActionClickListener
import com.obteria.tvfellow.ui_extension.DetailButtonContainerEpg
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.utils.CustomImage
import com.obteria.tvfellow.utils.ImageCache
import com.obteria.tvfellow.utils.Shadowed
import timber.log.Timber

/**
 * Drives every view model through state observation and effects, and passes action buttons' clicks
 * to actionClickListener; onNavIconClicked is only handed to the top app bar.
 */
@Composable
fun ProgramDetails(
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

    var sizeTopBar by remember { mutableStateOf(IntSize.Zero) }
    val scrollState = rememberScrollState()
    // Starts as null and stays null until the Rx source emits, which keeps the whole layout hidden
    // by the early return further down.
    val epg = programDetailViewModel.epg.subscribeAsState(null)
    // No initial value is given, so this is null until the LiveData holds a pair; the helper then
    // has nothing to compute from.
    val channelProgramPair = programDetailViewModel.channelProgramPair.observeAsState()
    // Filled asynchronously by the logo load in updateContextActionVisibility; while null, no logo
    // is overlaid.
    val currentChannelLogo = remember { mutableStateOf<Bitmap?>(null) }
    // Written only by updateContextActionVisibility; while null, the action button row is skipped
    // even if pairChanged is true.
    val actionVisibility = remember { mutableStateOf<ContextActionVisibility?>(null) }
    // remember keeps the first object read from the view model for the life of this composition,
    // and its value gates the action buttons.
    val pairChanged = remember { programDetailViewModel.pairChanged }

    val sidePaddingDp = 25.dp
    val context = LocalContext.current

    // Recreated empty on every recomposition and refilled further down before TabLayoutInfo reads
    // it, so tabs never accumulate duplicates across recompositions.
    val tabs = ArrayList<TabItem>()

    // The page count is read lazily through the lambda, so it reflects the tabs added later in the
    // same composition rather than the empty list at this point.
    val infoDescriptionPager = rememberPagerState(initialPage = 0) {
        tabs.size
    }

    // Kept in step with the pager in both directions by the two effects below: a tab click scrolls
    // the pager, and a settled swipe updates the index.
    var selectedTabIndex by remember { mutableIntStateOf(0) }

    // Keyed on the bookmark state, so toggling a bookmark recomputes the action buttons even when
    // the channel/program pair is unchanged.
    LaunchedEffect (programDetailViewModel.isBookmarked().value) {
        updateContextActionVisibility(programDetailViewModel, playerViewModel, mainViewModel, context, channelProgramPair, imagesViewModel, currentChannelLogo, actionVisibility)
    }

    // Runs once on first composition and again each time a new pair arrives, loading that
    // channel's logo and the matching actions.
    LaunchedEffect(channelProgramPair.value) {
        Timber.e("LaunchedEffect(actionButtonDataPair.value)")
        updateContextActionVisibility(
            programDetailViewModel, playerViewModel, mainViewModel, context, channelProgramPair, imagesViewModel, currentChannelLogo, actionVisibility
        )
    }

    // Animates rather than jumps, so a tab click slides the pager to the chosen page.
    LaunchedEffect(selectedTabIndex) {
        infoDescriptionPager.animateScrollToPage(selectedTabIndex)
        Timber.e("VodDetails Launchedeffekt")
    }

    // The index is copied only once scrolling stops; copying mid-swipe or mid-animation would feed
    // intermediate pages back into the effect above and restart the animation.
    LaunchedEffect(infoDescriptionPager.currentPage, infoDescriptionPager.isScrollInProgress) {
        if (!infoDescriptionPager.isScrollInProgress) {
            selectedTabIndex = infoDescriptionPager.currentPage
        }
    }

    // The effects above are already registered, so they keep running while this returns early with
    // an empty screen.
    if(epg.value == null) {
        return
    }


    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {

        Column(
            modifier = Modifier.verticalScroll(scrollState)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart

            ) {
                Column() {
                    Box(
                        modifier = Modifier.graphicsLayer {
                                // Moves the header up at half the scroll speed, so it drifts
                                // slower than the content above it.
                                translationY = -scrollState.value.toFloat() / 2f // Parallax effect
                                // Alpha is 1 minus the scroll offset divided by 232.toPx: it is 1
                                // at the top, 0.5 at half that offset and 0 once the scroll
                                // reaches it.
                                alpha = (-1f / 232.toPx * scrollState.value + 1 )// Fade out
                        },
                        contentAlignment = Alignment.BottomCenter

                    ) {
                        // Prefers the details image list; if that is null it falls back to a
                        // one-element list holding the program's single image, and to null if
                        // neither exists.
                        ImageCarousel(
                            epg.value?.details?.imageList?.map { ImageProxy("", it) }
                                ?: epg.value?.image?.let {
                                    listOf(ImageProxy("", it))
                                },
                            ImageCache.EPG
                        )

                        val windowBackground = ColorManager.windowBackground().toComposeColor()

                        // Transparent at the top and fully window-coloured from 65% of the height
                        // down, so the 28dp strip blends the bottom of the images into the page
                        // background.
                        val gradientBrush = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to windowBackground.copy(alpha = 0f),
                                0.65f to windowBackground
                            )
                        )

                        Box (
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(28.dp)
                                .background(gradientBrush)
                        )
                        //End Screenshot Gradient Brush
                    }

                    Column(
                        modifier = Modifier
                            .padding(
                                start = sidePaddingDp,
                                end = sidePaddingDp,
                                top = 20.dp
                            ),
                        verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.Top),
                        horizontalAlignment = Alignment.Start,
                    ) {

                        // Uses an empty string when the name is null, and long names are cut at
                        // two lines.
                        Text(
                            text = epg.value?.name ?: "",
                            color = ColorManager.windowBackgroundText().toComposeColor(),
                            maxLines = 2,
                            style = MobileCustomTypography.title1
                        )

                        // The subtitle row is only added when there is text, which avoids an empty
                        // headline-sized gap.
                        if (!epg.value?.extraSeriesSubtitleInfo.isNullOrEmpty()) {
                            Text(
                                text = epg.value?.extraSeriesSubtitleInfo ?: "",
                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                maxLines = 1,
                                style = MobileCustomTypography.headline
                            )
                        }

                        // The extra info line is built with the composition's context.
                        Text(
                            text = epg.value?.getExtraInfo(context) ?: "",
                            color = ColorManager.windowBackgroundText().toComposeColor(),
                            style = MobileCustomTypography.body
                        )
                    }

                    // Both conditions must hold: the view model's pairChanged flag is true and the
                    // helper has already produced a visibility object.
                    if (pairChanged.value) {
                        actionVisibility.value?.let {
                            DetailButtonContainerEpg(
                                actionVisibility = it,
                                padding = sidePaddingDp,
                                MainViewModel = mainViewModel,
                                actionClickListener
                            )
                        }
                    }



                    // The description tab is added whenever shortDescription is non-null, even if
                    // it is empty. When present, it always comes first, so it takes index 0.
                    epg.value?.shortDescription?.let {
                        tabs.add(TabItem(
                            title = getLabel(Label.txt_program_description_caption),
                            content = {
                                //Description
                                Text(
                                    text = it,
                                    color = ColorManager.windowBackgroundText().toComposeColor(),
                                    style = MobileCustomTypography.body
                                )
                            }
                        ))
                    }




                    // Each entry pairs a label key with a list of names; the tab is added only if
                    // at least one category has names.
                    epg.value?.details?.personsByCategory?.let { involvedPersonsList ->
                        if (involvedPersonsList.any { it.second.isNotEmpty() }) tabs.add(TabItem(
                            title = getLabel(Label.txt_program_contributors_caption),
                            content = {
                                Column() {
                                    // Categories with no names are skipped here too, so no heading
                                    // is shown without entries below it.
                                    involvedPersonsList.forEach { it ->
                                        if (it.second.isNotEmpty()) {

                                            Text(
                                                text = getLabel(it.first),
                                                color = ColorManager.windowBackgroundText().toComposeColor(),
                                                style = MobileCustomTypography.bodyBold
                                            )

                                            it.second.forEach {
                                                Text(
                                                    text = it,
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
                            }
                        ))
                    }

                    // If neither tab was added, the list passed here is empty and the pager has
                    // zero pages.
                    TabLayoutInfo(
                        tabs = tabs,
                        pagerState = infoDescriptionPager,
                        selectedTabIndex = selectedTabIndex,
                        onTabSelected = { index -> selectedTabIndex = index },
                    )


                }

                //Start Channel logo
                currentChannelLogo.value?.let { logo ->
                    Shadowed(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 20.dp, end = sidePaddingDp)
                            .height(40.dp)
                            .width(80.dp),
                        shadowColor = Color.Black,
                        offsetY = 0.dp,
                        offsetX = 0.dp,
                        blurRadius = 4.dp
                    ) {
                        // Drawn inside the outer Box after the header column, so the logo sits on
                        // top of the image at the top-right corner.
                        CustomImage(logo, Modifier)
                    }
                }
                //End Channel logo

            }
        }

        // Placed after the scrolling column in the same Box, so it draws over the content; it
        // receives the raw scroll offset to decide how far to collapse. Its option icon click does
        // nothing.
        CollapsingTopAppBar(
            modifier = Modifier.onGloballyPositioned {
                // Records the bar's measured size on every layout pass.
                sizeTopBar = it.size
            },
            title = epg.value?.name,
            scrollState = scrollState.value,
            navIconVisible = navIconVisible,
            onNavIconClicked = onNavIconClicked,
            onOptionIconClicked = { }
        )
    }
}



/**
 * Takes the latest channel/program pair and updates two holders: it starts an async logo load that
 * later fills currentChannelLogo, and it replaces actionVisibility with a fresh
 * ContextActionVisibility. With a null pair, no logo load starts, and a visibility with null
 * channel, entry and bookmark is still written.
 */
private fun updateContextActionVisibility(
    programDetailViewModel: ProgramDetailViewModel,
    playerViewModel: PlayerViewModel,
    mainViewModel: MainViewModel,
    context: Context,
    actionButtonDataPair: State<Pair<ChannelData, ProgramEntry.Epg>?>,
    imagesViewModel: ImagesViewModel,
    currentChannelLogo: MutableState<Bitmap?>,
    actionVisibility: MutableState<ContextActionVisibility?>
) {

    actionButtonDataPair.value?.let { pair ->
        pair.first?.let {
            // The callback runs whenever the load completes, so the logo can appear after the
            // action buttons have already been updated.
            imagesViewModel.loadImage(it.getChannelLogo(true), ImagesViewModel.ImageCacheOption.LOGO) {
                currentChannelLogo.value = it
            }
        }
    }

    // Both are null when the LiveData has no pair yet.
    val channel = actionButtonDataPair.value?.first
    val selEpg = actionButtonDataPair.value?.second

    // A temporary bookmark stored in the view model takes precedence over the entry's own flag;
    // the entry's flag is used only when getTmpBookmark returns null.
    val isBookmarked = selEpg?.let { programDetailViewModel.getTmpBookmark(it.id) ?: it.bookmarked }

    Timber.e("isBookmarked = " + isBookmarked)

    // Uses what the player view model reports as running now on this channel, and falls back to
    // the selected program when that is null. For example, with no current program, the selected
    // entry becomes programNow.
    val playableEpg = playerViewModel.getProgramNow(channel) ?: selEpg

    // If MainViewModel doesn't provide an emission device, take the OTT default
    val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

    // isBookmarked is computed with the same expression as isBookmarked above.
    actionVisibility.value = ContextActionVisibility(
        programEntry = selEpg,
        programNow = playableEpg,
        channelData = channel,
        deviceType = deviceType,
        showDeleteFromMultiRoom = false,
        isBookmarked = selEpg?.let { programDetailViewModel.getTmpBookmark(it.id) ?: it.bookmarked },
        context = context,
    )

}
