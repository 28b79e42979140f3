// Stand-in: the paged drag-and-drop grid's adapter interface, as PagedGridAdapter implements it.
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface f {
    /** Drop zone resource, -1 for none. */
    int a();

    /** Item count of a page. */
    int a(int page);

    /** The view of an item. */
    View a(int page, int index);

    /** Swaps two items of a page. */
    void a(int page, int index, int targetIndex);

    /** Sets the grid metrics. */
    void a(int iconSize, int rows, int spacing, int gridSize);

    /** Page width, 0 for the grid's own. */
    int b(int page);

    /** Moves an item to the previous page. */
    void b(int page, int index);

    /** Page count. */
    int c();

    /** Moves an item to the next page. */
    void c(int page, int index);

    int d();

    int e();

    /** Deletes an item. */
    void d(int page, int index);

    /** The item object behind a view. */
    Object e(int page, int index);

    boolean f();

    boolean g();

    /** Column count. */
    int h();

    /** Row count. */
    int i();

    /** Logs the layout. */
    void b();
}
