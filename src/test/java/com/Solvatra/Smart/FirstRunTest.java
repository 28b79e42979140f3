package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    static List<String> gridRows(Host host) {
        SQLiteDatabase db = new GridListDbHelper(host.app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT gpage, gappname FROM grid_list", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0) + ":" + cursor.getString(1));
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void firstLaunchStartsTheServiceFillsTheGridAndOpensTheTutorial() {
        Host host = new Host();
        host.installApp("com.example.mail", "Mail");
        host.installApp("com.example.camera", "Camera");
        ShadowSettings.setCanDrawOverlays(true);

        AppstickerActivity activity = host.launch(new Intent(host.app, AppstickerActivity.class));

        assertEquals(AppStickerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of("0:add", "0:Mail", "0:Camera"), gridRows(host));
        assertEquals(firstrunview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
