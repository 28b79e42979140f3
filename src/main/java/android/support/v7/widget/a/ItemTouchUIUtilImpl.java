/*
 * Moves the view of an item that is being dragged or swiped in a RecyclerView instead of painting
 * on the canvas. BaseImpl places the view at the offsets given for each frame and puts it back
 * when the gesture ends. Api21Impl also raises the view's elevation on the first active frame and
 * keeps the earlier value in a view tag, which clearView reads back. onDraw and clearView on the
 * same view share that tag, and clearView ends one drag's state.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.View;

class ItemTouchUIUtilImpl {

    /**
     * Moves the item by translating the view by dX and dY. Clearing puts both translations back to
     * zero, and the other two callbacks do nothing.
     */
    static class BaseImpl implements ItemTouchUIUtil {
        BaseImpl() {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // dX and dY are offsets from the view's laid-out place, so each frame sets them
            // outright instead of adding to the last frame's values.
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override
        public void clearView(View view) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }

        @Override
        public void onSelected(View view) {
        }
    }

    /**
     * Adds to the base behaviour: while an item is actively dragged, it is raised above its
     * siblings.
     */
    static class Api21Impl extends BaseImpl {
        Api21Impl() {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag doubles as a raised-already marker. The earlier value is stored only once
            // per drag, so later frames of the same drag do not overwrite it with the raised
            // value.
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = Float.valueOf(ViewCompat.getElevation(view));
                // One above the highest of the other children, so the dragged view is always above
                // them.
                ViewCompat.setElevation(view, 1.0f + findMaxElevation(recyclerView, view));
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            // The base onDraw still applies the translation on every frame, whether or not this
            // frame raised the view.
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(View view) {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                // Puts back the elevation saved on the first active frame, undoing the raise.
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            // The tag is cleared even when it held no Float, so the next drag stores a fresh
            // earlier value.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }

        // Highest elevation among the other children of the RecyclerView.
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            // Starting at zero means the result is never negative: with no other children, or only
            // negative elevations, it is 0 and the dragged view is set to 1.
            float f = 0.0f;
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                // The dragged view's own elevation is left out, so only its siblings set the level
                // it must exceed.
                if (child != itemView) {
                    float elevation = ViewCompat.getElevation(child);
                    if (elevation > f) {
                        f = elevation;
                    }
                }
            }
            return f;
        }
    }
}
