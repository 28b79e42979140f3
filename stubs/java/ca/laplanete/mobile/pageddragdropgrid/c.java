// Stand-in: the paged grid's listener for a page change made by a swipe.
package ca.laplanete.mobile.pageddragdropgrid;

public interface c {
    void a(PagedDragDropGrid grid, int page);
}
