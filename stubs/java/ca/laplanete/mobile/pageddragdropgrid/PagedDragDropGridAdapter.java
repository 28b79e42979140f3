// Stand-in: the paged drag-and-drop grid's adapter interface, as PagedGridAdapter implements it.
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {
    /** Drop zone resource, -1 for none. */
    int a();

    /** Item count of a page. */
    int itemCountInPage(int page);

    /** The view of an item. */
    View view(int page, int index);

    /** Swaps two items of a page. */
    void swapItems(int page, int index, int targetIndex);

    /** Sets the grid metrics. */
    void initGridValues(int iconSize, int rows, int spacing, int gridSize);

    /** Page width, 0 for the grid's own. */
    int getPageWidth(int page);

    /** Moves an item to the previous page. */
    void moveItemToPreviousPage(int page, int index);

    /** Page count. */
    int pageCount();

    /** Moves an item to the next page. */
    void moveItemToNextPage(int page, int index);

    int d();

    int deleteDropZoneLocation();

    /** Deletes an item. */
    void deleteItem(int page, int index);

    /** The item object behind a view. */
    Object getItemAt(int page, int index);

    boolean showRemoveDropZone();

    boolean disableZoomAnimationsOnChangePage();

    /** Column count. */
    int columnCount();

    /** Row count. */
    int rowCount();

    /** Logs the layout. */
    void printLayout();
}
