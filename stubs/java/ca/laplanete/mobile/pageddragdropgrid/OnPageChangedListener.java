// Stand-in: the paged grid's listener for a page change made by a swipe.
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid grid, int page);
}
