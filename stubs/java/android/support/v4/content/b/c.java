// Stand-in: the support library's obfuscated ResourcesCompat name; hands on to the served class.
package android.support.v4.content.b;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class c {
    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(res, id, theme);
    }
}
