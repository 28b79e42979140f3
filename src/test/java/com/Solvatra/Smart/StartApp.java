/*
 * Runs the app once as a device would, so its windows can be read from the console instead of
 * checked. It points the app's network traffic at a local DialogServer that answers from a stub
 * file, installs three launchable apps, starts the app, and prints the activity stack and every
 * overlay window before and after an edge swipe. If a promo dialog is showing, the URL its WebView
 * last loaded is printed too.
 */
package com.Solvatra.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import dialogserver.DialogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

/**
 * The start: plays the host's part only. It installs a few apps with launcher activities and
 * recent tasks, grants the overlay permission, launches AppstickerActivity as the launcher does,
 * runs the services and the activity the app starts, swipes the first edge button and prints
 * what shows. Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        // The stub server answers from stubs/server/dialogs.txt, and useAsProxy sends the app's
        // requests to it; stop() at the end shuts it down.
        DialogServer dialogs = new DialogServer(Paths.get("stubs/server/dialogs.txt"));
        dialogs.useAsProxy();
        host.installApp("com.example.mail", "Mail");
        host.installApp("com.example.camera", "Camera");
        host.installApp("com.example.notes", "Notes");
        host.startApp();
        print("before the swipe", host);
        Dialog promo = ShadowDialog.getLatestDialog();
        // A dialog can be null, or created and not showing; only a showing one is reported.
        if (promo != null && promo.isShowing()) {
            System.out.println("promo dialog: " + shadowOf((WebView) promo.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        host.swipeEdge();
        print("after the swipe", host);
        dialogs.stop();
    }

    private static void print(String when, Host host) {
        Activity top = host.top();
        System.out.println("== " + when + ": activity on top: " + (top == null ? "none" : top.getClass().getSimpleName()));
        for (View view : Host.windows()) {
            System.out.println("window " + view.getClass().getSimpleName() + " " + describe(view));
            // Only the grid window has the page title view, so this line prints only for the
            // visible grid.
            TextView title = view.findViewById(R.id.current_page_title);
            if (title != null && view.getVisibility() == View.VISIBLE) {
                System.out.println("  page: " + title.getText() + ", labels: " + Host.labels());
            }
        }
    }

    private static String describe(View view) {
        WindowManager.LayoutParams params = Host.attributes(view);
        // A window counts as visible only if its view is VISIBLE, its width is not zero and its
        // alpha is above zero, since the app hides edge buttons by any of these.
        boolean visible = view.getVisibility() == View.VISIBLE && params.width != 0 && params.alpha > 0;
        return params.width + "x" + params.height + " alpha " + params.alpha + (visible ? " visible" : " hidden");
    }
}
