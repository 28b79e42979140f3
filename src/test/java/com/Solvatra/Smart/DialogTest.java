/*
 * Tests DialogManager against a local DialogServer that the app reaches as its HTTP proxy, with
 * the served list kept in a temporary file that serve rewrites. load builds a bare activity,
 * starts a DialogManager on it and idles the main looper, so fetching, storing and showing all
 * finish before the asserts. shownKey reads the key back from the page that the dialog's WebView
 * loaded and stored reads the DialogStore rows, so each test checks both what is shown and what
 * was saved.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import app.dialog.DialogManager;
import app.dialog.DialogStore;

import com.sun.net.httpserver.HttpServer;

import dialogserver.DialogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final Host host = new Host();
    private Path data;
    private DialogServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh file and server for each test, so no served list carries over from one test to
        // the next.
        data = Files.createTempFile("dialogs", ".txt");
        server = new DialogServer(data);
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.delete(data);
    }

    private void serve(String... dialogs) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String dialog : dialogs) {
            // The prefix ties each line to the "apppad" name that load passes and to the en_US
            // locale.
            lines.add("apppad|en_US|" + dialog);
        }
        Files.write(data, lines);
    }

    private Activity load() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DialogManager(activity, activity, "apppad");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The stored dialogs as key:okText:viewAtSet:displayCount. */
    private List<String> stored() {
        DialogStore store = DialogStore.of(host.app);
        Cursor cursor = store.queryAll();
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // viewAtSet is reduced to whether it is non-empty, so rows compare equal from run to
            // run.
            rows.add(cursor.getString(1) + ":" + cursor.getString(7) + ":" + !cursor.getString(10).isEmpty() + ":" + cursor.getString(11));
        }
        cursor.close();
        store.close();
        return rows;
    }

    private static String shownKey() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String url = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
        // Drops everything up to the last slash and the final five characters, so a URL ending in
        // /tips.html gives tips.
        return url.substring(url.lastIndexOf('/') + 1, url.length() - 5);
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aFirstLoadStoresTheListAndShowsTheDueDialogsOneAfterAnother() throws Exception {
        serve("welcome|0|0|0|0|com.example.none|Visit|Next|https://example.org/welcome",
                "tips|1|0|0|0|com.example.none|Close||https://example.org/tips",
                "last|1|0|0|0|com.example.none|Close||https://example.org/last");
        load();

        assertEquals("welcome", shownKey());
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Visit", ((android.widget.Button) first.findViewById(R.id.btn_top)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_bottom).getVisibility());
        // The top button carries the first button text and opens the dialog's URL, and the bottom
        // one moves on to the next dialog.
        click(R.id.btn_top);
        assertEquals("https://example.org/welcome", shadowOf(host.app).getNextStartedActivity().getDataString());
        click(R.id.btn_bottom);

        assertEquals("tips", shownKey());
        // tips is served with nothing after Close, and its top button is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).getVisibility());
        // The back key moves on just as the bottom button does.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("last", shownKey());
        assertEquals(List.of("welcome:Visit:true:1", "tips:Close:true:1", "last:Close:true:1"), stored());
    }

    private void later() {
        // A load time far in the past makes the next load fetch from the server instead of using
        // the stored list.
        host.app.getSharedPreferences("last_load_time", 0).edit().putString("last_load_time", "2000-01-01 00:00:00").commit();
    }

    @Test
    public void aLaterLoadSyncsWithTheServer() throws Exception {
        serve("welcome|0|0|0|0|com.example.none|Visit|Next|https://example.org/welcome",
                "tips|1|0|0|0|com.example.none|Close||https://example.org/tips");
        load();
        later();
        serve("welcome|0|0|0|0|com.example.none|Open|Next|https://example.org/welcome",
                "news|1|0|0|0|com.example.none|Read||https://example.org/news");
        load();
        // tips, no longer served, is gone; welcome takes the new text and goes from 1 to 2 as it
        // shows again, and news, not yet shown, stays at 0.
        assertEquals(List.of("welcome:Open:true:2", "news:Read:true:0"), stored());

        later();
        server.stop();
        // Clearing the shadow's dialog record keeps the earlier welcome dialog, still open, from
        // counting as shown.
        ShadowDialog.reset();
        load();
        assertNull(shownKey());
        assertEquals(List.of("welcome:Open:true:2", "news:Read:true:0"), stored());

        later();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // The proxy port now points at a server that answers every request with 503.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        load();
        failing.stop(0);
        assertNull(shownKey());
        // Neither an unreachable server nor a 503 reply changes the stored list.
        assertEquals(List.of("welcome:Open:true:2", "news:Read:true:0"), stored());

        server = new DialogServer(data);
        server.useAsProxy();
        later();
        serve();
        load();
        assertNull(shownKey());
        // An empty served list, unlike a failed fetch, empties the store.
        assertEquals(List.of(), stored());
    }

    private static String ago(long minutes) {
        // For example, ago(30) gives the time half an hour before now, in the form that the store
        // and the load time use.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    @Test
    public void theStoredListServesForThirtyMinutesAndOnlyDueDialogsShow() {
        DialogStore store = DialogStore.of(host.app);
        host.installApp("com.example.mail", "Mail");
        store.insert("installed", "1", "0", "0", "0", "com.example.mail", "OK", "", "https://example.org", ago(600), "0");
        store.insert("delayed", "1", "0", "0", "60", "com.example.none", "OK", "", "https://example.org", ago(30), "1");
        store.insert("daily", "1", "1", "0", "0", "com.example.none", "OK", "", "https://example.org", ago(10), "1");
        store.insert("counted", "1", "0", "2", "0", "com.example.none", "OK", "", "https://example.org", ago(600), "2");
        store.insert("due", "1", "2", "3", "60", "com.example.none", "OK", "", "https://example.org", ago(3 * 24 * 60), "2");
        store.insert("always", "1", "0", "0", "0", "com.example.none", "OK", "", "https://example.org", ago(600), "9");
        store.close();
        // 29 minutes is inside the 30-minute window, so the stored rows are used and no request is
        // made.
        host.app.getSharedPreferences("last_load_time", 0).edit().putString("last_load_time", ago(29)).commit();

        load();
        List<String> shown = new ArrayList<>();
        while (shownKey() != null) {
            shown.add(shownKey());
            click(R.id.btn_bottom);
        }
        // Each other row differs from always in the values set above: installed names an installed
        // package, delayed was set 30 minutes ago against its 60, daily 10 minutes ago, and
        // counted already has a count of 2; due, set three days ago, passes.
        assertEquals(List.of("due", "always"), shown);
        assertEquals(0, server.listRequests());
    }
}
