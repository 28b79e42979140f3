package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.aa;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {

    /**
     * Moves the item by translating the view by dX and dY. Clearing puts both translations back to
     * zero, and the other two callbacks do nothing.
     */
    static class b implements android.support.v7.widget.a.b {
        b() {
        }

        @Override // android.support.v7.widget.a.b
        public void a(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        @Override // android.support.v7.widget.a.b
        public void b(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }

        @Override // android.support.v7.widget.a.b
        public void a(View view) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }

        @Override // android.support.v7.widget.a.b
        public void b(View view) {
        }
    }

    /**
     * Adds to the base behaviour: while an item is actively dragged, it is raised above its
     * siblings.
     */
    static class a_2 extends b {
        a_2() {
        }

        @Override // android.support.v7.widget.a.c.b, android.support.v7.widget.a.b
        public void a(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag doubles as a raised-already marker. The earlier value is stored only once
            // per drag, so later frames of the same drag do not overwrite it with the raised
            // value.
            if (isCurrentlyActive && view.getTag(android.support.v7.d.b.f.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = Float.valueOf(aa.K(view));
                // One above the highest of the other children, so the dragged view is always above
                // them.
                aa.m(view, 1.0f + a(recyclerView, view));
                view.setTag(android.support.v7.d.b.f.item_touch_helper_previous_elevation, originalElevation);
            }
            super.a(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override // android.support.v7.widget.a.c.b, android.support.v7.widget.a.b
        public void a(View view) {
            Object tag = view.getTag(android.support.v7.d.b.f.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                aa.m(view, ((Float) tag).floatValue());
            }
            // The tag is cleared even when it held no Float, so the next drag stores a fresh
            // earlier value.
            view.setTag(android.support.v7.d.b.f.item_touch_helper_previous_elevation, null);
            super.a(view);
        }

        // Highest elevation among the other children of the RecyclerView.
        private float a(RecyclerView recyclerView, View itemView) {
            float f = 0.0f;
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != itemView) {
                    float elevation = aa.K(child);
                    if (elevation > f) {
                        f = elevation;
                    }
                }
            }
            return f;
        }
    }
}
