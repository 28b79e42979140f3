// Stand-in: the support library's obfuscated NotificationCompat name; the builder hands every call
// on to the served NotificationCompat.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ag {

    public static class e {
        private final NotificationCompat.Builder builder;

        public e(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        public e e(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public e a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e f(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public e a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public e a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public e a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification c() {
            return builder.build();
        }
    }
}
