/*
 * Derives a tab-indicator modifier straight from a pager's scroll position, with no animation, and
 * defines a click modifier that shows no indication.
 */
package com.jalberio.im.core.designsystem.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import kotlin.math.abs

fun Modifier.pagerTabIndicatorOffset(pagerState: PagerState,tabPositions: List<TabPosition>): Modifier {
    return composed {
        // Reading these pager values inside `composed` makes the indicator follow the pager on
        // every scroll frame.
        val currentPage = pagerState.currentPage
        val currentPageOffsetFraction = pagerState.currentPageOffsetFraction
        val currentTabPosition = tabPositions.getOrNull(currentPage)
        // Neighbouring tab in the direction the pager is being scrolled
        val nextTabPosition = tabPositions.getOrNull(
            if (currentPageOffsetFraction > 0.0f) currentPage + 1 else currentPage - 1
        )
        // For example, with currentPage 1 and fraction 0.25, the neighbour is tab 2, and the lefts
        // 100 and 180 interpolate to 120.
        val fraction = abs(currentPageOffsetFraction)
        // When there is no neighbour, e.g. on page 0 with a fraction of 0 the index is -1, the
        // current tab is used as is; when the list has no entry for the page, the result is 0.dp.
        val history = if (nextTabPosition != null && currentTabPosition != null) {
            lerp(currentTabPosition.left, nextTabPosition.left, fraction)
        } else {
            currentTabPosition?.left ?: 0.dp
        }
        val width = if (nextTabPosition != null && currentTabPosition != null) {
            lerp(currentTabPosition.width, nextTabPosition.width, fraction)
        } else {
            currentTabPosition?.width ?: 0.dp
        }
        this
            .fillMaxWidth()
            .wrapContentSize(Alignment.BottomStart)
            .offset(x = history)
            .width(width)
    }
}

@Composable
fun Modifier.clickableNoRipper(onClick:()->Unit):Modifier{
    // The interaction source is remembered across recompositions, and passing null as the
    // indication means no ripple is drawn.
    return clickable(remember {
        MutableInteractionSource()
    }, null){
        onClick()
    }
}
