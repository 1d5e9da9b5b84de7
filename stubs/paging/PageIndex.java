// Stand-in for the banner library's page helper (repackaged with banner.*): maps a looping adapter position to its item.
package paging;

public final class PageIndex {
    private PageIndex() {
    }

    /** Position 5 of 4 items is item 1; no items give 0. */
    public static int getRealPosition(int position, int pageSize) {
        if (pageSize == 0) {
            return 0;
        }
        return (position + pageSize) % pageSize;
    }
}
