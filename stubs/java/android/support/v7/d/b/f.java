// Stand-in: the support library's obfuscated id class; the value is this app's id resource.
package android.support.v7.d.b;

public final class f {
    public static final int item_touch_helper_previous_elevation = com.Solvatra.Smart.R.id.item_touch_helper_previous_elevation;
}
