/*
 * Builds a Compose sticker panel with a tab row on top, a horizontal pager in the middle and a
 * caption bar below, all driven by one selectedPage state held in StickerPanel. Page 0 is a grid
 * of text emoji. Page 1 merges the stickers of the package with the fixed id with the view model's
 * favorites. Each later page shows the stickers of the named package at page - 1. Tab taps set
 * selectedPage, which scrolls the pager, and pager swipes report targetPage back through the same
 * state, so tabs, pages and caption stay in step.
 */
@file:OptIn(ExperimentalGlideComposeApi::class)

package com.jalberio.im.component.sticker

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.jalberio.im.component.album.engine.model.StickerIdImage
import com.jalberio.im.component.message.data.EmojiIcon
import com.jalberio.im.component.message.emoji.DisplayRules
import com.jalberio.im.component.sticker.model.StickerQueryPkgInfo
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.sticker.viewmodel.StickerViewModel
import com.jalberio.im.core.designsystem.component.CusTabRow
import com.jalberio.im.core.designsystem.component.clickableNoRipper
import com.jalberio.im.core.designsystem.theme.CusAppTheme
import com.jalberio.im.core.designsystem.theme.LocalCusIsDarkTheme
import com.jalberio.im.core.designsystem.theme.themedPainterResource
import logging.Logger
import app.res2.DrawableIds
import app.res2.StringResourceIds

/**
 * Lays out emoji in a fixed-column grid, and each cell forwards its emoji to onClick. The default
 * list is fetched from DisplayRules each time the caller omits it. With 8 columns of 45.dp cells,
 * SpaceBetween spreads the leftover row width between cells.
 */
