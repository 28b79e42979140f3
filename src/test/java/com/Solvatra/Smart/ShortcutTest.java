/*
 * Covers shortcuts from end to end: picking a shortcut creator from the app list, storing what it
 * returns and adding it to the grid, then starting stored shortcuts through Shortcutdisplay.
 * Creation runs through Shortcutadd, which shows an AlertDialog of ACTION_CREATE_SHORTCUT
 * activities, starts the picked one for a result, and on RESULT_OK writes the shortcut intent into
 * ShortcutStore and its label into the grid file. Starting goes the other way: a grid row points
 * at a ShortcutStore id, and Shortcutdisplay parses the stored intent URI and starts it. A start
 * the system refuses for a missing CALL_PHONE hands over to AppstickerActivity, which asks for the
 * permission; its static flags record whether to check and whether the user refused.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ShortcutTest {
    private final Host host = new Host();

    /** Opens the shortcut list from the grid's app list; the host has a contacts app offering shortcuts. */
    private Shortcutadd openShortcutList() {
        host.installApp("com.example.mail", "Mail");
        // Only the contacts package gets an extra activity for ACTION_CREATE_SHORTCUT, so the
        // dialog lists exactly one creator, "Direct call".
        ComponentName contacts = host.installApp("com.example.contacts", "Contacts");
        ComponentName creator = new ComponentName("com.example.contacts", "com.example.contacts.Direct");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(creator).nonLocalizedLabel = "Direct call";
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(creator, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        // Two pages, "Mail" and an empty one, so the tests can see which page a new shortcut is
        // added to.
        host.writeGrid("Mail", "");
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        host.click(R.id.glist, R.id.add_img);
        host.click(host.app.getString(R.string.menu_select_shortcut_label));
        return (Shortcutadd) host.top();
    }

    @Test
    public void aCreatedShortcutIsStoredAndAppendedToTheGridsPage() {
        Shortcutadd list = openShortcutList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Direct call", ((android.widget.TextView) dialog.getListView().getAdapter()
                .getView(0, null, dialog.getListView()).findViewById(R.id.shortcutinfo_name)).getText().toString());
        shadowOf(dialog).clickOnItem(0);
        // Clicking the dialog row starts the creator for a result; the recorded intent is handed
        // back to receiveResult below, so the result matches the request.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.example.contacts.Direct", request.getComponent().getClassName());

        Intent call = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:123"));
        // The result carries a name, an intent and a bitmap icon, as a creator returns them.
        Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom").putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, result);
        host.settle();

        // The shortcut is added after Mail on the first page and the empty second page is left
        // unchanged.
        assertEquals(List.of("Mail,Call Mom", ""), host.readGrid());
        assertEquals(List.of("Mail", "Call Mom"), Host.labels());
        ShortcutStore store = new ShortcutStore(host.app);
        store.open();
        // The first stored shortcut has id 1, and its data is the intent's URI form, so starting
        // it later gives back the same intent.
        assertEquals(call.toURI(), store.getShortcut(1).getBundle());
        store.close();
    }

    @Test
    public void aResourceIconIsStoredToo() {
        Shortcutadd list = openShortcutList();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mind").putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(host.app, R.mipmap.mind));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, result);
        host.settle();
        assertEquals(List.of("Mail", "Mind"), Host.labels());

        // An icon whose app is gone: the shortcut comes with the app's own icon.
        host.click(R.id.glist, R.id.add_img);
        host.click(host.app.getString(R.string.menu_select_shortcut_label));
        list = (Shortcutadd) host.top();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        Intent.ShortcutIconResource gone = new Intent.ShortcutIconResource();
        gone.packageName = "com.example.gone";
        // The resource points into a package that is not installed, so the icon cannot be loaded,
        // and the shortcut must still be added under its name.
        gone.resourceName = "com.example.gone:drawable/icon";
        result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Gone").putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, gone);
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, result);
        host.settle();
        assertEquals(List.of("Mail", "Mind", "Gone"), Host.labels());
    }

    @Test
    public void cancellingTheListOrTheResultAddsNothing() {
        Shortcutadd list = openShortcutList();
        // Cancelling the dialog finishes Shortcutadd without starting any creator.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        host.settle();
        assertTrue(list.isFinishing());
        assertEquals(List.of("Mail", ""), host.readGrid());

        host.click(R.id.glist, R.id.add_img);
        host.click(host.app.getString(R.string.menu_select_shortcut_label));
        list = (Shortcutadd) host.top();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A cancelled creator result has no data intent; the grid must stay as it was.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(List.of("Mail", ""), host.readGrid());
    }

    /** Shortcutdisplay as the system runs it: a call needs CALL_PHONE, or the start is refused. */
    public static class PermissionCheckedShortcutdisplay extends Shortcutdisplay {
        @Override
        public void startActivity(Intent intent) {
            // Robolectric starts activities without checking permissions, so this subclass refuses
            // ACTION_CALL the way the platform does when CALL_PHONE is not granted.
            if (Intent.ACTION_CALL.equals(intent.getAction()) && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("CALL_PHONE");
            }
            super.startActivity(intent);
        }
    }

    /**
     * The store is filled first to get the shortcut id, and the raw grid_list row then points at
     * that id through the bound parameter.
     */
    @Test
    public void aStoredShortcutStartsThroughShortcutdisplayAsACall() {
        ShortcutStore store = new ShortcutStore(host.app);
        store.open();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        long id = store.insertShortcut(png.toByteArray(), new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:123")).toURI()).getId();
        store.close();
        host.installApp("com.example.contacts", "Contacts");
        host.writeGrid("");
        android.database.sqlite.SQLiteDatabase db = new GridListDbHelper(host.app).getWritableDatabase();
        // The row's label, package and class name the contacts app, while the stored id makes
        // tapping it start the stored shortcut rather than an app.
        db.execSQL("INSERT INTO grid_list VALUES (0, 'Call Mom', 'com.example.contacts', 'com.example.contacts.Direct', ?, 2)", new Object[] {id});
        db.close();
        host.startApp();
        host.swipeEdge();

        ((ViewGroup) Host.window(R.id.gridview).findViewById(R.id.gridview)).getChildAt(0).performClick();
        host.settle();
        Intent call = host.external.get(host.external.size() - 1);
        // The stored CALL_PRIVILEGED intent arrives as an ACTION_CALL with the same tel: data.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
    }

    @Test
    public void aShortcutThatCannotStartOnlyClosesShortcutdisplay() {
        // With checkActivities on, starting an intent that resolves to no installed activity
        // throws, as on a device.
        shadowOf(host.app).checkActivities(true);
        // The string has no closing end marker, so Intent.parseUri rejects it; the second URI
        // parses but names a package that is not installed.
        String unparsable = "#Intent;action=android.intent.action.VIEW";
        String uninstalled = new Intent(Intent.ACTION_MAIN).setClassName("com.example.gone", "com.example.gone.Main").toUri(0);
        for (String uri : new String[] {unparsable, uninstalled}) {
            Shortcutdisplay display = host.launch(new Intent(host.app, Shortcutdisplay.class).putExtra("intent", uri));
            assertTrue(display.isFinishing());
        }
        // Neither failure counts as a permission refusal, so the flag for the permission flow
        // stays false.
        assertFalse(AppstickerActivity.needsPermissionCheck);
    }

    /**
     * Launches the permission-checking display with a CALL_PRIVILEGED intent; the refusal sets
     * needsPermissionCheck at once, and after settling AppstickerActivity is on top to handle it.
     */
    private AppstickerActivity refusedCall() {
        Intent shortcut = new Intent(host.app, PermissionCheckedShortcutdisplay.class)
                .putExtra("intent", new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:123")).toURI());
        host.launch(shortcut);
        assertTrue(AppstickerActivity.needsPermissionCheck);
        host.settle();
        return (AppstickerActivity) host.top();
    }

    /**
     * With no rationale due, the explanation dialog shows first, and only its positive button
     * starts the request.
     */
    @Test
    public void aRefusedCallShowsTheDialogBeforeAskingWhenNoRationaleIsDue() {
        AppstickerActivity activity = refusedCall();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to grant access to Call PHONE", shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The result is delivered with request code 124; a grant leaves callPhoneDenied false.
        activity.onRequestPermissionsResult(124, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(AppstickerActivity.callPhoneDenied);
    }

    @Test
    public void aRefusedCallAsksAtOnceWhenARationaleIsDueAndADenialIsKept() {
        // With a rationale due, no dialog is shown and the permission is requested right away.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        AppstickerActivity activity = refusedCall();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial is remembered in callPhoneDenied and closes the activity.
        activity.onRequestPermissionsResult(124, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(AppstickerActivity.callPhoneDenied);
        assertTrue(activity.isFinishing());
    }
}
