// Stand-in for the paged drag-and-drop grid library, a small working replacement: shows the
// current page's items in the adapter's columns, pages on a swipe, passes taps, and drags an item
// after a long press onto another item (swap) or past the left or right edge (previous or next
// page).
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PagedDragDropGrid extends ViewGroup {
    private PagedDragDropGridAdapter adapter;
    private OnClickListener clickListener;
    private OnPageChangedListener pageChangedListener;
    private OnPagenumberChangedListener pagenumberChangedListener;
    private int currentPage;
    private float downX;
    private View dragged = null;
    private final int touchSlop;

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        showPage();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        showPage();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setOnPagenumberChangedListener(OnPagenumberChangedListener listener) {
        pagenumberChangedListener = listener;
    }

    /** The current page. */
    public int currentPage() {
        return currentPage;
    }

    /** Goes to a page. */
    public void scrollToPage(int page) {
        currentPage = page;
        showPage();
        if (pagenumberChangedListener != null) {
            pagenumberChangedListener.onPagenumberChanged(currentPage);
        }
    }

    /** Empties a page through the adapter. */
    public void clearPage(int page) {
        for (int i = adapter.itemCountInPage(page) - 1; i >= 0; i--) {
            adapter.deleteItem(page, i);
        }
        if (page == currentPage) {
            showPage();
        }
    }

    /** Starts dragging an item view. */
    public boolean onLongClick(View view) {
        dragged = view;
        return true;
    }

    private void showPage() {
        removeAllViews();
        dragged = null;
        if (adapter == null) {
            return;
        }
        if (currentPage >= adapter.pageCount()) {
            currentPage = Math.max(adapter.pageCount() - 1, 0);
        }
        for (int i = 0; i < adapter.itemCountInPage(currentPage); i++) {
            View item = adapter.view(currentPage, i);
            item.setTag(adapter.getItemAt(currentPage, i));
            item.setOnClickListener(clickListener);
            addView(item);
        }
    }

    private void goToPage(int page) {
        if (page < 0 || page >= adapter.pageCount() || page == currentPage) {
            return;
        }
        currentPage = page;
        showPage();
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(this, currentPage);
        }
        if (pagenumberChangedListener != null) {
            pagenumberChangedListener.onPagenumberChanged(currentPage);
        }
    }

    /**
     * A drop only swaps items or changes page in this stub: no delete zone is shown and deleteItem
     * is never called, unlike the library's grid, which offers a delete zone while dragging when
     * the adapter's showRemoveDropZone is true.
     */
    private void drop(float x, float y) {
        int from = indexOfChild(dragged);
        if (x < 0) {
            adapter.moveItemToPreviousPage(currentPage, from);
        } else if (x > getWidth()) {
            adapter.moveItemToNextPage(currentPage, from);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i != from && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    adapter.swapItems(currentPage, from, i);
                    break;
                }
            }
        }
        showPage();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        return dragged != null || Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (dragged != null) {
                    drop(event.getX(), event.getY());
                } else if (event.getX() - downX < -touchSlop) {
                    goToPage(currentPage + 1);
                } else if (event.getX() - downX > touchSlop) {
                    goToPage(currentPage - 1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = adapter == null ? 1 : Math.max(adapter.columnCount(), 1);
        int cellWidth = 0;
        int cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(cellWidth * columns, widthMeasureSpec),
                resolveSize(cellHeight * columns, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = adapter == null ? 1 : Math.max(adapter.columnCount(), 1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % columns) * child.getMeasuredWidth();
            int top = (i / columns) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
