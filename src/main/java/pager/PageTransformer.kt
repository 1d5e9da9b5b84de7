/*
 * Adapter for the boarding banner. Each item is a page number, and bindItem sets that page's
 * picture as the background of the shared page layout.
 */
package pager

import app.res2.DrawableIds
import app.res2.LayoutRes2
import banner.BannerPagerAdapter
import banner.CachedViewHolder

/**
 * The pages of the boarding banner: page n (1 to 4) shows the n-th boarding picture.
 */
class PageTransformer : BannerPagerAdapter<Int, CachedViewHolder>() {

    override fun getItemLayoutId(i: Int): Int = LayoutRes2.item_boarding_banner_list

    override fun bindItem(vh: CachedViewHolder, t: Int, i: Int, i2: Int) {
        // Page numbers outside 1 to 4 are clamped: 0 or less shows the first picture, 5 or more
        // the last. Example: page 3 maps to index 2.
        vh.itemView.setBackgroundResource(pictures[(t - 1).coerceIn(0, pictures.size - 1)])
    }

    companion object {
        private val pictures = intArrayOf(
            DrawableIds.ic_boarding_banner_bg_0,
            DrawableIds.ic_boarding_banner_bg_1,
            DrawableIds.ic_boarding_banner_bg_2,
            DrawableIds.ic_boarding_banner_bg_3
        )
    }
}
