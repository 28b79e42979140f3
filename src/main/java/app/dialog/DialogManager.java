/*
 * Decides which web-page dialogs an activity shows and opens them one after another. The
 * constructor either reuses the local dialog table when the last server load is under 30 minutes
 * old, or requests the list for the app and locale on a background task, syncs the table with it
 * and reads the table again. processItems then marks each loaded item active or not from its
 * settings and history, and showDialog opens the first active one. The index field is shared by
 * showDialog and both listeners, so closing one dialog opens the next active item until the list
 * runs out.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DialogManager
{
    public static boolean enabled = false;

    /**
     * Position of the next item to consider; showDialog and both listeners move it past every item
     * they skip or show, so while a dialog is open it points one past that dialog's item.
     */
    private int index = 0;
    private AdWebDialog dialog;

    /**
     * Rows read from the local table; each loadItems call replaces the list, and processItems sets
     * the active flags that the show steps read.
     */
    private ArrayList<DialogItem> items;
    /**
     * Items parsed from the latest server response, in response order, each with an empty viewAt
     * and a zero displayCount.
     */
    private ArrayList<DialogItem> serverItems;
    private DialogListLoader loadTask;
    private String listUrl;
    private String response;
    private String appCode;
    private String nationCode;

    private Context context;
    private Activity activity;

    /**
     * Opens the site URL of the dialog being shown; that item sits at index - 1 because the show
     * step moves index right after opening it.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // True exactly when the shown dialog belongs to the last item, so only then is the
            // dialog closed before the link opens.
            if (items.size() <= index)
            {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            String url = items.get(index - 1).siteUrl;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try
            {
                context.startActivity(intent);
            } catch (Exception ex)
            {
            }
        }
    };

    /**
     * Closes the current dialog and opens the next active item from index, repeating the steps of
     * showDialog; the new dialog gets this same listener, so each close moves the chain one item
     * further.
     */
    private View.OnClickListener nextDialogListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Nothing is left once index has passed the end; the do-while below needs index inside
            // the list on entry.
            if (items.size() <= index)
                return;

            // Each page lives under the app code: for appCode abc and key k1 the page is
            // dialog2/abc/k1.html on this host.
            String headUrl = "http://dialogs.example/dialog2/" + appCode + "/";

            do
            {
                if (items.get(index).active)
                {
                    if (activity.isFinishing())
                        return;

                    // viewKind "0" gets both the link and next listeners with ok and cancel texts;
                    // any other value gets only the next listener and the ok text.
                    if (items.get(index).viewKind.equals("0"))
                    {
                        try
                        {
                            dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                    linkClickListener, nextDialogListener, items.get(index).okText, items.get(index).cancelText);
                            dialog.show();
                        } catch (Exception ex)
                        {
                            // If the dialog cannot be built or shown, the chain stops with index
                            // still on this item.
                            return;
                        }
                    } else
                    {
                        try
                        {
                            dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                    nextDialogListener, items.get(index).okText);
                            dialog.show();
                        } catch (Exception ex)
                        {
                            return;
                        }
                    }

                    // The view time is saved before index moves; if saving fails, the chain stops
                    // with this dialog open, index unchanged and no key listener attached.
                    items.get(index).viewAt = getNowString();
                    if (!updateItem(items.get(index)))
                        return;

                    ++index;
                    dialog.setOnKeyListener(keyListener);
                    return;
                }
                ++index;
            } while (items.size() > index);
        }
    };

    /**
     * Treats a released back key like the next action, running the same show step and consuming
     * the event; any other key or action returns false so the dialog handles it normally.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Acting only on release means one back press advances the chain once, not on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (DialogManager.this.dialog != null && DialogManager.this.dialog.isShowing())
                        DialogManager.this.dialog.dismiss();

                    if (items.size() <= index)
                        return true;

                    String headUrl = "http://dialogs.example/dialog2/" + appCode + "/";

                    do
                    {
                        if (items.get(index).active)
                        {
                            if (activity.isFinishing())
                                return true;

                            if (items.get(index).viewKind.equals("0"))
                            {
                                try
                                {
                                    dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                            linkClickListener, nextDialogListener, items.get(index).okText, items.get(index).cancelText);
                                    dialog.show();
                                } catch (Exception ex)
                                {
                                    return true;
                                }
                            } else
                            {
                                try
                                {
                                    dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                            nextDialogListener, items.get(index).okText);
                                    dialog.show();
                                } catch (Exception ex)
                                {
                                    return true;
                                }
                            }

                            items.get(index).viewAt = getNowString();
                            if (!updateItem(items.get(index)))
                                return true;

                            ++index;
                            dialog.setOnKeyListener(keyListener);
                            return true;
                        }
                        ++index;
                    } while (items.size() > index);

                    // The release is consumed even when no active item remained and nothing new
                    // opened.
                    return true;
                }
            }
            return false;
        }

    };

    // http에서 dialog 목록 읽은 후 데이터 비교/저장하고 노출시키기
    private class DialogListLoader extends AsyncTask
    {
        protected void onPreExecute()
        {
        }

        protected Object doInBackground(Object[] urls)
        {
            return download(urls);
        }

        /**
         * Runs on the main thread after the download, so the dialog can be shown from here.
         */
        protected void onPostExecute(Object result)
        {
            handleResponse((String) result);
        }

        protected String download(Object[] urls)
        {
            // 서버와 통신 후 그 결과를 응답 string으로 획득
            response = httpGet((String) urls[0]);

            return response;
        }

        protected void handleResponse(String response)
        {
            // Stops on the error codes; httpGet itself returns -3 for a non-200 status or any
            // exception, so a failed request never touches the table.
            if (response.equals("-1") || response.equals("-3") ||
                    response.equals("-4"))
                return;

            // 통신결과로 서버로부터 가져온 dialog데이터를 파싱해서 저장
            parseServerItems(response);

            // 가져온 데이터를 내부 db와 비교해서 동기화
            if (!syncItems(response))
                return;

            // 서버로부터 가져온 dialog 개수가 0개가 되면 다이얼로그를 안띄우기위해 return
            if (response.equals("-2"))
                return;

            // The table changed during sync, so it is read again, and processItems must set the
            // active flags before showDialog picks the first active item.
            if (!loadItems())
                return;

            if (items.size() > 0)
                if (processItems())
                {
                    // The download is asynchronous, so the activity may have started finishing in
                    // the meantime.
                    if (activity.isFinishing())
                        return;

                    showDialog();
                }
        }
    }

    /**
     * Both paths either show a dialog or start an AsyncTask from here; nothing is shown when the
     * table is empty, no item is active, or the locale cannot be read.
     */
    public DialogManager(Activity activity, Context context, String appCode)
    {
        this.context = context;
        this.appCode = appCode;
        this.activity = activity;

        // 마지막 로드 후 30분이 지나지 않았으면 내부 db의 목록으로 띄우기
        if (!shouldReload())
        {
            if (!loadItems())
                return;

            // showDialog needs at least one item, so an empty table ends here.
            if (items.size() <= 0)
                return;

            if (!processItems())
                return;

            if (activity.isFinishing())
                return;

            showDialog();

            return;
        }

        // 현재 locale 구하기
        nationCode = getLocale();
        // An empty code marks a failed locale read, and no request is made.
        if (nationCode.equals(""))
            return;

        // URL을 구성해서 통신 후 가져오기
        fetchDialogList();
    }

    /**
     * Returns the configuration locale's text form cut to five characters, e.g. en_US_POSIX
     * becomes en_US and ko stays ko, or an empty string when the configuration cannot be read.
     */
    private String getLocale()
    {
        Locale locale = null;
        try
        {
            locale = context.getResources().getConfiguration().locale;
        } catch (Exception ex)
        {
            return "";
        }

        String nationCode = locale.toString();
        if (nationCode.length() > 5)
            nationCode = nationCode.substring(0, 5);

        return nationCode;
    }

    /**
     * Inserts every parsed server item through insertItem, one store open and close per item,
     * ignoring each result; the cursor argument is not read.
     */
    private void saveServerItems(Cursor cursor)
    {
        for (int i = 0; i < serverItems.size(); ++i)
            insertItem(serverItems.get(i));
    }

    /**
     * Returns whether at least viewDelay whole minutes have passed since the item was last shown.
     * A viewAt that does not parse, such as the empty one of a fresh server item, is reset to now
     * and saved, so the item first waits a full delay unless the delay is 0.
     */
    private boolean isDelayElapsed(int index)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nowString = dateFormat.format(new Date());

        Date viewAt;
        try
        {
            viewAt = dateFormat.parse(items.get(index).viewAt);
        } catch (ParseException ex)
        {
            items.get(index).viewAt = getNowString();
            try
            {
                viewAt = dateFormat.parse(items.get(index).viewAt);
            } catch (ParseException ex2)
            {
                return false;
            }

            updateDisplayCount(items.get(index));

            ex.printStackTrace();
        }

        Date now;
        try
        {
            // Parsing the formatted now drops milliseconds, so both times have second precision.
            now = dateFormat.parse(nowString);
        } catch (ParseException ex)
        {
            ex.printStackTrace();
            return true;
        }

        // Integer division floors to whole minutes: viewed at 10:00:00 with now 10:09:59 gives 599
        // seconds, so 9, which is below a viewDelay of 10 and returns false.
        long passedTime = (now.getTime() - viewAt.getTime()) / 1000 / 60;

        if (passedTime < Integer.parseInt(items.get(index).viewDelay))
            return false;

        return true;
    }

    /**
     * Adds a row with all settings plus viewAt and displayCount as text; returns false if opening
     * or writing the store throws.
     */
    private boolean insertItem(DialogItem item)
    {
        try
        {
            DialogStore store = DialogStore.of(context);
            store.insert(item.key, item.viewKind, item.viewDay, item.viewCount, item.viewDelay,
                    item.notApp, item.okText, item.cancelText, item.siteUrl, item.viewAt, String.valueOf(item.displayCount));
            store.close();
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    private boolean deleteItem(String key)
    {
        try
        {
            DialogStore store = DialogStore.of(context);
            store.deleteByKey(key);
            store.close();
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Builds the list query from the app code, the locale and d_ok=1, then starts the loader; the
     * values are appended as they are, without URL encoding.
     */
    private void fetchDialogList()
    {
        listUrl = "http://dialogs.example/dialog2/get_app_dialog_list.php?app_code=";
        listUrl += appCode + "&";
        listUrl += "nation_code=" + nationCode + "&";
        listUrl += "d_ok=1";

        loadTask = new DialogListLoader();
        loadTask.execute(listUrl);
    }

    /**
     * Compares calendar days: the date-only format cuts both times to midnight, so a view late
     * yesterday and now early today count as 1 day. A viewAt that does not parse counts as
     * elapsed.
     */
    private boolean isDayElapsed(int index)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowString = dateFormat.format(new Date());

        Date viewAt;
        try
        {
            viewAt = dateFormat.parse(items.get(index).viewAt);
        } catch (ParseException ex)
        {
            ex.printStackTrace();
            return true;
        }

        Date now;
        try
        {
            now = dateFormat.parse(nowString);
        } catch (ParseException ex)
        {
            ex.printStackTrace();
            return true;
        }

        // Flooring to days means that with viewDay "2" a 1-day gap returns false.
        long passedTime = (now.getTime() - viewAt.getTime()) / 1000 / 60 / 60 / 24;

        if (passedTime < Integer.parseInt(items.get(index).viewDay))
            return false;

        return true;
    }

    /**
     * Saves the item, including its new viewAt, through updateAndIncrement; used after each show
     * and when an item is held back for its day interval.
     */
    private boolean updateItem(DialogItem item)
    {
        try
        {
            DialogStore store = DialogStore.of(context);
            store.updateAndIncrement(item.key, item.viewKind, item.viewDay, item.viewCount, item.viewDelay,
                    item.notApp, item.okText, item.cancelText, item.siteUrl, item.viewAt, String.valueOf(item.displayCount));
            store.close();
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Makes the local table match the server list by key: matching rows get the server settings
     * through saveItemState, local-only rows are deleted and server-only items are inserted. On -2
     * it deletes every row and returns false so the caller stops; it also returns false on the
     * first store failure.
     */
    private boolean syncItems(String response)
    {
        if (!loadItems())
            return false;

        if (response.equals("-2"))
        {
            for (int i = 0; i < items.size(); ++i)
                deleteItem(items.get(i).key);
            return false;
        }

        for (int i = 0; i < items.size(); ++i)
        {
            boolean exists = false;
            for (int j = 0; j < serverItems.size(); ++j)
            {
                if (items.get(i).key.equals(serverItems.get(j).key))
                {
                    exists = true;
                    if (!saveItemState(serverItems.get(j)))
                        return false;
                    break;
                }
            }

            if (!exists)
                if (!deleteItem(items.get(i).key))
                    return false;
        }

        // Membership is checked against items as loaded before the deletions, which still hold
        // every matched key, so no matched server item is inserted again.
        for (int i = 0; i < serverItems.size(); ++i)
        {
            boolean exists = false;
            for (int j = 0; j < items.size(); ++j)
                if (serverItems.get(i).key.equals(items.get(j).key))
                {
                    exists = true;
                    break;
                }

            if (!exists)
                if (!insertItem(serverItems.get(i)))
                    return false;
        }

        return true;
    }

    /**
     * The body is a flat pipe-separated list, nine fields per item: key, viewKind, viewDay,
     * viewCount, viewDelay, notApp, okText, cancelText and siteUrl. Fields past the last full
     * group are dropped, e.g. 20 fields give 2 items.
     */
    private void parseServerItems(String response)
    {
        // split takes a regex, so the pipe is escaped; split also removes trailing empty fields,
        // which can shorten the last group.
        String[] splited = response.split("\\|");
        int counter = splited.length / 9;
        serverItems = new ArrayList<DialogItem>();

        try
        {
            for (int i = 0; i < counter; ++i)
            {
                DialogItem item = new DialogItem(splited[i * 9 + 0], splited[i * 9 + 1], splited[i * 9 + 2],
                        splited[i * 9 + 3], splited[i * 9 + 4], splited[i * 9 + 5], splited[i * 9 + 6],
                        splited[i * 9 + 7], splited[i * 9 + 8], "", true, 0);

                serverItems.add(item);
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * An item stays active only by reaching a continue, which keeps the true set by loadItems;
     * every other path clears the flag. Returns false when the package manager is unavailable or a
     * held-back item cannot be saved.
     */
    private boolean processItems()
    {
        PackageManager pm;
        try
        {
            pm = context.getPackageManager();
        } catch (Exception ex)
        {
            return false;
        }

        for (int i = 0; i < items.size(); ++i)
        {
            ApplicationInfo appInfo = null;

            try
            {
                // notApp names a package: when it is installed the item is not shown, and when it
                // is missing the lookup throws and appInfo stays null.
                appInfo = pm.getApplicationInfo(items.get(i).notApp, 0);
            } catch (PackageManager.NameNotFoundException ex)
            {
                ex.printStackTrace();
            }

            if (appInfo != null)
            {
                items.get(i).active = false;
                continue;
            }

            // viewDay "0" skips the day interval; otherwise the item must wait viewDay calendar
            // days since its last view, then still be under its count limit and past its minute
            // delay.
            if (items.get(i).viewDay.equals("0"))
            {
                // 날짜 간격 없이 노출 횟수와 지연 시간만 확인
                if (isDisplayDue(i))
                    if (isDelayElapsed(i))
                        continue;
            } else
            {
                if (isDayElapsed(i))
                {
                    if (isDisplayDue(i))
                        if (isDelayElapsed(i))
                            continue;
                } else
                {
                    // Inside the day interval the item is held back and saved with displayCount -1
                    // through updateItem.
                    items.get(i).active = false;
                    items.get(i).displayCount = -1;
                    if (!updateItem(items.get(i)))
                        return false;
                    continue;
                }
            }

            items.get(i).active = false;
        }

        return true;
    }

    /**
     * viewCount is a show limit where 0 means no limit: with viewCount "3", a displayCount of 2 is
     * due and 3 is not. A non-numeric limit returns false.
     */
    private boolean isDisplayDue(int index)
    {
        int viewCount = 0;
        try
        {
            viewCount = Integer.parseInt(items.get(index).viewCount);
        } catch (Exception ex)
        {
            return false;
        }

        if (viewCount == 0)
            return true;

        if (viewCount > items.get(index).displayCount)
            return true;

        return false;
    }

    /**
     * Writes the item through store.update; isDelayElapsed uses it to keep a reset viewAt. Returns
     * false if the store throws.
     */
    private boolean updateDisplayCount(DialogItem item)
    {
        try
        {
            DialogStore store = DialogStore.of(context);
            store.update(item.key, item.viewKind, item.viewDay, item.viewCount, item.viewDelay,
                    item.notApp, item.okText, item.cancelText, item.siteUrl, item.viewAt, String.valueOf(item.displayCount));
            store.close();
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the body with line breaks removed, since readLine strips them and lines are appended
     * directly. A non-200 status or any exception gives "-3", and a null connection gives an empty
     * string.
     */
    private String httpGet(String url)
    {
        StringBuilder outStr = new StringBuilder();
        String line;

        try
        {
            URL httpUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();

            if (urlConnection == null)
                return outStr.toString();

            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            try
            {
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream(), "UTF-8"));

                    try
                    {
                        while ((line = bufReader.readLine()) != null)
                        {
                            if (line.equals("\n"))
                                continue;
                            outStr.append(line);
                        }
                    } finally
                    {
                        bufReader.close();
                    }
                } else
                    return "-3";
            } finally
            {
                urlConnection.disconnect();
            }
        } catch (Exception e)
        {
            Log.e("SampleHTTP", "Exception in processing response.", e);
            e.printStackTrace();
            return "-3";
        }

        return outStr.toString();
    }

    /**
     * Returns false while fewer than 30 whole minutes have passed since the stored load time, or
     * when the preferences cannot be opened; otherwise, including when nothing is stored yet, it
     * stores now and returns true. The time is stored before the request runs, so a request that
     * fails also waits 30 minutes.
     */
    private boolean shouldReload()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date lastLoadTime;
        String nowString = dateFormat.format(new Date());
        SharedPreferences prefs;

        try
        {
            prefs = context.getSharedPreferences("last_load_time", Context.MODE_PRIVATE);
        } catch (Exception ex)
        {
            return false;
        }

        String lastLoadTimeString = prefs.getString("last_load_time", "-1");

        Date now;

        if (!lastLoadTimeString.equals("-1"))
        {
            try
            {
                lastLoadTime = dateFormat.parse(lastLoadTimeString);
            } catch (ParseException ex)
            {
                ex.printStackTrace();
                return true;
            }

            try
            {
                now = dateFormat.parse(nowString);
            } catch (ParseException ex)
            {
                ex.printStackTrace();
                return true;
            }

            long passedTime = (now.getTime() - lastLoadTime.getTime()) / 1000 / 60;

            if (passedTime < 30)
                return false;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_load_time", nowString);
        editor.apply();

        return true;
    }

    /**
     * Copies only the server-controlled settings, leaving the row's viewAt and displayCount as
     * they were.
     */
    private boolean saveItemState(DialogItem item)
    {
        try
        {
            DialogStore store = DialogStore.of(context);
            store.updateSettings(item.key, item.viewKind, item.viewDay, item.viewCount, item.viewDelay,
                    item.notApp, item.okText, item.cancelText, item.siteUrl);
            store.close();
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the first active item at or after index and returns; later items open from
     * nextDialogListener and keyListener when this dialog closes. If no item is active, index ends
     * at the list size and nothing opens.
     */
    private void showDialog()
    {
        String headUrl = "http://dialogs.example/dialog2/" + appCode + "/";

        do
        {
            if (items.get(index).active)
            {
                if (activity.isFinishing())
                    return;

                if (items.get(index).viewKind.equals("0"))
                {
                    try
                    {
                        dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                linkClickListener, nextDialogListener, items.get(index).okText, items.get(index).cancelText);
                        dialog.show();
                    } catch (Exception ex)
                    {
                        return;
                    }
                } else
                {
                    try
                    {
                        dialog = new AdWebDialog(context, headUrl + items.get(index).key + ".html",
                                nextDialogListener, items.get(index).okText);
                        dialog.show();
                    } catch (Exception ex)
                    {
                        return;
                    }
                }

                items.get(index).viewAt = getNowString();
                if (!updateItem(items.get(index)))
                    return;

                ++index;
                dialog.setOnKeyListener(keyListener);
                return;
            }
            ++index;
        } while (items.size() > index);
    }

    /**
     * Replaces items with every row of dialog_list, in constructor order, each active and with
     * displayCount parsed from its text column; returns false only when the helper or the query
     * fails.
     */
    private boolean loadItems()
    {
        DialogDbHelper dbHelper;
        try
        {
            dbHelper = new DialogDbHelper(context);
        } catch (Exception ex)
        {
            return false;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;
        try
        {
            cursor = db.rawQuery("SELECT d_mkey, d_view_kind, d_view_day, d_view_count, d_view_delay, " +
                    "d_not_app, d_ok_text, d_cancel_text, d_sitename, d_view_at, " +
                    "d_display_count FROM dialog_list ;", null);
        } catch (Exception ex)
        {
            db.close();
            dbHelper.close();
            return false;
        }

        items = new ArrayList<DialogItem>();

        while (cursor.moveToNext())
        {
            DialogItem item = new DialogItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), true,
                    Integer.parseInt(cursor.getString(10)));

            items.add(item);
        }

        cursor.close();
        db.close();
        dbHelper.close();

        return true;
    }

    /**
     * Uses the same pattern that isDelayElapsed and shouldReload parse, so stored view times parse
     * back.
     */
    private String getNowString()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }
}
