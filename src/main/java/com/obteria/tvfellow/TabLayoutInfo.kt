package com.obteria.tvfellow

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.utils.toComposeColor

/**
 * One tab of a detail screen: its caption and what the page under it shows.
 */
data class TabItem(val title: String, val content: @Composable () -> Unit)

/**
 * A tab row over a pager with one page per tab. A tab click reports the index through
 * onTabSelected; the caller moves pagerState and feeds swipes back as selectedTabIndex.
 * With no tabs nothing is drawn.
 */
@Composable
fun TabLayoutInfo(
    tabs: List<TabItem>,
    pagerState: PagerState,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    if (tabs.isEmpty()) return

    TabRow(
        selectedTabIndex = selectedTabIndex.coerceIn(0, tabs.size - 1),
        backgroundColor = ColorManager.windowBackground().toComposeColor(),
        contentColor = ColorManager.windowBackgroundText().toComposeColor()
    ) {
        tabs.forEachIndexed { index, tab ->
            Tab(
                selected = index == selectedTabIndex,
                onClick = { onTabSelected(index) },
                modifier = Modifier.testTag("Tab_${tab.title}"),
                text = { Text(text = tab.title) }
            )
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) { page ->
        Box(modifier = Modifier.padding(start = 25.dp, end = 25.dp, top = 15.dp, bottom = 15.dp)) {
            if (page < tabs.size) tabs[page].content()
        }
    }
}