@Composable
fun EmojiGrid(
    list: List<EmojiIcon> = DisplayRules.getAllByType(),
    columns: Int = 8,
    onClick: (emoji: EmojiIcon) -> Unit,
) {
    LazyVerticalGrid(
        GridCells.Fixed(columns),
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(5.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Items have no key, so cells are identified by position in the list.
        items(list) {
            EmojiItem(it, onClick)
        }
    }
}

@Composable
fun EmojiItem(
    icon: EmojiIcon,
    onClick: (emoji: EmojiIcon) -> Unit,
) {
    // Each emoji sits in a fixed 45x42 dp box, and the whole box is the tap target, with no
    // ripple.
    Box(
        modifier = Modifier
            .size(45.dp, 42.dp)
            .clickableNoRipper {
                onClick.invoke(icon)
            },
        contentAlignment = Alignment.Center,
    ) {
        // Emoji are drawn as text glyphs at 20.sp, not as images.
        Text(text = icon.value, fontSize = 20.sp)
    }
}


@Composable
private fun StickerAddItem(onClick: () -> Unit) {
    // Uses the same 64 dp size as the sticker cells, so the add button lines up with the favorites
    // grid.
    Image(
        painter = themedPainterResource(id = DrawableIds.ic_sticker_add),
        contentDescription = "add",
        modifier = Modifier
            .size(64.dp)
            .clickableNoRipper(onClick),
    )
}

@Composable
private fun StickerBottomBar(
    selectedPage: Int,
    list: List<StickerQueryPkgInfo>,
    onBrandClick: () -> Unit,
) {
    // Left side shows a caption for the selected page, and the right side shows a brand button
    // only on the emoji page.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // If the package at selectedPage - 1 in the unfiltered list has the fixed id, the caption
        // is the STICKERS string. Otherwise it is the name of the named package at that index, or
        // "" when the index is out of range. On page 0, getOrNull(-1) gives null, and the
        // resulting title is ignored below.
        val title = run {
            if (list.getOrNull(selectedPage - 1)?.packageId == "B7PkR9sCt8wgp4pXwxb-uuIu1ys") {
                return@run stringResource(StringResourceIds.STICKERS)
            }
            val namedPackages = list.filter {
                !it.packageName.isNullOrEmpty()
            }
            namedPackages.getOrNull(selectedPage - 1)?.packageName ?: ""
        }

        Text(
            text = if (selectedPage == 0) stringResource(StringResourceIds.EMOJI) else title,
            modifier = Modifier.padding(top = 27.dp, end = 16.dp, bottom = 15.dp),
            color = CusAppTheme.colors.textStickerPkgName,
            style = CusAppTheme.textStyle.bodySmall13,
        )
        // The brand button is shown only while the emoji page is selected.
        if (selectedPage == 0) {
            Box(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(72.dp, 40.dp)
                    .background(
                        color = CusAppTheme.colors.brand,
                        shape = RoundedCornerShape(5.dp),
                    )
                    .clickableNoRipper(onBrandClick),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = themedPainterResource(
                        id = DrawableIds.ic_common_frame_white_back,
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .size(62.dp, 26.dp),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

@Composable
internal fun StickerImageItem(
    info: StickerQueryStickerInfo,
    onClick: (sticker: StickerQueryStickerInfo) -> Unit,
) {
    // Loads the sticker through Glide by its id wrapped in StickerIdImage, and shows the
    // placeholder drawable until it arrives.
    GlideImage(
        model = StickerIdImage(
            info.stickerId,
        ),
        contentDescription = "sticker",
        modifier = Modifier
            .size(64.dp)
            .clickableNoRipper {
                onClick.invoke(info)
            },
        loading = placeholder(DrawableIds.ic_sticker_placeholder),
    )
}

/**
 * 表情
 */
@Composable
fun StickerPanel(
    onEmojiClick: (emoji: EmojiIcon) -> Unit = {},
    onBrandClick: () -> Unit = {},
    onAddClick: () -> Unit = {},
    onStickerClick: (sticker: StickerQueryStickerInfo) -> Unit = {},
) {
    // The single source of the selected page for tabs, pager and caption. A plain remember drops
    // it back to 0 when the panel leaves composition.
    var selectedPage by remember {
        mutableStateOf(0)
    }

    val stickerViewModel = hiltViewModel<StickerViewModel>()
    // Package list from the view model as Compose state, so each new emission recomposes the
    // panel.
    val pkgListState = stickerViewModel.pkgs.collectAsState()

    val list by pkgListState
    // 分页 标签 数量
    val pageTabCount = list.filter {
        !it.packageName.isNullOrEmpty()
    }.size + 1

    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部
        if (list.isNotEmpty()) {
            // The tab row and its divider appear only once packages exist. The pager and bottom
            // bar are shown regardless.
            StickerTopBar(
                pageTabCount,
                list,
                selectedPage,
            ) {
                // Tab taps write selectedPage, which the pager's LaunchedEffect then turns into a
                // scroll.
                selectedPage = it
            }
            // 顶部分割线
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(CusAppTheme.colors.divider1),
            )
        }

        // 中间
        StickerHorizontalPager(
            selectedPage,
            pageTabCount,
            list,
            onEmojiClick,
            onBrandClick,
            onAddClick,
            onStickerClick,
        ) {
            // Pager swipes write the same state, which moves the tab highlight and caption.
            selectedPage = it
        }

        // 底部
        StickerBottomBar(selectedPage, list, onBrandClick)
    }
}

/**
 * 中间
 */
@Composable
private fun ColumnScope.StickerHorizontalPager(
    selectedTabIndex: Int,
    pageTabCount: Int,
    list: List<StickerQueryPkgInfo> = emptyList(),
    onEmojiClick: (emoji: EmojiIcon) -> Unit,
    onBrandClick: () -> Unit,
    onAddClick: () -> Unit,
    onStickerClick: (sticker: StickerQueryStickerInfo) -> Unit,
    pageScroll: (currentPage: Int) -> Unit,
) {
    // ============================================ 分页
    val pagerState = rememberPagerState { pageTabCount }
    // Update the page when the tab changes
    LaunchedEffect(key1 = selectedTabIndex, block = {
        if (pagerState.targetPage != selectedTabIndex) {
            // The guard skips the scroll when the change came from a swipe. For example, a swipe
            // to page 2 makes targetPage 2, which calls pageScroll(2) and sets selectedPage to 2,
            // and the effect then finds targetPage already 2 and does nothing.
            pagerState.scrollToPage(selectedTabIndex)
        }
    })
    // Keyed on pagerState, so one collector runs for the pager's lifetime. snapshotFlow emits each
    // new targetPage, which is reported as soon as a swipe settles on its target, before the
    // scroll animation ends.
    LaunchedEffect(key1 = pagerState, block = {
        snapshotFlow {
            pagerState.targetPage
        }.collect {
            pageScroll(it)
        }
    })

    // 中间
    HorizontalPager(
        pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .heightIn(max = 266.dp),
    ) { page ->
        when (page) {
            // Page 0
            0 -> StickerPanelEmojiPage(onEmojiClick, onBrandClick)
            // page 1
            1 -> StickerPanelFavPage(list, onAddClick, onStickerClick)
            // other page
            else -> {
                // Uses the same non-empty-name filter as the tab count and the tab icons, so page
                // indices match tab indices.
                val namedPackages = list.filter {
                    !it.packageName.isNullOrEmpty()
                }
                // Page p shows the named package at p - 1, so page 3 shows named package 2. An
                // index with no package gives an empty grid.
                val stickers = namedPackages.getOrNull(page - 1)?.stickers ?: emptyList()
                StickerPanelRegularPage(stickers, onStickerClick)
            }
        }
    }
}

/**
 * 顶部
 */
@Composable
fun StickerTopBar(
    pageTabCount: Int = 0,
    list: List<StickerQueryPkgInfo> = emptyList(),
    selectedPage: Int = 0,
    onTabSelect: (currentPage: Int) -> Unit,
) {
    // CusTabRow receives selectedPage as the highlighted index. Each tab is a fixed-width column
    // built below.
    CusTabRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        selectedTabIndex = selectedPage,
    ) {
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        // Splits the screen width evenly across tabs with a 51 dp minimum. On a 360 dp screen, 5
        // tabs get 72 dp each, while 10 tabs would get 36 dp and are raised to 51 dp, so the row
        // then exceeds the screen width.
        val itemW0 = screenWidth / pageTabCount
        val itemW = if (itemW0 > 51.dp) {
            itemW0
        } else {
            51.dp
        }
        // The repeat index is both the tab index and the page index passed to onTabSelect.
        repeat(pageTabCount) {
            Column(
                modifier = Modifier
                    .height(48.dp)
                    .width(itemW)
                    .clickableNoRipper {
                        onTabSelect(it)
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Page 0 固定 tab
                if (it == 0) {
                    Image(
                        painter = themedPainterResource(
                            id = if (it == selectedPage) {
                                DrawableIds.ic_sticker_tab_emoji_selected
                            } else {
                                DrawableIds.ic_sticker_tab_emoji
                            },
                        ),
                        contentDescription = "tag",
                    )
                } else {
                    // other page tab
                    val isDarkThemeEnabled = LocalCusIsDarkTheme.current
                    // Icons are read from the named package list at it - 1, the same list the pages use.
                    val tag = list.filter { pkg ->
                        !pkg.packageName.isNullOrEmpty()
                    }.getOrNull(it - 1)?.icons
                    // In dark theme, missing icon ids are filled in: active falls back to default,
                    // activeDark to active, and defaultDark to default. These writes go into the
                    // icons object of the package in the list, so the fallbacks stay on that
                    // object after this composition.
                    if (isDarkThemeEnabled) {
                        if (tag?.active.isNullOrEmpty()) {
                            tag?.active = tag?.default
                        }
                        if (tag?.activeDark.isNullOrEmpty()) {
                            tag?.activeDark = tag?.active
                        }
                        if (tag?.defaultDark.isNullOrEmpty()) {
                            tag?.defaultDark = tag?.default
                        }

                        // The selected tab shows its active dark icon, and the other tabs show
                        // their default dark icon.
                        val u = if (it == selectedPage) {
                            tag?.activeDark
                        } else {
                            tag?.defaultDark
                        }

                        GlideImage(
                            model = StickerIdImage(
                                u ?: "",
                            ),
                            contentDescription = "sticker",
                            modifier = Modifier
                                .size(37.dp),
                        )
                    } else {
                        // The light theme fills only a missing active icon from default.
                        if (tag?.active.isNullOrEmpty()) {
                            tag?.active = tag?.default
                        }

                        // The selected tab shows the active icon, and the other tabs show the
                        // default icon.
                        val u = if (it == selectedPage) {
                            tag?.active
                        } else {
                            tag?.default
                        }

                        GlideImage(
                            model = StickerIdImage(
                                u ?: "",
                            ),
                            contentDescription = "sticker",
                            modifier = Modifier
                                .size(37.dp),
                        )
                    }
                }
            }
        }
    }
}


@Composable
fun StickerPanelEmojiPage(
    onEmojiClick: (emoji: EmojiIcon) -> Unit,
    onBrandClick: () -> Unit,
) {
    // Shows the full emoji set from DisplayRules in an 8-column grid.
    EmojiGrid(list = DisplayRules.getAllByType(), onClick = onEmojiClick)
}

// page 1 [添加和收藏的] 表情
@Composable
private fun StickerPanelFavPage(
    list: List<StickerQueryPkgInfo> = emptyList(),
    onAddClick: () -> Unit = {},
    onStickerClick: (sticker: StickerQueryStickerInfo) -> Unit = {},
) {
    val stickerViewModel = hiltViewModel<StickerViewModel>()

    // Favorites come from the view model as state, so this page recomposes when they change.
    val serverFavoritesListState = stickerViewModel.favorites.collectAsState()
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val itemW: Dp = 64.dp
    val spacedBy = 3
    // Spreads the width left after a 16 dp margin and four 64 dp cells over the 3 gaps. On a 360
    // dp screen this gives (360 - 16 - 256) / 3 ≈ 29.3 dp between cells.
    val space = (screenWidth - 16.dp - itemW * 4) / spacedBy

    val serverFavoritesList = serverFavoritesListState.value
    // Runs, and logs, each time a new favorites list arrives, because the list is the effect key.
    LaunchedEffect(key1 = serverFavoritesList, block = {
        Logger.d("sticker ready to recompose")
    })

    // Merged list of the fixed-id package's stickers and the favorites, recomputed only when
    // either input changes.
    val stickerList = rememberFavStickers(list, serverFavoritesList)

    LazyVerticalGrid(
        GridCells.Fixed(4),
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(space),
    ) {
        // 添加按钮
        item(key = "sticker_add") {
            // The add button always takes the first cell, even when there are no stickers.
            StickerAddItem(onAddClick)
        }
        // Items are keyed by stickerId. Duplicate keys would make the lazy grid throw, and
        // rememberFavStickers drops repeated ids first.
        items(stickerList.size, key = { stickerList[it].stickerId }) {
            val info = stickerList[it]
            StickerImageItem(info, onStickerClick)
        }
    }


}

@Composable
private fun rememberFavStickers(
    list: List<StickerQueryPkgInfo>,
    serverFavoritesList: List<StickerQueryStickerInfo>,
): List<StickerQueryStickerInfo> {
    // Keyed on both inputs. The block reads no snapshot state, so the value changes only when
    // remember recomputes for new keys.
    return remember(list, serverFavoritesList) {
        derivedStateOf {
            // Stickers of the first package with the fixed id come first, ahead of the favorites.
            val serverList = list.firstOrNull {
                it.packageId == "B7PkR9sCt8wgp4pXwxb-uuIu1ys"
            }?.stickers
            val serverExistsStickerIds = hashSetOf<String>()

            (serverList ?: emptyList())
                .plus(serverFavoritesList)
                .filter {
                    // HashSet.add returns false for an id it already holds, so only the first copy
                    // of each id is kept, and the package's copy wins over a favorite. For
                    // example, package [a, b] plus favorites [b, c] gives [a, b, c], which is then
                    // ordered by TimestampComparator.
                    serverExistsStickerIds.add(it.stickerId)
                }
                // sort
                .sortedWith(TimestampComparator())
        }
    }.value
}

// page 2 - ... 表情
@Composable
fun StickerPanelRegularPage(
    list: List<StickerQueryStickerInfo> = emptyList(),
    onSelect: (sticker: StickerQueryStickerInfo) -> Unit = {},
) {
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val itemW: Dp = 64.dp
    val spacedBy = 3
    val padding = 16.dp
    // Uses the same gap formula as the favorites page, so both grids have matching column spacing.
    val space = (screenWidth - padding - itemW * 4) / spacedBy
    LazyVerticalGrid(
        GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp),
        // 垂直间隙
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(space),
    ) {
        // Items are unkeyed and addressed by index, so each cell shows list[it] and reports that
        // sticker through onSelect.
        items(list.size) {
            StickerImageItem(list[it], onSelect)
        }
    }
}
