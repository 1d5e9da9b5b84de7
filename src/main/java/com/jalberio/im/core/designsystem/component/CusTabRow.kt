/*
 * Lays out a horizontally scrollable row of tabs with an indicator drawn under them. The tabs are
 * subcomposed and measured first, all at one shared height, and then placed left to right. Their
 * positions are recorded as a `TabPosition` list. That list feeds the indicator's modifier: the
 * pager-driven one when a `pagerState` is given, otherwise the animated one aimed at
 * `selectedTabIndex`. After placement, the same positions and the selected index go to
 * `scrollableTabData.onLaidOut`.
 */
package com.jalberio.im.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

@Composable
fun CusTabRow(
    modifier: Modifier = Modifier,
    selectedTabIndex: Int = 0, //选中项
    pagerState: PagerState? = null, //动画时指定pagerState
    indicator: @Composable () -> Unit = { }, //指示器
    tabs: @Composable () -> Unit, //row中展示的条目
) {

    // The same scroll state drives `horizontalScroll` below and is handed to `ScrollableTabData`,
    // so both refer to one scroll position.
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on `scrollState` and `coroutineScope`, so one instance is kept across recompositions
    // while those two stay the same.
    val scrollableTabData = remember(scrollState, coroutineScope) {
        ScrollableTabData(
            scrollState = scrollState,
            coroutineScope = coroutineScope
        )
    }

    Box(
        modifier = modifier.horizontalScroll(scrollState),
        contentAlignment = Alignment.Center
    ) {

        // `SubcomposeLayout` is used because the indicator's modifier needs the tab positions,
        // which exist only after the tabs are measured; the indicator slot is therefore
        // subcomposed after that.
        SubcomposeLayout(modifier = Modifier.wrapContentSize()) { constraits ->

            val tabMeasurables = subcompose("tabs", tabs)

            // Takes the tallest minimum intrinsic height, e.g. tabs of 40 and 48 px give 48, and
            // every tab is then measured exactly 48 tall; with no tabs it stays 0.
            var maxTabHeight = 0
            tabMeasurables.forEach {
                maxTabHeight = max(maxTabHeight, it.minIntrinsicHeight(Constraints.Infinity))
            }
            // The width is unbounded so each tab takes its own width; the row can grow past the
            // viewport, which the horizontal scroll handles.
            val constrait = Constraints(
                minWidth = 0,
                maxWidth = Constraints.Infinity,
                minHeight = maxTabHeight,
                maxHeight = maxTabHeight
            )
            // Running x in px, e.g. widths 100, 80 and 120 give lefts 0, 100 and 180 and a total
            // width of 300.
            var currentx = 0
            val tabPlacebles = mutableListOf<Placeable>()
            val tabPosition = mutableListOf<TabPosition>()
            tabMeasurables.forEach {
                val placeble = it.measure(constrait)
                tabPlacebles.add(placeble)
                tabPosition.add(
                    TabPosition(currentx.toDp(), placeble.width.toDp(), placeble.width.toDp())
                )
                currentx += placeble.width
            }
            //所有条目的宽
            val tabswidth = tabPlacebles.sumOf { it.width }

            // The indicator is measured with the parent's width constraints but with its height
            // freed; only the first measurable from the slot is used.
            val indicatormeasurable = kotlin.run {
                val indicatores = subcompose("indicator") {
                    Box(
                        modifier = if (pagerState != null) {
                            Modifier.pagerTabIndicatorOffset(pagerState, tabPosition)
                        } else {
                            Modifier.tabIndicatorOffset(tabPosition[selectedTabIndex])
                        },
                        contentAlignment = Alignment.Center
                    ) {
                        indicator()
                    }
                }
                indicatores.firstOrNull()
                    ?.measure(constraits.copy(minHeight = 0, maxHeight = Constraints.Infinity))
            }
            // The layout height is the larger of the tab height and the indicator height, e.g. 48
            // and 52 give 52.
            val tarnscriptwithindicatorover = max(
                maxTabHeight,
                indicatormeasurable?.height ?: 0
            )


            layout(tabswidth, tarnscriptwithindicatorover) {

                // Placed at x 0 and aligned to the bottom, e.g. y = 52 - 52 = 0. The horizontal
                // position comes from the offset modifier on the Box wrapping the indicator.
                indicatormeasurable?.placeRelative(
                    0,
                    tarnscriptwithindicatorover - indicatormeasurable.height
                )

                // Each tab is centred vertically, e.g. (52 - 48) / 2 = 2, and placed at the same
                // running x used for its `TabPosition`.
                var currentx = 0
                tabPlacebles.forEach {
                    it.placeRelative(
                        currentx,
                        (tarnscriptwithindicatorover - it.height) / 2
                    )
                    currentx += it.width
                }
                // Runs inside the placement block, so it is called on every layout pass with the
                // current positions and selected index; the layout scope is passed in as the
                // density.
                scrollableTabData.onLaidOut(
                    density = this@SubcomposeLayout,
                    edgeOffset = 0,
                    tabPositions = tabPosition,
                    selectedTab = selectedTabIndex
                )
            }
        }
    }

}

// Animates the indicator's width and offset toward the given tab position
fun Modifier.tabIndicatorOffset(currentTabPosition: TabPosition): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "tabIndicatorOffset"
        value = currentTabPosition
    }
) {
    // Width and offset both use the same 250 ms tween, so the indicator slides and resizes
    // together when the target tab changes.
    val currentTabWidth by animateDpAsState(
        targetValue = currentTabPosition.width,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)
    )
    val indicatorOffset by animateDpAsState(
        targetValue = currentTabPosition.left,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)
    )
    // `fillMaxWidth` followed by `wrapContentSize(BottomStart)` pins the indicator to the bottom
    // start of the full row width, so the x offset equals the tab's left edge.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(currentTabWidth)
}
