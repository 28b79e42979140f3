// Stand-in: the support library's obfuscated ViewCompat name; hands on to the served class.
package android.support.v4.view;

import android.view.View;

public class aa {
    public static float K(View view) {
        return ViewCompat.getElevation(view);
    }

    public static void m(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
