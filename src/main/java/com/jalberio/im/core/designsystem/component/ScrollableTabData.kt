/*
 * Keeps the selected tab of a horizontally scrolling tab row centred in view. On each layout pass,
 * onLaidOut compares the selected index with the one stored in selectedTab. When it differs,
 * calculateTabOffset turns that tab's position into a scroll offset clamped to the scrollable
 * range, and a 250 ms eased animateScrollTo is launched in the supplied scope.
 */
package com.jalberio.im.core.designsystem.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollableTabData(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Stored so that later layout passes with the same selection do not start another scroll.
     */
    private var selectedTab: Int? = null

    private fun calculateTabOffset(
        tab: TabPosition,
        density: Density,
        edgeOffset: Int,
        tabPositions: List<TabPosition>,
    ): Int = with(density) {
        val totalTabRowWidth = tabPositions.last().right.roundToPx() + edgeOffset
        // The viewport width is the full row width minus the largest scroll offset.
        val visibleWidth = totalTabRowWidth - scrollState.maxValue
        val tabOffset = tab.left.roundToPx()
        val scrollerCenter = visibleWidth / 2
        val tabWidth = tab.width.roundToPx()
        val centeredTabOffset = tabOffset - (scrollerCenter - tabWidth / 2)
        val availableSpace = (totalTabRowWidth - visibleWidth).coerceAtLeast(0)
        // Example: last right 400 px, edgeOffset 0 and maxValue 100 give a visible width of 300,
        // so a tab at left 250 with width 50 gives 250 - (150 - 25) = 125, which is clamped to
        // 100.
        centeredTabOffset.coerceIn(0, availableSpace)
    }

    fun onLaidOut(
        density: Density,
        edgeOffset: Int,
        tabPositions: List<TabPosition>,
        selectedTab: Int,
    ) {
        if (this.selectedTab == null || this.selectedTab != selectedTab) {
            // Set before the lookup, so an index with no position is not tried again until the
            // selection changes.
            this.selectedTab = selectedTab
            tabPositions.getOrNull(selectedTab)?.let {
                val targetOffset = calculateTabOffset(it, density, edgeOffset, tabPositions)
                if (scrollState.value != targetOffset) {
                    coroutineScope.launch {
                        scrollState.animateScrollTo(
                            targetOffset,
                            animationSpec = tween(
                                durationMillis = 250,
                                easing = FastOutSlowInEasing
                            )
                        )
                    }
                }
            }
        }
    }
}
