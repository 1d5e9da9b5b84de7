// Stand-in for BannerViewPager's position helper (BannerUtils), which the repackaged banner adapter calls under this name.
package paging;

public final class PageIndex {
    private PageIndex() {
    }

    /** Maps a position of the looping pager (which reports more items than it has) to the real item. */
    public static int getRealPosition(int position, int realCount) {
        return realCount == 0 ? 0 : (position % realCount + realCount) % realCount;
    }
}
