/*
 * Runs as a foreground service that draws windows over other apps: thin edge strips along the
 * screen borders, a paged drag-and-drop grid of app shortcuts, and a pull-down list of installed
 * launcher apps with add and settings popups. A swipe that starts on an edge strip shows the grid;
 * the grid's pages are read from the grid_list SQLite table and rewritten by RefreshTask after
 * most changes, while window positions, the current page and the edge-strip choices live in
 * SharedPreferences. The first onStartCommand does the one-time setup (billing, notification,
 * screen metrics, layouts); later starts react to flags in the startprogram application object and
 * to static fields set by dialogs and other screens. Almost every method works on the shared
 * windowManager, gridParams, menuParams and view fields, so a view must be added before
 * updateViewLayout or removeView is called on it. The settings popup can also send the user home
 * and try to end other apps' background processes.
 */
package com.Solvatra.Smart;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.OnPagenumberChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.skplanet.dodo.IapPlugin;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppStickerService extends Service {

    /**
     * Set in onCreate; every overlay window in this service is added, resized and removed through
     * it.
     */
    private WindowManager windowManager;
    private ImageView overlayView;
    /**
     * Zero-size window created by showMenu so the service receives BACK, MENU and APP_SWITCH keys
     * while the grid shows; onConfigurationChanged treats non-null as "grid is showing".
     */
    private ImageView keyCatcherView;
    private Button menuButton;
    private Button closeButton;
    private LinearLayout overlayLayout;
    private LinearLayout gridLayout;
    private LinearLayout menuLayout;
    private LinearLayout menuContainer;
    private WindowManager.LayoutParams overlayParams;
    /**
     * Alias of whichever params object is being dragged or clamped (gridParams or menuParams);
     * clampAppListPosition and the drag listeners edit it, so it must be pointed at the right
     * window first.
     */
    private WindowManager.LayoutParams activeParams;
    /**
     * Public and static; width 0 marks the grid as hidden, which is what showMenu checks before
     * opening it again.
     */
    public static WindowManager.LayoutParams gridParams;
    /**
     * Stays null until buildAppListMenu or one of the app-list restore methods creates it;
     * LoadAppsTask reads its x and y to place the spinner.
     */
    private WindowManager.LayoutParams menuParams = null;
    AlertDialog messageDialog;
    AlertDialog confirmDialog;

    /**
     * -1 means updateScreenMetrics has not run yet; several methods test screenRightX for -1 and
     * read metrics on demand.
     */
    private int screenRightX = -1;
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * Display scale factor used to turn dp sizes into pixels, e.g. 16 dp strips become 48 px at
     * density 3.
     */
    private float density;

    private PackageManager packageManager;

    private IapPlugin iapPlugin;

    /**
     * True while the app list window is open; it decides whether the ad service may start and
     * whether onStartCommand reshows the list.
     */
    private static boolean menuShown;
    /**
     * Selects the branch in onStartCommand: when true (after a dialog, popup or settings), starts
     * re-read settings and dialog results; when false, they handle reloadPending and
     * removeOverlayRequested.
     */
    public static boolean dialogShown;
    /**
     * Set while the settings screen is open; a short touch on an edge strip then reopens that
     * screen, and a returned shortcut triggers rebuildGrid instead of a reload.
     */
    public static boolean settingsOpen;
    /**
     * Mirrors appState.isAdsEnabled(); when true the ad_view service is started whenever the grid
     * is visible and the app list is closed.
     */
    public static boolean purchaseNeeded;

    /**
     * Collator compares labels by the rules of the current locale, so accented or non-Latin names
     * sort as users expect rather than by raw character codes.
     */
    private static final Comparator<AppListItem> nameComparator =
        new Comparator<AppListItem>() {
        private final Collator collator = Collator.getInstance();
        public int compare(AppListItem d1, AppListItem d2) {
            return collator.compare(d1.label,d2.label);
        }
    };

    /**
     * When set and dialogShown is false, the next onStartCommand hides the grid and persists the
     * pages.
     */
    public static boolean reloadPending;
    public static boolean unusedFlagL;
    /**
     * When set and dialogShown is false, the next onStartCommand removes and rebuilds the app list
     * window.
     */
    public static boolean removeOverlayRequested;

    /**
     * ARGB colour read from the "color" preference; -1 is opaque white, whose inverse gives black
     * item labels.
     */
    private static int bgColor = -1;
    private static int lastBgColor = -1;
    final int baseIndex = 0;
    private NotificationManager notificationManager = null;
    public int selectedIndex = -1;
    private int edgeMargin = 0;
    /**
     * Status bar heights in dp for the low, medium and high density buckets; updateScreenMetrics
     * multiplies the chosen one by the density.
     */
    private static final int statusBarHeightLow = 19;
    private static final int statusBarHeightMid = 25;
    private static final int statusBarHeightHigh = 38;
    static final int maxDimension = 800;
    /**
     * Pixels kept free at the top when clamping windows, so a dragged window cannot slide under
     * the status bar.
     */
    private int statusBarOffset = -1;

    /**
     * Spinner window shown while the app list loads or while an edge swipe is pending; created
     * once in buildGridView and reused.
     */
    private LinearLayout progressLayout = null;
    private WindowManager.LayoutParams progressParams;  // progress bar
    WindowManager.LayoutParams keyCatcherParams;  // key catcher for the app list
    private WindowManager.LayoutParams touchBlockerParams;

    /**
     * Twelve slots, but only indices 0 to 10 are created in onCreate and looped over by
     * removeAllOverlays.
     */
    private ImageView[] edgeButtons = {null,null,null,null,null,null,null,null,null,null,null,null};
    /**
     * Set by openShortcutAdd and cleared when onStartCommand sees the shortcut screen return;
     * while set, a short touch on an edge strip restarts Shortcutadd.
     */
    private boolean shortcutMode = false;
    private PagedGridAdapter gridAdapter;
    private PagedDragDropGrid pageGrid;
    private TextView pageIndicator;
    private ImageView addPageButton;
    private ImageView deletePageButton;
    private LinearLayout gridContainer;
    /**
     * Page index loaded by restoreSavedPage from the "mpage" preference, then passed to
     * pageGrid.scrollToPage.
     */
    private int savedPage = 0;
    /**
     * Makes the first edge swipe after a rebuild scroll to the saved page once; refreshLayout and
     * rebuildGrid set it again.
     */
    private boolean pageRestorePending = true;
    /**
     * True until the first full setup in onStartCommand finishes; an exception in the update
     * branch sets it back so the next start repeats the setup.
     */
    private boolean needsInit = true;
    /**
     * True between showMenu and hideMenuOverlay; startAdService starts ads only while it is set.
     */
    private boolean menuVisible = false;
    /**
     * Window position and raw touch point at ACTION_DOWN; each ACTION_MOVE places the window at
     * start position plus finger offset.
     */
    private int startParamX;
    private int startParamY;
    private float touchDownX;
    private float touchDownY;
    /**
     * When false (app list open), edge swipes of any length do not open the grid; it is restored
     * after dialogs and item launches.
     */
    private boolean touchEnabled = true;
    private long startTime;
    Drawable iconDrawable;
    private Drawable widgetIcon;
    private TimerTask timerTask;
    private Timer timer;
    Intent startIntent;
    // grid metrics
    private int cellSize = 40;
    /**
     * Cell size in dp; with cellSize 40 a cell is 55 wide and 65 tall, which showMenu multiplies
     * by columnCount for the grid window size.
     */
    private int cellWidth = (cellSize + 15);
    private int cellHeight = (cellSize + 25);
    /**
     * Read from the "rowcount" string preference; the grid is square, so a page holds columnCount
     * squared items (16 for the default 4).
     */
    private int columnCount = 4;
    private int lastColumnCount = 4;

    /**
     * Edge strip switches read by loadButtonPrefs from the "button_position" file; index N matches
     * edgeButtons[N].
     */
    private boolean button0Enabled = false;
    private boolean button1Enabled = false;
    private boolean button2Enabled = false;
    private boolean button3Enabled = false;
    private boolean button4Enabled = false;
    private boolean button5Enabled = false;
    private boolean button6Enabled = false;
    private boolean button7Enabled = false;
    private boolean button8Enabled = false;
    private boolean button9Enabled = false;
    private boolean button10Enabled = false;
    /**
     * Set when the grid's delete-page button asks for confirmation; onStartCommand clears it and
     * dialogShown when the dialog returns.
     */
    private boolean pendingShortcutRemoval = false;
    private Intent launchIntent;
    private GridListDbHelper dbHelper;
    /**
     * Page list shared with gridAdapter; addAppToPage and buildPagesWithWidget clear and refill
     * this same list object rather than replacing it.
     */
    private List<ItemList> pages = new ArrayList<ItemList>();
    private ImageView popupKeyCatcher;
    private WindowManager.LayoutParams popupKeyParams;
    /**
     * True while an add or settings popup is open; BACK on the app list and the grid's close
     * button then dismiss the popup instead of the list.
     */
    private boolean popupShowing = false;
    private AppListPopup popupMenu;
    /**
     * Launcher entries filled by queryLaunchers on a worker thread and cached for
     * loadAppsIntoList.
     */
    private ArrayList<AppListItem> appEntries = null;
    private ImageView menuKeyCatcherView;
    /**
     * Picks which preference keys hold window positions: mpos_x/mpos_y in portrait,
     * mpos_x2/mpos_y2 in landscape.
     */
    private boolean landscape = false;
    private boolean adFlag = false;
    private int portraitOffset = 10;
    /**
     * Extra grid height in dp for the bar with the menu and close buttons; 30 when the bar is
     * shown, 0 when hidden.
     */
    private int menuBarHeight = 30;
    private LinearLayout menuBar;
    private SharedPreferences prefs;
    private boolean showMenuOption = true;
    /**
     * Loaded in onCreate; the first MENU key press on the grid stores true under
     * "menu_button_kind".
     */
    private boolean menuButtonKind = false;
    /**
     * columnCount squared; every add path compares the current page's item count against it before
     * inserting.
     */
    private int maxItemsPerPage;
    /**
     * Application object shared with other screens; its flags carry dialog results, shortcut
     * returns, reload requests and the ad state between them and onStartCommand.
     */
    private startprogram appState;
    private com.a.a.a.a_2 billingService;
    /**
     * False when onCreate stopped for lack of overlay permission; onStartCommand then returns at
     * once without touching any window.
     */
    private boolean initialized = true;
    private com.skplanet.dev.guide.a.a_2 guideHelper = new com.skplanet.dev.guide.a.a_2();
    private com.b.a.a.a.d billingHelper;
    /**
     * Chooses the billing path in onStartCommand and whether onDestroy unbinds billing.
     */
    private String storeName = "google";
    private int storeIndex = 0;

    /**
     * Filled by loadLauncherApps and queryLaunchers with the activities that answer MAIN/LAUNCHER.
     */
    private List<ResolveInfo> launcherActivities;
    /**
     * Passed to the billing helper constructor in onStartCommand.
     */
    private static final String licenseKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private final IBinder binder = new ServiceBinder();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class ServiceBinder extends Binder {
        AppStickerService getService() {
            return AppStickerService.this;
        }
    }

    /**
     * Stores the index from pageGrid.currentPage() under "mpage", in the same preference file as
     * the grid position.
     */
    private void savePage() {
        final SharedPreferences.Editor pref = getSharedPreferences("grid_position",MODE_PRIVATE).edit();
        int page = pageGrid.currentPage();
        pref.putInt("mpage", page);
        // apply writes in the background; later reads through getSharedPreferences see the new
        // value at once.
        pref.apply();
    }

    /**
     * Only loads the value into savedPage. Callers pass it on to pageGrid.scrollToPage(savedPage)
     * themselves.
     */
    private void restoreSavedPage() {
        final SharedPreferences pref = getSharedPreferences("grid_position",MODE_PRIVATE);
        savedPage = pref.getInt("mpage",0);  // 0 is default
    }

    private void saveWidgetPosition() {
        final SharedPreferences.Editor pref = getSharedPreferences("grid_position",MODE_PRIVATE).edit();
        // With no grid params yet, 0,0 is stored, which restoreWidgetPosition reads back as the
        // default position.
        if ( gridParams != null ) {
            pref.putInt( "mpos_x", gridParams.x );
            pref.putInt( "mpos_y", gridParams.y );
        } else {
            pref.putInt( "mpos_x", 0 );
            pref.putInt( "mpos_y", 0 );
        }
        pref.apply();
    }

    /**
     * Portrait counterpart of restoreWidgetPositionLandscape; if gridParams is missing it creates
     * the same TYPE_PHONE params buildGridView would, at 0,0, without reading the preferences.
     */
    private void restoreWidgetPosition() {
        final SharedPreferences pref = getSharedPreferences("grid_position",MODE_PRIVATE);
        if ( gridParams != null ) {
            gridParams.x = pref.getInt( "mpos_x", 0 );  // 0 is default
            gridParams.y = pref.getInt( "mpos_y", 0 );  // 0 is default
        } else {
            gridParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT );
            gridParams.x = 0;  // 0 is default
            gridParams.y = 0;  // 0 is default
        }
    }

    /**
     * Same as saveWidgetPosition but under the landscape keys, so each orientation keeps its own
     * grid position.
     */
    private void saveWidgetPositionLandscape() {
        final SharedPreferences.Editor pref = getSharedPreferences("grid_position",MODE_PRIVATE).edit();
        if ( gridParams != null ) {
            pref.putInt( "mpos_x2", gridParams.x );
            pref.putInt( "mpos_y2", gridParams.y );
        } else {
            pref.putInt( "mpos_x2", 0 );
            pref.putInt( "mpos_y2", 0 );
        }
        pref.apply();
    }

    private void restoreWidgetPositionLandscape() {
        final SharedPreferences pref = getSharedPreferences("grid_position",MODE_PRIVATE);
        if ( gridParams != null ) {
            gridParams.x = pref.getInt( "mpos_x2", 0 );  // 0 is default
            gridParams.y = pref.getInt( "mpos_y2", 0 );  // 0 is default
        } else {
            gridParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT );
            gridParams.x = 0;  // 0 is default
            gridParams.y = 0;  // 0 is default
        }
    }

    /**
     * App list positions use a separate "applist_position" file, so the keys mpos_x and mpos_y do
     * not clash with the grid's.
     */
    private void saveAppListPosition() {
        final SharedPreferences.Editor pref = getSharedPreferences("applist_position",MODE_PRIVATE).edit();
        if ( menuParams != null ) {
            pref.putInt( "mpos_x", menuParams.x );
            pref.putInt( "mpos_y", menuParams.y );
        } else {
            pref.putInt( "mpos_x", 0 );
            pref.putInt( "mpos_y", 0 );
        }
        pref.apply();
    }

    /**
     * If menuParams does not exist yet it is created at 0,0 and the stored values are left unread.
     */
    private void restoreAppListPosition() {
        final SharedPreferences pref = getSharedPreferences("applist_position",MODE_PRIVATE);
        if ( menuParams != null ) {
            menuParams.x = pref.getInt( "mpos_x", 0 );  // 0 is default
            menuParams.y = pref.getInt( "mpos_y", 0 );  // 0 is default
        } else {
            menuParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT );
            menuParams.x = 0;  // 0 is default
            menuParams.y = 0;  // 0 is default
        }
    }

    private void saveAppListPositionLandscape() {
        final SharedPreferences.Editor pref = getSharedPreferences("applist_position",MODE_PRIVATE).edit();
        if ( menuParams != null ) {
            pref.putInt( "mpos_x2", menuParams.x );
            pref.putInt( "mpos_y2", menuParams.y );
        } else {
            pref.putInt( "mpos_x2", 0 );
            pref.putInt( "mpos_y2", 0 );
        }
        pref.apply();
    }

    private void restoreAppListPositionLandscape() {
        final SharedPreferences pref = getSharedPreferences("applist_position",MODE_PRIVATE);
        if ( menuParams != null ) {
            menuParams.x = pref.getInt( "mpos_x2", 0 );  // 0 is default
            menuParams.y = pref.getInt( "mpos_y2", 0 );  // 0 is default
        } else {
            menuParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT );
            menuParams.x = 0;  // 0 is default
            menuParams.y = 0;  // 0 is default
        }
    }

    // reads display size, density and status bar offset
    private void updateScreenMetrics() {
        // Reads the current display, so calling this after a rotation swaps width and height.
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( dm );

        // edgeMargin is 0 here, so screenRightX equals the width; it doubles as the "metrics
        // loaded" marker.
        screenRightX = dm.widthPixels - (int)(edgeMargin * dm.density);
        screenWidth = dm.widthPixels;
        int statusBarHeight;
        // Example: DENSITY_HIGH gives 38 dp; any bucket not listed (such as xxhdpi) falls back to
        // 25 dp, and at density 3 that is 75 px.
        switch (dm.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            statusBarHeight = statusBarHeightLow;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            statusBarHeight = statusBarHeightMid;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            statusBarHeight = statusBarHeightHigh;
            break;
        default:
            statusBarHeight = statusBarHeightMid;
        }
        statusBarOffset = (int) (statusBarHeight * dm.density);
        screenHeight = dm.heightPixels;

        density = dm.density;
    }

    // keeps the window being dragged inside the screen
    private void clampAppListPosition() {
        // Bounds treat x and y as the window centre's offset from the screen centre. Example:
        // screen 1080 wide, window 600 wide, so x is limited to -240..240.
        if ( activeParams.x > (screenWidth/2 - activeParams.width/2) ) {
            activeParams.x = screenWidth/2 - activeParams.width/2;
        }
        if ( activeParams.y > (screenHeight/2 - activeParams.height/2) ) {
            activeParams.y = screenHeight/2 - activeParams.height/2;
        }
        if ( activeParams.x < ( activeParams.width/2 - screenWidth/2) ) {
            activeParams.x = activeParams.width/2 - screenWidth/2;
        }
        // The top bound adds statusBarOffset. Example: screen 1920 tall, window 800, offset 75: y
        // may not go below 400 - 960 + 75 = -485, while the bottom limit is 560.
        if ( activeParams.y < ( activeParams.height/2 - screenHeight/2 + statusBarOffset ) ) {
            activeParams.y = activeParams.height/2 - screenHeight/2 + statusBarOffset;
        }
    }

    // keeps the grid inside the screen
    private void clampWidgetPosition() {
        // Same limits as clampAppListPosition but always on gridParams; showMenu uses it after
        // setting the grid size.
        if ( gridParams.x > (screenWidth/2 - gridParams.width/2) ) {
            gridParams.x = screenWidth/2 - gridParams.width/2;
        }
        if ( gridParams.y > (screenHeight/2 - gridParams.height/2) ) {
            gridParams.y = screenHeight/2 - gridParams.height/2;
        }
        if ( gridParams.x < ( gridParams.width/2 - screenWidth/2) ) {
            gridParams.x = gridParams.width/2 - screenWidth/2;
        }
        if ( gridParams.y < ( gridParams.height/2 - screenHeight/2 + statusBarOffset ) ) {
            gridParams.y = gridParams.height/2 - screenHeight/2 + statusBarOffset;
        }
    }

    // removes every overlay view from the window manager
    private void removeAllOverlays() {
        // Removes each window that is still referenced and nulls the field, so a second call finds
        // nothing to remove.
        if ( windowManager != null ) {
            if (overlayView != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
            // Loop bound 11 covers slots 0 to 10, the ones onCreate fills.
            for ( int i = 0; i < 11; i++ ) {
                if ( edgeButtons[i] != null ) {
                    windowManager.removeView( edgeButtons[i] );
                    edgeButtons[i] = null;
                }
            }
            if (menuContainer != null) {
                windowManager.removeView(menuContainer);
                menuContainer = null;
            }
            if (gridLayout != null) {
                windowManager.removeView(gridLayout);
                gridLayout = null;
            }
            if (overlayLayout != null) {
                windowManager.removeView(overlayLayout);
                overlayLayout = null;
            }
            if ( keyCatcherView != null ) {
                windowManager.removeView( keyCatcherView );
                keyCatcherView = null;
            }
            if ( menuKeyCatcherView != null ) {
                windowManager.removeView( menuKeyCatcherView );
                menuKeyCatcherView = null;
            }
        }
    }

    // unbind billing service and close helper
    private void unbindBilling() {
        // billingService is set by billingConnection once the bind succeeds.
        if ( billingService != null )
            unbindService( billingConnection );
        if ( billingHelper != null ) {
            // The helper is nulled after a() so a later call skips it; purchase callbacks also
            // test it for null.
            billingHelper.a();
            billingHelper = null;
        }
    }

    // process kill
    private void killProcessesInBackground() {
        // A worker thread is used because the steps below sleep; running them on the main thread
        // would freeze the overlays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Brings the home screen to the front first, then waits 500 ms before the first
                // pass.
                launchHomeActivity();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
                try {
                    // The kill pass runs twice with 500 ms between; each pass logs its own
                    // exception so the second still runs.
                    killBackgroundApps();
                } catch ( Exception e ) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
                try {
                    killBackgroundApps();
                } catch ( Exception e ) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
            }
        }).start();
    }

    // go home activity
    private void goHomeActivity() {
        // Queries every home activity and targets the first; the second is taken instead when the
        // first belongs to one specific launcher package and more than two candidates exist.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_FORWARD_RESULT |
                        Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (homeActivities != null && homeActivities.size() > 0) {
            intent.setComponent(new ComponentName(homeActivities.get(0).activityInfo.packageName,
                homeActivities.get(0).activityInfo.name));
            // Example: three home activities with that package first gives index 1; with just two,
            // index 0 is kept.
            if (homeActivities.get(0).activityInfo.packageName.equals("com.sec.android.app.easylauncher") && homeActivities.size() > 2) {
                intent.setComponent(new ComponentName(homeActivities.get(1).activityInfo.packageName,
                  homeActivities.get(1).activityInfo.name));
            }
        }
        startActivity(intent);

        // Blocks for 500 ms after starting home, so it must not run on the main thread.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the default home activity and starts it by explicit component;
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own.
     */
    private void launchHomeActivity() {
        PackageManager mPm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_FORWARD_RESULT |
                        Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // resolveActivity is asked twice, once for the package and once for the class name, with
        // the same intent.
        String sName = mPm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        String aName = mPm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        intent.setComponent(new ComponentName(sName, aName));
        startActivity(intent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Activity manager from the application context, used by the API 20 and later pass.
     */
    private ActivityManager am() {
        return (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
    }

    /**
     * Three passes over other apps' processes: first the running services; then, on API 21 and up,
     * the list from AndroidProcesses.getRunningAppProcesses(); then, on API 20 and up, the running
     * app processes, or on older versions the recent tasks. Every kill call sits in its own try, so
     * one rejected call does not stop the loop.
     */
    private void killBackgroundApps() {
        PackageManager pm = getPackageManager();
        final ActivityManager activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );

        // At most 300 running services are listed; each is skipped if its package cannot be found,
        // is a system app, or matches the exclusions below.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(300);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                ApplicationInfo app;
                try {
                    app = pm.getApplicationInfo( serviceInfo.service.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // FLAG_SYSTEM set means the package is part of the system image, so it is left
                // alone.
                if ( (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
                    continue;   // system app
                // contains, not equals, so any package whose name includes this app's package
                // name, or the second fixed string, is skipped too.
                if ( (serviceInfo.service.getPackageName().contains(getPackageName()) ) || (serviceInfo.service.getPackageName().contains("com.bluelight")) )
                    continue;    // skip these packages
                try {
                    // Signals, killProcess, killBackgroundProcesses and restartPackage run in
                    // order on the same pid or process name, and the service is then stopped by
                    // explicit component.
                    Process.sendSignal( serviceInfo.pid, Process.SIGNAL_QUIT);
                    Process.sendSignal( serviceInfo.pid, Process.SIGNAL_KILL);
                    Process.killProcess( serviceInfo.pid );
                    activityManager.killBackgroundProcesses( serviceInfo.process );
                    activityManager.restartPackage( serviceInfo.process );
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(serviceInfo.service.getPackageName(), serviceInfo.service.getClassName()));
                    stopService(intent);
                } catch ( Exception e ) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
            }
        // On API 21 and up this pass and the next both run; on API 20 only the next one; below 20
        // the recent-tasks branch runs instead.
        if (Build.VERSION.SDK_INT >= 21) {
            List<AndroidAppProcess> list = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess apinfo : list) {
                // Same two name exclusions as the first pass; no system-app check is made on this
                // list.
                if ((apinfo.getPackageName().contains(getPackageName())) || (apinfo.getPackageName().contains("com.bluelight")))
                    continue;
                try {
                    Process.sendSignal( apinfo.pid, Process.SIGNAL_QUIT);
                    Process.sendSignal( apinfo.pid, Process.SIGNAL_KILL);
                    Process.killProcess(apinfo.pid);
                    activityManager.killBackgroundProcesses(apinfo.getPackageName());
                    activityManager.restartPackage( apinfo.getPackageName() );
                } catch (Exception e) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
                // Stopping the service sits in its own try so a failure there does not undo the
                // kill calls above.
                try {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(apinfo.getPackageName(), apinfo.getClass().getName()));
                    stopService(intent);
                } catch (Exception e) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
            }
            // Asks the VM to collect garbage after the loop.
            System.gc();
        }
        // Works from the running app processes; a process is judged by the first package in its
        // pkgList.
        if (Build.VERSION.SDK_INT >= 20) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am().getRunningAppProcesses();
            for ( ActivityManager.RunningAppProcessInfo info : procInfos ) {
                // An empty pkgList gives no package to check, so the process is skipped.
                if (info.pkgList.length == 0)
                    continue;
                PackageInfo pi;
                try {
                    pi = pm.getPackageInfo(info.pkgList[0],PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // System apps are detected from the first package's application flags.
                if (isSystemApp(pi) )
                    continue;
                if ( (info.pkgList[0].contains(getPackageName()) ) || (info.pkgList[0].contains("com.bluelight")) )
                    continue;
                try {
                    Process.sendSignal(info.pid,Process.SIGNAL_QUIT);
                    Process.sendSignal(info.pid,Process.SIGNAL_KILL);
                    Process.killProcess( info.pid );
                    // Each package sharing the process gets its own background kill, restart call
                    // and service stop.
                    for ( int i = 0; i < info.pkgList.length; i++ ) {
                        activityManager.killBackgroundProcesses( info.pkgList[i] );
                        activityManager.restartPackage( info.pkgList[i] );
                        try {
                            final Intent intent = new Intent();
                            intent.setComponent(new ComponentName(info.pkgList[i], info.getClass().getName()));
                            stopService(intent);
                        } catch ( Exception e ) {
                            Log.e("aa", "Process Kill Error : " + e.getMessage());
                        }
                    }
                } catch ( Exception e ) {
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
                // Second round over the same packages, sending the signals again after each
                // package call.
                try {
                for (int i = 0; i < info.pkgList.length; i++) {
                    activityManager.killBackgroundProcesses(info.pkgList[i]);
                    activityManager.restartPackage(info.pkgList[i]);
                    Process.sendSignal(info.pid, Process.SIGNAL_QUIT);
                    Process.sendSignal(info.pid, Process.SIGNAL_KILL);
                }
                } catch ( Exception e ){
                    Log.e("aa", "Process Kill Error : " + e.getMessage());
                }
            }
        } else {
            // Before API 20: every recent task other than this app is matched to running
            // processes, and each match gets the kill sequence, service stops and a 200 ms pause.
            ActivityManager activityManager1 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTask = activityManager1.getRecentTasks(300, 0);
            List<ActivityManager.RunningServiceInfo> runningServiceInfo = activityManager1.getRunningServices(300);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager1.getRunningAppProcesses();
            for (ActivityManager.RecentTaskInfo rceTask : recentTask) {
                // The package comes from the component of the task's base intent.
                String packageName = rceTask.baseIntent.getComponent().getPackageName();
                if (packageName.equals(this.getPackageName())) continue;
                for (ActivityManager.RunningAppProcessInfo service : procInfos) {
                    for (int i = 0; i < service.pkgList.length; i++) {
                        // A process matches when its process name or any of its packages equals
                        // the task's package.
                        if ((packageName.equals(service.processName)) || (packageName.equals(service.pkgList[i]))) {
                            try {
                                Process.sendSignal(service.pid, Process.SIGNAL_QUIT);
                                Process.sendSignal(service.pid, Process.SIGNAL_KILL);
                                Process.killProcess(service.pid);
                                activityManager1.killBackgroundProcesses(service.processName);
                                activityManager1.restartPackage( service.processName );
                            } catch ( Exception e ){
                                Log.e("aa", "Process Kill Error : " + e.getMessage());
                            }
                            try {
                                for (int j = 0; j < service.pkgList.length; j++) {
                                    activityManager1.killBackgroundProcesses(service.pkgList[j]);
                                    activityManager1.restartPackage(service.pkgList[j]);
                                    Process.sendSignal(service.pid, Process.SIGNAL_QUIT);
                                    Process.sendSignal(service.pid, Process.SIGNAL_KILL);
                                }
                            } catch ( Exception e ){
                                Log.e("aa", "Process Kill Error : " + e.getMessage());
                            }
                            // Any running service whose process name equals the matched process,
                            // or the matched package, is stopped through a copy of its component.
                            for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfo) {
                                if (appProcess.process.equals(service.processName)){
                                    try {
                                final Intent intent = new Intent();
                                intent.setComponent(appProcess.service.clone());
                                stopService(intent);
                                    } catch ( Exception e ){
                                        Log.e("aa", "Process Kill Error : " + e.getMessage());
                                    }
                                } else if (appProcess.process.equals(service.pkgList[i])){
                                    try {
                                        final Intent intent = new Intent();
                                        intent.setComponent(appProcess.service.clone());
                                        stopService(intent);
                                    } catch ( Exception e ){
                                        Log.e("aa", "Process Kill Error : " + e.getMessage());
                                    }
                                }
                            }
                            try {
                                // Pause of 200 ms after each matched process before the next one.
                                Thread.sleep(200L);
                            } catch (InterruptedException e) {
                                Log.e("aa", "Process Kill Error : " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // Runs once after whichever branch was taken.
        System.gc();
    }

    /**
     * Stops the ad_view service by explicit class; nothing happens if it is not running.
     */
    private void stopAdService() {
        stopService(new Intent(getApplicationContext(), ad_view.class));
    }

    /**
     * Inverts each RGB channel and drops alpha, giving an opaque text colour that contrasts with
     * the grid background. Example: 0xFF336699 gives rgb(204, 153, 102); white (-1) gives black.
     */
    private int invertColor(int col) {
        int green = (col >> 8) & 0xff;
        int blue = col & 0xff;
        int red = (col >> 16) & 0xff;
        red = 255 - red;
        if ( red < 0 )
            red = 0;
        if ( red > 255 )
            red = 255;
        green = 255 - green;
        if ( green < 0 )
            green = 0;
        if ( green > 255 )
            green = 255;
        blue = 255 - blue;
        if ( blue < 0 )
            blue = 0;
        if ( blue > 255 )
            blue = 255;
        int textColor = 0;
        // The pref fallback repeats the same inversion on the stored "color" value.
        try {
            textColor = Color.rgb(red, green, blue);
        } catch ( Exception e ) {
            int bcol = prefs.getInt("color", -1);
            green = (bcol >> 8) & 0xff;
            blue = bcol & 0xff;
            red = (bcol >> 16) & 0xff;
            red = 255 - red;
            if (red < 0) red = 0;
            if (red > 255) red = 255;
            green = 255 - green;
            if (green < 0) green = 0;
            if (green > 255) green = 255;
            blue = 255 - blue;
            if (blue < 0) blue = 0;
            if (blue > 255) blue = 255;
            textColor = Color.rgb(red, green, blue);
        }
        return textColor;
    }

    /**
     * Before Android O: places the eleven edge strips as system windows. Disabled strips are still
     * added with size 0 and alpha 0, so the views stay attached and later calls can resize them.
     */
    private void showEdgeButtons(float alpha, boolean menuShow) {
        // A fresh empty gridLayout is created here; buildGridView later inflates the grid content
        // into it, which is why initLayouts calls this first.
        gridLayout = new LinearLayout(getApplicationContext());
        gridLayout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        // Metrics are read on demand, so width and height below use real pixels.
        if ( screenRightX == -1 )
            updateScreenMetrics();
        // Example on 1080 x 1920: top and bottom strips are 216 px wide, side strips 480 px tall,
        // and every strip is 16 dp thick.
        int width = screenWidth / 5;
        int height = ( screenHeight / 4 );
        // One params object is reused for all strips; gravity, x, y, size and alpha are reset
        // before each add.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.gravity = Gravity.START | Gravity.TOP;

        // stays true while no edge button is enabled; button 0 is then shown anyway
        boolean ghostButton = true;
        // Strip 1 sits at top-left; the order below is 2 right-upper, 3 left-upper, 4
        // right-middle, 5 left-middle, 6 right-lower, 7 left-lower, 8 bottom-right, 9 bottom-left,
        // 10 bottom-centre, 0 top-right.
        if ( button1Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            edgeButtons[1].setBackgroundColor(Color.GREEN);
            edgeButtons[1].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            // A disabled strip keeps the green colour but gets no drawable and zero size, so it
            // takes no touches.
            overlayParams.width = 0;
            overlayParams.height = 0;
            edgeButtons[1].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        // addView throws if the view is already attached from an earlier call; the catch then
        // updates that window's params instead.
        try {
            windowManager.addView(edgeButtons[1], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[1], overlayParams);
        }
        // With END or START gravity and no vertical gravity, y moves the strip from the vertical
        // centre.
        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button2Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            // screenHeight / 3 above centre; example: -640 px on a 1920 px screen. Strips 6 and 7
            // use +640 below centre.
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[2].setBackgroundColor(Color.GREEN);
            edgeButtons[2].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[2].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[2], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[2], overlayParams);
        }
        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button3Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[3].setBackgroundColor(Color.GREEN);
            edgeButtons[3].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[3].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[3], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[3], overlayParams);
        }

        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button4Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[4].setBackgroundColor(Color.GREEN);
            edgeButtons[4].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[4].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[4], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[4], overlayParams);
        }

        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button5Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[5].setBackgroundColor(Color.GREEN);
            edgeButtons[5].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[5].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[5], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[5], overlayParams);
        }
        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button6Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[6].setBackgroundColor(Color.GREEN);
            edgeButtons[6].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[6].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[6], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[6], overlayParams);
        }

        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button7Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[7].setBackgroundColor(Color.GREEN);
            edgeButtons[7].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[7].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[7], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[7], overlayParams);
        }
        // Bottom strips pin to the bottom corners with y 0; strip 10 uses BOTTOM alone and stays
        // horizontally centred.
        overlayParams.gravity = Gravity.END | Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button8Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[8].setBackgroundColor(Color.GREEN);
            edgeButtons[8].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[8].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[8], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[8], overlayParams);
        }
        overlayParams.gravity = Gravity.START | Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button9Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[9].setBackgroundColor(Color.GREEN);
            edgeButtons[9].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[9].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[9], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[9], overlayParams);
        }
        overlayParams.gravity = Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button10Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.x = (0 + ( 0 ));
            edgeButtons[10].setBackgroundColor(Color.GREEN);
            edgeButtons[10].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.x = (0 + ( 0 ));
            edgeButtons[10].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[10], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[10], overlayParams);
        }

        overlayParams.gravity = Gravity.END | Gravity.TOP;
        overlayParams.x = 0;
        overlayParams.y = 0;
        // Example: all eleven switches off leaves ghostButton true, so strip 0 at top-right is
        // shown and the user still has a way in.
        if ( button0Enabled || ghostButton ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);

            edgeButtons[0].setBackgroundColor(Color.GREEN);
            edgeButtons[0].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;

            edgeButtons[0].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[0], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[0], overlayParams);
        }
        // menuShow true wires the swipe handler that opens the grid; false wires the vibrate-only
        // handler used after button settings change.
        if ( menuShow ) {
            edgeButtons[0].setOnTouchListener(menuTouchListener);
            edgeButtons[1].setOnTouchListener(menuTouchListener);
            edgeButtons[2].setOnTouchListener(menuTouchListener);
            edgeButtons[3].setOnTouchListener(menuTouchListener);
            edgeButtons[4].setOnTouchListener(menuTouchListener);
            edgeButtons[5].setOnTouchListener(menuTouchListener);
            edgeButtons[6].setOnTouchListener(menuTouchListener);
            edgeButtons[7].setOnTouchListener(menuTouchListener);
            edgeButtons[8].setOnTouchListener(menuTouchListener);
            edgeButtons[9].setOnTouchListener(menuTouchListener);
            edgeButtons[10].setOnTouchListener(menuTouchListener);
        } else {
            edgeButtons[0].setOnTouchListener(edgeTouchListener);
            edgeButtons[1].setOnTouchListener(edgeTouchListener);
            edgeButtons[2].setOnTouchListener(edgeTouchListener);
            edgeButtons[3].setOnTouchListener(edgeTouchListener);
            edgeButtons[4].setOnTouchListener(edgeTouchListener);
            edgeButtons[5].setOnTouchListener(edgeTouchListener);
            edgeButtons[6].setOnTouchListener(edgeTouchListener);
            edgeButtons[7].setOnTouchListener(edgeTouchListener);
            edgeButtons[8].setOnTouchListener(edgeTouchListener);
            edgeButtons[9].setOnTouchListener(edgeTouchListener);
            edgeButtons[10].setOnTouchListener(edgeTouchListener);
        }
    }

    /**
     * Dialogs from a Service have no activity window, so the window type is set to
     * TYPE_SYSTEM_ALERT before show. The caller's listener handles OK; BACK and Cancel keep the
     * page.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener yesListener) {
        messageDialog = new AlertDialog.Builder(this).setMessage(message).
                setPositiveButton(getResources().getString(R.string.ok_btn), yesListener).
                setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only a completed, non-cancelled BACK release is handled; other keys
                        // return false and reach the dialog as usual.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled() ) {
                            if (( messageDialog != null ) && ( messageDialog.isShowing())) {
                                messageDialog.dismiss();
                            }
                            // These flags plus the startService call make onStartCommand take its
                            // dialog-return path and redraw the grid.
                            dialogShown = true;
                            appState.setDialogReturned(true);
                            appState.setPageKept(true);
                            // restart the service so it handles the dialog result
                            Intent intent = new Intent(getApplicationContext(),AppStickerService.class);
                            startService(intent);
                            touchEnabled = true;
                            return true;
                        } else {
                            return false; // pass on to be processed as normal
                        }
                   }
                }).
                setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    // Cancel does the same as BACK: the page is kept and the service is started
                    // again to redraw.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (( messageDialog != null ) && ( messageDialog.isShowing())) {
                            messageDialog.dismiss();
                        }
                        dialogShown = true;
                        appState.setDialogReturned(true);
                        appState.setPageKept(true);
                        // restart the service so it handles the dialog result
                        Intent intent = new Intent(getApplicationContext(),AppStickerService.class);
                        startService(intent);
                        touchEnabled = true;
                    }
                }).
                create();
        // Not cancelable, so BACK and outside taps do not dismiss it silently; BACK is handled by
        // the key listener above.
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        // Must be set before show, because the window is created then.
        messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        messageDialog.show();

    }

    /**
     * Rebuilds every page from the current adapter and appends a widget item on the current page
     * when it has room; the result goes into the shared pages list and a new adapter. Nothing is
     * written to the database here.
     */
    private void buildPagesWithWidget( List<ItemList> pages ) {
        List<ItemList> oldpages = new ArrayList<ItemList>();
        List<ItemList> templist = new ArrayList<ItemList>();
        int oldpagescount=0;
        Intent widgetIntent = new Intent();
        // Explicit component: this app's package plus ".WidgetSticker", launched as a new task.
        widgetIntent.setComponent( new ComponentName(getApplicationContext().getPackageName(),getApplicationContext().getPackageName()+".WidgetSticker"));
        widgetIntent.setAction(Intent.ACTION_MAIN);
        widgetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        widgetIcon = ResourcesCompat.getDrawable( getResources(), R.mipmap.mindw, null);
        // The adapter's pages are copied into a separate list first, because the shared pages list
        // is cleared below.
        oldpages.addAll( gridAdapter.getPages() );
        oldpagescount = oldpages.size();
        for (int opc = 0; opc < oldpagescount; opc++ ) {
            ItemList pagel = new ItemList();
            List<AppShortcut> li = new ArrayList<AppShortcut>();
            for (int opci = 0; opci<oldpages.get(opc).getItems().size();opci++) {
                li.add(oldpages.get(opc).getItems().get(opci));
            }
            // add the widget item to the current page
            if ( opc == pageGrid.currentPage() ) {
                // Example: 4 columns give 16 slots; a page holding 16 items gets no widget.
                if (oldpages.get(opc).getItems().size() < maxItemsPerPage) {
                    AppShortcut wgitem = new AppShortcut(
                            0,
                            pageGrid.currentPage(),
                            getResources().getString(R.string.widget_name),
                            getApplicationContext().getPackageName(),
                            getApplicationContext().getPackageName() + ".WidgetSticker",
                            widgetIcon,
                            0,    // id
                            0,  //0 is normal
                            widgetIntent);
                    li.add(wgitem);
                }
            }
            pagel.setItems(li);
            templist.add(pagel);
        }
        // re-init
        for ( int i = 0; i< templist.size(); i++ ) {
            // Old page contents are cleared from the grid before the new adapter is attached.
            pageGrid.clearPage(i);
        }
        // The parameter is the service's pages field, cleared and refilled in place so other
        // holders of it see the new contents.
        pages.clear();
        pages.addAll(templist);
        // A new adapter is built with the current cell metrics and column count, so size changes
        // also take effect here.
        gridAdapter = new PagedGridAdapter(this, pageGrid, pages, cellSize);
        gridAdapter.initGridValues( cellSize, cellWidth, cellHeight, columnCount);
        // Labels get the inverse of the background colour for contrast.
        int textcolor = invertColor(bgColor);
        gridAdapter.textColor = textcolor;
        pageGrid.setAdapter(gridAdapter);
    }

    /**
     * Rewrites the whole grid_list table from the given pages, which RefreshTask copies from the
     * adapter on the UI thread before it runs this on its worker thread.
     */
    private void savePagesToDb( List<ItemList> pages, ArrayList<AppListItem> entries, int pos, boolean add ) {
        // Each page becomes one marker row whose name, package and activity are "add", followed by
        // one row per item. Example: pages [A,B] and [] give rows (0,add), (0,A), (0,B), (1,add).
        int pagescount;
        List<ItemList> oldpages = pages;
        // write to db
        dbHelper = new GridListDbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.onUpgrade(db, 0, 1);   // delete table
        // One ContentValues is reused; every insert sets all six columns, so nothing leaks from
        // the previous row.
        ContentValues values = new ContentValues();
        pagescount = oldpages.size();
        for ( int i=0; i<pagescount;i++) {
            // The marker row comes before the page's items because loadPagesFromDb starts a new
            // page on each marker.
            values.put("gpage",i);
            values.put("gappname","add");
            values.put("gapp_pkg","add");
            values.put("gapp_act","add");
            values.put("gpid",0);
            values.put("gkind",0);
            db.insert("grid_list", null, values);
            for ( int I = 0; I<oldpages.get(i).getItems().size();I++) {
                values.put("gpage",i);
                values.put("gappname", oldpages.get(i).getItems().get(I).getAppName());
                values.put("gapp_pkg", oldpages.get(i).getItems().get(I).getPkgName());
                values.put("gapp_act", oldpages.get(i).getItems().get(I).getActName());
                values.put("gpid", oldpages.get(i).getItems().get(I).getPid());
                values.put("gkind", oldpages.get(i).getItems().get(I).getKind());
                db.insert( "grid_list", null, values);
            }
            // With add true, the chosen entry is appended to the current page's rows if the page
            // has room; RefreshTask passes false.
            if ( i == pageGrid.currentPage() ) {
                if (oldpages.get(i).getItems().size() < maxItemsPerPage) {
                    if ( add ) {
                        values.put("gpage", i);
                        values.put("gappname", entries.get(pos).label);
                        values.put("gapp_pkg", entries.get(pos).pkgName);
                        values.put("gapp_act", entries.get(pos).actName);
                        values.put("gpid", entries.get(pos).rowId);
                        values.put("gkind", entries.get(pos).sortOrder);
                        db.insert("grid_list", null, values);
                    }
                }
            }
        }
        // The database is closed before its helper.
        db.close();
        dbHelper.close();
    }

    /**
     * Reads FLAG_SYSTEM from the package's application info.
     */
    private boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns one AppInfo per launcher activity, sorted by display label; the builtin argument is
     * not read.
     */
    private ArrayList<AppInfo> loadLauncherApps(boolean builtin) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN,null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
            launcherActivities = packageManager.queryIntentActivities(launcherIntent,0);
            //sort alphabetically
            Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(packageManager));
            // Label, package, class and icon are loaded per activity; timestamp and position are
            // zero.
            for ( int i = 0; i<launcherActivities.size();i++) {
                AppInfo info = new AppInfo();
                info.title          = launcherActivities.get(i).loadLabel(packageManager).toString();
                info.summary        = launcherActivities.get(i).activityInfo.packageName;
                info.url            = launcherActivities.get(i).activityInfo.name;
                info.icon = launcherActivities.get(i).activityInfo.applicationInfo.loadIcon(packageManager);
                info.timestamp      = 0;
                info.position       = 0;
                appList.add(info);
            }

            return appList;
    }

    /**
     * Android O and later: same strip layout as showEdgeButtons but with TYPE_APPLICATION_OVERLAY,
     * the window type apps must use there, and without FLAG_LAYOUT_IN_SCREEN.
     */
    private void showEdgeButtonsOverlay(float alpha, boolean menuShow) {
        gridLayout = new LinearLayout(getApplicationContext());
        gridLayout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        if ( screenRightX == -1 )
            updateScreenMetrics();
        int width = screenWidth / 5;
        int height = ( screenHeight / 4 );
        // Strip 2 is laid out last here because it is the fallback when no strip is enabled.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.gravity = Gravity.START | Gravity.TOP;

        // stays true while no edge button is enabled; button 2 is then shown anyway
        boolean ghostButton = true;
        if ( button1Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            edgeButtons[1].setBackgroundColor(Color.GREEN);
            edgeButtons[1].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            edgeButtons[1].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[1], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[1], overlayParams);
        }
        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button3Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[3].setBackgroundColor(Color.GREEN);
            edgeButtons[3].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[3].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[3], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[3], overlayParams);
        }
        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button4Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[4].setBackgroundColor(Color.GREEN);
            edgeButtons[4].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[4].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[4], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[4], overlayParams);
        }

        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button5Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[5].setBackgroundColor(Color.GREEN);
            edgeButtons[5].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[5].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[5], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[5], overlayParams);
        }

        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button6Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[6].setBackgroundColor(Color.GREEN);
            edgeButtons[6].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[6].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[6], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[6], overlayParams);
        }
        overlayParams.gravity = Gravity.START;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button7Enabled ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[7].setBackgroundColor(Color.GREEN);
            edgeButtons[7].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( screenHeight / 3 ));
            edgeButtons[7].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[7], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[7], overlayParams);
        }

        overlayParams.gravity = Gravity.END | Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button8Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[8].setBackgroundColor(Color.GREEN);
            edgeButtons[8].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[8].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[8], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[8], overlayParams);
        }
        overlayParams.gravity = Gravity.START | Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button9Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[9].setBackgroundColor(Color.GREEN);
            edgeButtons[9].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = (0 + ( 0 ));
            edgeButtons[9].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[9], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[9], overlayParams);
        }
        overlayParams.gravity = Gravity.BOTTOM;
        overlayParams.x = 0;
        overlayParams.y = 0;
        if ( button10Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);
            overlayParams.x = (0 + ( 0 ));
            edgeButtons[10].setBackgroundColor(Color.GREEN);
            edgeButtons[10].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.x = (0 + ( 0 ));
            edgeButtons[10].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[10], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[10], overlayParams);
        }

        overlayParams.gravity = Gravity.END | Gravity.TOP;
        overlayParams.x = 0;
        overlayParams.y = 0;
        // Strip 0 takes part in the ghost check here, so it must be handled before strip 2.
        if ( button0Enabled ) {
            overlayParams.width = width;
            overlayParams.height = (int) (16 * density);

            edgeButtons[0].setBackgroundColor(Color.GREEN);
            edgeButtons[0].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
            ghostButton = false;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;

            edgeButtons[0].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[0], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[0], overlayParams);
        }
        overlayParams.gravity = Gravity.END;
        overlayParams.x = 0;
        overlayParams.y = 0;
        // Example: all switches off: strip 2 appears on the right edge, one third of the height
        // above centre.
        if ( button2Enabled || ghostButton ) {
            overlayParams.width = (int) (16 * density);
            overlayParams.height = height;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[2].setBackgroundColor(Color.GREEN);
            edgeButtons[2].setBackgroundResource(R.drawable.button);
            overlayParams.alpha = alpha;
        } else {
            overlayParams.width = 0;
            overlayParams.height = 0;
            overlayParams.y = -( screenHeight / 3 );
            edgeButtons[2].setBackgroundColor(Color.GREEN);
            overlayParams.alpha = 0.0f;
        }
        try {
            windowManager.addView(edgeButtons[2], overlayParams);
        } catch ( Exception e ){
            windowManager.updateViewLayout(edgeButtons[2], overlayParams);
        }

        if ( menuShow ) {
            edgeButtons[0].setOnTouchListener(menuTouchListener);
            edgeButtons[1].setOnTouchListener(menuTouchListener);
            edgeButtons[2].setOnTouchListener(menuTouchListener);
            edgeButtons[3].setOnTouchListener(menuTouchListener);
            edgeButtons[4].setOnTouchListener(menuTouchListener);
            edgeButtons[5].setOnTouchListener(menuTouchListener);
            edgeButtons[6].setOnTouchListener(menuTouchListener);
            edgeButtons[7].setOnTouchListener(menuTouchListener);
            edgeButtons[8].setOnTouchListener(menuTouchListener);
            edgeButtons[9].setOnTouchListener(menuTouchListener);
            edgeButtons[10].setOnTouchListener(menuTouchListener);
        } else {
            edgeButtons[0].setOnTouchListener(edgeTouchListener);
            edgeButtons[1].setOnTouchListener(edgeTouchListener);
            edgeButtons[2].setOnTouchListener(edgeTouchListener);
            edgeButtons[3].setOnTouchListener(edgeTouchListener);
            edgeButtons[4].setOnTouchListener(edgeTouchListener);
            edgeButtons[5].setOnTouchListener(edgeTouchListener);
            edgeButtons[6].setOnTouchListener(edgeTouchListener);
            edgeButtons[7].setOnTouchListener(edgeTouchListener);
            edgeButtons[8].setOnTouchListener(edgeTouchListener);
            edgeButtons[9].setOnTouchListener(edgeTouchListener);
            edgeButtons[10].setOnTouchListener(edgeTouchListener);
        }
    }

    /**
     * Hides the grid and app list and saves the pages before asking; the caller's listener acts on
     * OK, while BACK and Cancel also clear settingsOpen.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener yesListener) {
        hideMenuOverlay();
        hideAppListOverlay();
        // Rebuilds the adapter from its own pages with nothing added, so the save below sees the
        // current layout.
        addAppToPage( pages, null, 0, false );
        new RefreshTask().execute();

        confirmDialog = new AlertDialog.Builder(this).setMessage(message).
                setPositiveButton(getResources().getString(R.string.ok_btn), yesListener).
                setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled() ) {
                            if (( confirmDialog != null ) && ( confirmDialog.isShowing())) {
                                confirmDialog.dismiss();
                            }
                            dialogShown = true;
                            appState.setDialogReturned(true);
                            appState.setPageKept(true);
                            Intent intent = new Intent(getApplicationContext(),AppStickerService.class);
                            startService( intent );
                            touchEnabled = true;
                            // The confirm dialog is opened from the settings popup, so leaving it
                            // closes that mode.
                            settingsOpen = false;
                            return true;
                        } else {
                            return false; // pass on to be processed as normal
                        }
                    }
                }).
                setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (( confirmDialog != null ) && ( confirmDialog.isShowing())) {
                            confirmDialog.dismiss();
                        }
                        dialogShown = true;
                        appState.setDialogReturned(true);
                        appState.setPageKept(true);
                        Intent intent = new Intent(getApplicationContext(),AppStickerService.class);
                        startService( intent );
                        touchEnabled = true;
                        settingsOpen = false;
                    }
                }).
                create();
        // Same window and cancel rules as showMessageDialog.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        confirmDialog.show();

    }

    /**
     * With add false, rebuilds the pages and a new adapter from the current adapter, which many
     * callers use to refresh after page changes. With add true, entries[pos] is appended to the
     * current page if it has room.
     */
    private void addAppToPage( List<ItemList> pages, ArrayList<AppListItem> entries, int pos, boolean add ) {
        int oldpagescount=0;
        List<ItemList> tempp = new ArrayList<ItemList>();
        Intent shortcut = new Intent();
        // The entry's package must still be installed; otherwise the method returns without
        // touching the grid.
        if ( add ) {
            ApplicationInfo app = null;
            try {
                app = packageManager.getApplicationInfo(entries.get(pos).pkgName, PackageManager.GET_META_DATA);
            } catch ( Exception e ) {

            }

            if ( app == null )
                return;
            // An entry with sortOrder 0 launches its activity directly; any other value is a
            // stored shortcut.
            if (entries.get(pos).sortOrder == 0) {
                shortcut = new Intent();
                String shortcutpkg = entries.get(pos).pkgName;
                String shortcutact = entries.get(pos).actName;
                shortcut.setComponent(new ComponentName(shortcutpkg, shortcutact));
                shortcut.setAction(Intent.ACTION_MAIN);
                shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
                shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                try {
                    widgetIcon = packageManager.getApplicationIcon( entries.get(pos).pkgName );
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                    // Stored shortcut: the icon bytes are decoded to a bitmap and the saved launch
                    // string is passed as the "intent" extra to Shortcutdisplay.
                    ShortcutStore db = new ShortcutStore(this);
                    db.open();
                    ShortcutRecord rec = db.getShortcut(entries.get(pos).rowId);
                    db.close();
                    byte[] blob = rec.getIcon();
                    ByteArrayInputStream bais = new ByteArrayInputStream(blob);
                    Bitmap bm = BitmapFactory.decodeStream(bais);
                    Resources res = getResources();
                    widgetIcon = new BitmapDrawable(res, bm);
                    String launchIntent = rec.getBundle();
                    shortcut = new Intent(getApplicationContext(), Shortcutdisplay.class);
                    shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    shortcut.putExtra("intent", launchIntent);
            }
        }
        // Pages are copied from the adapter before the shared list is cleared below.
        List<ItemList> oldpages2 = new ArrayList<ItemList>();
        oldpages2.addAll(gridAdapter.getPages());
        oldpagescount = oldpages2.size();
        for (int opc = 0; opc < oldpagescount; opc++ ) {
            ItemList pagel = new ItemList();
            List<AppShortcut> li = new ArrayList<AppShortcut>();
            for (int opci = 0; opci<oldpages2.get(opc).getItems().size();opci++) {
                li.add(oldpages2.get(opc).getItems().get(opci));
            }
            // add item
            if ( opc == pageGrid.currentPage() ) {
                if ( add ) {
                    // The room check is repeated here in case the page filled since the caller
                    // checked.
                    if ( oldpages2.get( opc ).getItems().size() < maxItemsPerPage ) {
                        try {
                            AppShortcut aitem = new AppShortcut(
                                    0,
                                    pageGrid.currentPage(),
                                    entries.get(pos).label,                 // label
                                    entries.get(pos).pkgName,
                                    entries.get(pos).actName,
                                    packageManager.getApplicationIcon( entries.get(pos).pkgName ),
                                    entries.get(pos).rowId,    // id
                                    entries.get(pos).sortOrder,  //0 is normal
                                    shortcut);
                            li.add(aitem);
                        } catch (PackageManager.NameNotFoundException e) {
                            // The page is kept without the new item.
                            e.printStackTrace();
                        }
                    }
                }
            }
            pagel.setItems(li);
            tempp.add(pagel);
        }
        // re-init
        for ( int i = 0; i< tempp.size(); i++ ) {
            pageGrid.clearPage(i);
        }
        // The shared list is refilled in place; the new adapter below gets the same list object.
        pages.clear();
        pages.addAll(tempp);
        // The database is not touched; callers run RefreshTask afterwards to store the change.
        gridAdapter = new PagedGridAdapter(this, pageGrid, pages, cellSize);
        gridAdapter.initGridValues( cellSize, cellWidth, cellHeight, columnCount);
        int textcolor = invertColor(bgColor);
        gridAdapter.textColor = textcolor;
        pageGrid.setAdapter(gridAdapter);
    }

    /**
     * On Android M and later without overlay permission, the service stops itself, opens
     * AppstickerActivity and returns false; older versions always pass.
     */
    private boolean checkOverlayPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!AppstickerActivity.canDrawOverlays(this))) {

            // stopSelf here leads to onDestroy, so appState may still be null at that point.
            stopSelf();
            Intent intent = new Intent(this, AppstickerActivity.class);
            // Sent through a PendingIntent because starting an activity straight from a Service
            // needs a new-task flag.
            PendingIntent pendingIntentPreferenceChange = PendingIntent.getActivity(this, 0, intent, 0);
            try {
                pendingIntentPreferenceChange.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            return false;
        } else
            return true;
    }

    /**
     * Posts an ongoing, lowest-priority notification and makes the service foreground, so the
     * system treats it as user-visible; tapping it opens AppstickerActivity.
     */
    private void startForegroundNotification() {
        int icon = R.mipmap.mind;
        int icon_large = getApplicationInfo().icon;
        CharSequence tickerText = getString(R.string.app_name);
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText = getString(R.string.message8);
        Intent notificationIntent = new Intent(this, AppstickerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // onDestroy passes true to stopForeground, which also removes this notification.
        final int NOTIFY_ID = 1234;
        Notification notification = new NotificationCompat.Builder(this)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon_large))
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // Must be called from onStartCommand's first setup, before the overlays are built.
        startForeground(NOTIFY_ID, notification);

    }

    /**
     * Opens the grid: closes first-run and settings screens if open, sizes and shows the grid
     * window, adds a key catcher and scrolls to the saved page. Returns at once if the grid
     * already has a size.
     */
    private void showMenu() {
        // Each finish sits in its own empty catch, so a screen that is not open changes nothing.
        try {
            ((firstrunview)firstrunview.instance).finish();
        } catch ( Exception e ) {
        }
        try {
            PreferencesActivity.activity.finish();
        } catch ( Exception e ) {
        }

        // Repeated MOVE events in menuTouchListener call this many times; the width test makes the
        // later calls return at once.
        if ( ( gridParams != null ) && ( gridParams.width != 0 ) )    // grid is showing
            return;
        menuVisible = true;

        // even pages use the color, odd pages a darker shade
        if ( ( pageGrid.currentPage() & 1 ) == 0 ) {
            gridLayout.getBackground().setColorFilter( bgColor, PorterDuff.Mode.MULTIPLY );
        } else {
            // ANDing with 0xffdadada darkens each channel. Example: white 0xffffffff becomes
            // 0xffdadada for odd pages.
            gridLayout.getBackground().setColorFilter( bgColor & 0xffdadada, PorterDuff.Mode.MULTIPLY );
        }
        if ( showMenuOption ) {
            menuBarHeight = 30;
            menuBar.setVisibility(View.VISIBLE);
        } else {
            menuBarHeight = 0;
            menuBar.setVisibility(View.GONE);
        }
        // Example: 4 columns, bar shown: width (55*4+6) = 226 dp, height (65*4+15+30) = 305 dp,
        // which is 678 x 915 px at density 3.
        gridParams.width = (int) ((cellWidth * columnCount + 6) * density);
        gridParams.height = (int)((cellHeight * columnCount + 15 + menuBarHeight) * density);
        gridParams.alpha = 1.0f;
        clampWidgetPosition();
        windowManager.updateViewLayout(gridLayout, gridParams);
        gridLayout.setVisibility(View.VISIBLE);

        // Any earlier catcher is removed first so only one receives keys.
        if (keyCatcherView != null) {
            windowManager.removeView(keyCatcherView);
            keyCatcherView = null;
        }
        keyCatcherView = new ImageView(this);

        // No FLAG_NOT_FOCUSABLE, so this zero-size window can take key focus; FLAG_NOT_TOUCH_MODAL
        // lets touches outside it reach other windows.
        activeParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        updateScreenMetrics();
        activeParams.width = 0;
        activeParams.height = 0;
        // The view must be added before the key listener can receive events from this window.
        windowManager.addView(keyCatcherView, activeParams);
        windowManager.updateViewLayout(keyCatcherView, activeParams);
        keyCatcherView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // Closing the grid through BACK persists the pages like the close
                            // button does.
                            hideMenuOverlay();
                            stopAdService();
                            dialogShown = false;
                            addAppToPage(pages, null, 0, false);
                            new RefreshTask().execute();
                            touchEnabled = true;
                            // Returns false even after handling, so the key event is not marked
                            // consumed.
                            return false;
                        }
                        // falls through
                    case KeyEvent.KEYCODE_MENU:
                        // A BACK key-down falls through to here and is ignored, because its action
                        // is not ACTION_UP.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            buildAppListMenu();
                            showAppListOverlay();
                            menuShown = true;
                            stopAdService();
                            touchEnabled = false;
                            // The first MENU press records that the device has a menu key.
                            if ( !menuButtonKind ) {
                                final SharedPreferences.Editor pref = getSharedPreferences("menu_button_kind",MODE_PRIVATE).edit();
                                pref.putBoolean( "menu_button_kind", true );
                                pref.apply();
                            }
                        }
                        return false;
                    // Unlike MENU, this shows the list without building it, so menuContainer must
                    // already exist.
                    case KeyEvent.KEYCODE_APP_SWITCH:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            showAppListOverlay();
                            menuShown = true;
                            stopAdService();
                            touchEnabled = false;
                        }
                        return false;
                }
                return false;   // pass thru
            }
        });
        // restore saved page
        restoreSavedPage();
        // Scrolls to the saved page every time the grid opens.
        pageGrid.scrollToPage(savedPage);
    }

    /**
     * Drops the app list window and its key catcher, then builds a fresh hidden list.
     */
    private void resetMenuViews() {
        if ( menuContainer != null ) {
            windowManager.removeView( menuContainer );
            menuContainer = null;
        }
        if ( menuKeyCatcherView != null ) {
            windowManager.removeView( menuKeyCatcherView );
            menuKeyCatcherView = null;
        }
        buildAppListMenu();
    }

    /**
     * Removes the app list windows outright, unlike hideAppListOverlay which only hides them;
     * buildAppListMenu must run again before the list can show.
     */
    private void removeOverlays() {
        if ( menuContainer != null ) {
            windowManager.removeView( menuContainer );
            menuContainer = null;
        }
        if ( menuKeyCatcherView != null ) {
            windowManager.removeView( menuKeyCatcherView );
            menuKeyCatcherView = null;
        }
        // The spinner may not be attached, so removal errors are swallowed.
        try {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                windowManager.removeView(progressLayout);
            }
        } catch ( Exception e ) {

        }
        System.gc();
    }

    /**
     * Shows the list at 300 x 320 dp and adds a fresh key catcher for BACK; menuContainer must
     * have been built.
     */
    private void showAppListOverlay() {
        menuParams.width = (int)( 300 * density );
        menuParams.height = (int)( 320 * density );
        menuParams.alpha = 1.0f;
        windowManager.updateViewLayout(menuContainer, menuParams);
        menuContainer.setVisibility(View.VISIBLE);
        if ( menuKeyCatcherView != null ) {
            windowManager.removeView( menuKeyCatcherView );
            menuKeyCatcherView = null;
        }
        menuKeyCatcherView = new ImageView(this);

        // Same zero-size, focusable key catcher setup as in showMenu.
        keyCatcherParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        updateScreenMetrics();
        keyCatcherParams.width = 0;
        keyCatcherParams.height = 0;
        windowManager.addView(menuKeyCatcherView, keyCatcherParams);
        windowManager.updateViewLayout(menuKeyCatcherView, keyCatcherParams);
        menuKeyCatcherView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                switch ( keyCode ) {
                case KeyEvent.KEYCODE_BACK:
                    if ( event.getAction() == KeyEvent.ACTION_UP  ) {
                        // With a popup open, BACK leaves the list in place; the popup's own
                        // catcher handles the popup.
                        if ( !popupShowing ) {
                            removeOverlays();                                   // close pulldown menu
                        }
                        dialogShown = false;
                        menuShown = false;
                        // Ads come back once the list closes, and the pages are saved.
                        if ( purchaseNeeded )
                            startAdService();
                        new RefreshTask().execute();
                    }
                    return false;
                }
                return false;   // pass thru
            }
        });
    }

    /**
     * Builds the list window hidden (size 0, alpha 0, GONE) and starts loading apps; returns at
     * once if it already exists.
     */
    private void buildAppListMenu() {
        if ( menuContainer != null )
            return;
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuContainer = new LinearLayout(getApplicationContext());
        menuContainer.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        // Inflated with the container as parent only for layout params; it is added explicitly
        // further down.
        menuLayout = (LinearLayout)inflater.inflate(R.layout.app_list,menuContainer,false);
        menuLayout.setOnTouchListener(appListTouchListener);
        ImageView addButton = (ImageView)menuLayout.findViewById(R.id.add_img);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // An open popup is closed and its catcher removed before the new one is built.
            if (popupShowing) {
                if (popupKeyCatcher != null) {
                    windowManager.removeView(popupKeyCatcher);
                    popupKeyCatcher = null;
                }
                popupMenu.dismiss();
            }
            // showAddPopup creates popupMenu, so show must come after it.
            showAddPopup();
            popupMenu.show(view);
            popupShowing = true;
        }});
        ImageView settingButton = (ImageView)menuLayout.findViewById(R.id.app_config_img);
        settingButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupShowing) {
                    if (popupKeyCatcher != null) {
                        windowManager.removeView(popupKeyCatcher);
                        popupKeyCatcher = null;
                    }
                    popupMenu.dismiss();
                }
                showConfigPopup();
                popupMenu.show(view);
                popupShowing = true;
            }});
        menuContainer.addView(menuLayout);
        // menu params
        if ( menuParams == null  ) {
            menuParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT );
        }
        // The window starts with zero size and alpha, then takes the saved position for the
        // current orientation.
        menuParams.width = 0;
        menuParams.height = 0;
        menuParams.alpha = 0.0f;
        // restore*Position reads the saved x and y into the existing menuParams.
        if ( landscape ) {
            restoreAppListPositionLandscape();
        } else {
            restoreAppListPosition();
        }
        // Posting runs loadAppsIntoList after this method returns, once the window below has been
        // added; any error is swallowed.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAppsIntoList();
                    handler.removeMessages( 0 );
                } catch ( Exception e ) {

                }
            }
        });
        // The window is added while hidden; showAppListOverlay later gives it a size.
        menuContainer.setBackgroundResource(R.drawable.gframe);
        windowManager.addView(menuContainer, menuParams);
        windowManager.updateViewLayout(menuContainer, menuParams);
        // GONE keeps it out of layout until shown.
        menuContainer.setVisibility(View.GONE);
    }
    // add layout popup menu
    private void showAddPopup() {
        // The ints 0 to 5 are the positions the item listener below switches on.
        IntStringPair itemP1 = new IntStringPair(0, getResources().getString(R.string.menu_select_widget_label));
        IntStringPair itemP2 = new IntStringPair(1, getResources().getString(R.string.menu_select_shortcut_label));
        IntStringPair itemP3 = new IntStringPair(2, getResources().getString(R.string.menu_select_page_add_label));
        IntStringPair itemP4 = new IntStringPair(3, getResources().getString(R.string.menu_select_page_insert_label));
        IntStringPair itemP5 = new IntStringPair(4, getResources().getString(R.string.menu_select_page_remove_label));
        IntStringPair itemP6 = new IntStringPair(5, getResources().getString(R.string.cancel_btn));
        // The second argument is 1 here and 0 in the settings popup.
        popupMenu = new AppListPopup(menuLayout.getContext(),1);
        popupMenu.addItem( itemP1 );
        popupMenu.addItem( itemP2 );
        popupMenu.addItem( itemP3 );
        popupMenu.addItem( itemP4 );
        popupMenu.addItem( itemP5 );
        popupMenu.addItem( itemP6 );

        // create overlay view to detect menu exit
        popupKeyCatcher = new ImageView( this );
        // A zero-size focusable window catches BACK while the popup is open.
        popupKeyParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT );
        popupKeyParams.width = 0;
        popupKeyParams.height = 0;
        windowManager.addView( popupKeyCatcher, popupKeyParams );
        windowManager.updateViewLayout(popupKeyCatcher, popupKeyParams);
        // Also set by the click handler after show.
        popupShowing = true;
        popupKeyCatcher.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (popupKeyCatcher != null) {
                                windowManager.removeView(popupKeyCatcher);
                                popupKeyCatcher = null;
                            }
                            popupShowing = false;
                            popupMenu.dismiss();
                        }
                        return false;
                }
                return false;   // pass thru
            }
        });
        // create listener for menu select
        popupMenu.setItemListener(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(int position) {
                // The popup's catcher is removed and the popup dismissed before any case runs, so
                // each case starts with no popup open.
                popupShowing = false;
                if ( popupKeyCatcher != null ) {
                    windowManager.removeView( popupKeyCatcher );
                    popupKeyCatcher = null;
                }
                popupMenu.dismiss();
                int temppos;
                switch (position) {
                    case 0:
                        settingsOpen = false;
                        // Adding the widget needs room on the current page; a full page shows a
                        // toast.
                        temppos = gridAdapter.itemCountInPage( pageGrid.currentPage() );
                        if ( temppos < maxItemsPerPage ) {
                            buildPagesWithWidget(pages);
                        } else {
                            Toast.makeText( AppStickerService.this, "page is full.", Toast.LENGTH_SHORT ).show();
                        }
                        break;
                    case 1: // shortcut add
                        settingsOpen = false;
                        dialogShown = true;
                        temppos = gridAdapter.itemCountInPage( pageGrid.currentPage() );
                        if ( temppos < maxItemsPerPage ) {
                            openShortcutAdd();
                        } else {
                            Toast.makeText( AppStickerService.this, "page is full.", Toast.LENGTH_SHORT ).show();
                        }
                        break;
                    case 2: // add page
                        settingsOpen = false;
                        // The add and insert entries pass different flags to addPage; the rebuild
                        // below keeps the pages list in line with the adapter.
                        gridAdapter.addPage( pageGrid.currentPage(), false );
                        // Page text is 1-based: index 0 of 3 pages reads "1 / 3".
                        pageIndicator.setText(pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());
                        addAppToPage( pages, null, 0, false);
                        break;
                    case 3: // insert page
                        settingsOpen = false;
                        // No RefreshTask follows in these two cases, so the new page reaches the
                        // database with the next save.
                        gridAdapter.addPage( pageGrid.currentPage(), true );
                        pageIndicator.setText(pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());
                        addAppToPage( pages, null, 0, false);
                        break;
                    case 4:
                            settingsOpen = false;
                            temppos = gridAdapter.itemCountInPage( pageGrid.currentPage() );
                            // An empty page goes at once; a page with items needs confirmation
                            // first.
                            if ( temppos == 0 ) {
                                removeCurrentPage();
                            } else {
                                confirmDeletePage();
                            }
                            break;
                    case 5:
                        settingsOpen = false;
                            break;
                }
            }
        });

    }

    /**
     * Removes the current page from the adapter, updates the indicator, rebuilds the shared pages
     * list and persists both the page index and the layout.
     */
    private void removeCurrentPage() {
        gridAdapter.removePage(pageGrid.currentPage());
        pageIndicator.setText(pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());
        addAppToPage(pages, null, 0, false);
        // The page index saved here is whatever the grid shows after the removal.
        savePage();
        new RefreshTask().execute();
    }

    /**
     * Hides both windows and saves before asking; OK sets pageKept to false, and onStartCommand
     * then calls removeCurrentPage.
     */
    private void confirmDeletePage() {
        hideMenuOverlay();
        hideAppListOverlay();
        addAppToPage(pages, null, 0, false);
        new RefreshTask().execute();

        // Example message: a page with 5 items gives "5 " followed by the alert string.
        showMessageDialog( "" + gridAdapter.itemCountInPage(pageGrid.currentPage()) + " " + getResources().getString( R.string.alert_send_str ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (( messageDialog != null ) && ( messageDialog.isShowing())) {
                    messageDialog.dismiss();
                }
                dialogShown = true;
                appState.setDialogReturned(true);
                // pageKept false is what makes the next onStartCommand delete the page.
                appState.setPageKept(false);
                // restart the service so it handles the dialog result
                Intent intent = new Intent(getApplicationContext(),AppStickerService.class);
                startService(intent);
                touchEnabled = true;
            }
        });
    }

    /**
     * Hides the windows, records the current page in appState, starts Shortcutadd, and saves the
     * layout.
     */
    private void openShortcutAdd() {
        shortcutMode = true;
        hideMenuOverlay();
        hideAppListOverlay();
        // The page index is stored so it can be restored when the shortcut screen returns.
        appState.setSavedPage(pageGrid.currentPage());
        Intent shortcutaddIntent = new Intent(getApplicationContext(), Shortcutadd.class);
        shortcutaddIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(shortcutaddIntent);
        // The layout is saved after the activity starts; the windows are already hidden.
        addAppToPage(pages, null, 0, false);
        new RefreshTask().execute();
    }

    /**
     * Entries 6 to 9 cover settings, clearing memory, ending the program, and cancel.
     */
    private void showConfigPopup() {
        IntStringPair itemS6 = new IntStringPair(6, getResources().getString(R.string.menu_select_pucbic_config_label));
        IntStringPair itemS7 = new IntStringPair(7, getResources().getString(R.string.memory_clear_label));
        IntStringPair itemS8 = new IntStringPair(8, getResources().getString(R.string.program_end));
        IntStringPair itemS9 = new IntStringPair(9, getResources().getString(R.string.cancel_btn));
        // The switch below matches on the ints 6 to 9 given to IntStringPair.
        popupMenu = new AppListPopup(menuLayout.getContext(),0);
        popupMenu.addItem( itemS6 );
        popupMenu.addItem( itemS7 );
        popupMenu.addItem( itemS8 );
        popupMenu.addItem( itemS9 );
        // create overlay view to detect menu exit
        popupKeyCatcher = new ImageView( this );
        popupKeyParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT );
        popupKeyParams.width = 0;
        popupKeyParams.height = 0;
        windowManager.addView( popupKeyCatcher, popupKeyParams );
        windowManager.updateViewLayout(popupKeyCatcher, popupKeyParams);
        popupShowing = true;
        popupKeyCatcher.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (popupKeyCatcher != null) {
                                windowManager.removeView(popupKeyCatcher);
                                popupKeyCatcher = null;
                            }
                            popupShowing = false;
                            popupMenu.dismiss();
                         }
                        return false;
                }
                return false;   // pass thru
            }
        });
        // create listener for menu select
        popupMenu.setItemListener(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(int position) {
                popupShowing = false;
                if ( popupKeyCatcher != null ) {
                    windowManager.removeView( popupKeyCatcher );
                    popupKeyCatcher = null;
                }
                popupMenu.dismiss();
                // Cases that return skip the final settingsOpen reset; cases that break reach it.
                switch (position) {
                    case 6: // settings
                            hideMenuOverlay();
                            hideAppListOverlay();
                            // settingsOpen stays true while the settings screen is open, so an
                            // edge touch can reopen it.
                            settingsOpen = true;
                            dialogShown = true;
                            appState.setStoreName(storeName);
                            // start settings activity
                            PendingIntent pendingIntentPreferenceChange = PendingIntent.getActivity(AppStickerService.this, 0, new Intent(AppStickerService.this, PreferencesActivity.class), 0);
                            try {
                                pendingIntentPreferenceChange.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            addAppToPage( pages, null, 0, false);
                            new RefreshTask().execute();
                            // Returning keeps settingsOpen true.
                            return;
                    case 7: // kill process
                            // Runs on its own thread; the popup is already gone.
                            killProcessesInBackground();
                        return;
                    case 8: //end program
                            // OK marks the app as closing and stops the service; BACK and Cancel
                            // only redraw.
                            showConfirmDialog( getResources().getString(R.string.power_off_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (( confirmDialog != null ) && ( confirmDialog.isShowing())) {
                                        confirmDialog.dismiss();
                                    }
                                    // Flag set before stopSelf so other parts of the app can see
                                    // the shutdown.
                                    appState.setClosing(true);
                                    stopSelf();
                                    touchEnabled = true;
                                    menuShown = false;
                                }
                            });
                        // break reaches the reset below, so settingsOpen ends false while the
                        // dialog shows.
                        break;
                    case 9: //Cancel
                        break;
                    default:
                        return;
                }
                // Reached from the end-program and cancel entries.
                settingsOpen = false;
            }
        });

    }

    /**
     * Reloads pages from the database and rebuilds both windows, then shows the grid and the list.
     */
    private void refreshLayout() {
        pageRestorePending = true;
        // Also re-reads colour and column count from preferences.
        loadPagesFromDb();
        if ( keyCatcherView != null ) {
            windowManager.removeView( keyCatcherView );
            keyCatcherView = null;
        }
        if ( gridLayout != null ) {
            windowManager.removeView(gridLayout);
            // A fresh container is needed because buildGridView inflates the grid into gridLayout.
            gridLayout = new LinearLayout(getApplicationContext());
        }
        if ( menuContainer != null ) {
            windowManager.removeView( menuContainer );
            menuContainer = null;
        }
        if ( menuKeyCatcherView != null ) {
            windowManager.removeView( menuKeyCatcherView );
            menuKeyCatcherView = null;
        }

        // Re-read because the settings screen may have changed whether the bar is shown.
        showMenuOption = prefs.getBoolean("menu_show_opt", true);
        buildGridView();
        buildAppListMenu();
        // buildGridView leaves the grid at width 0, so showMenu's early return is not taken.
        showMenu();
        showAppListOverlay();
    }

    /**
     * Like refreshLayout but keeps the pages in memory and leaves the app list alone; used after
     * colour or column changes.
     */
    private void rebuildGrid() {
        pageRestorePending = true;
        if ( keyCatcherView != null ) {
            windowManager.removeView( keyCatcherView );
            keyCatcherView = null;
        }
        if ( gridLayout != null ) {
            windowManager.removeView(gridLayout);
            gridLayout = new LinearLayout(getApplicationContext());
        }
        buildGridView();
    }

    // creates and initializes widget + window manager layout parameters
    private void buildGridView() {
        int textcolor;

        // New spinner params on each build; the spinner view itself is created once.
        progressParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // progressLayout survives rebuilds, so it may still be attached from an earlier touch.
        if ( progressLayout == null ) {
            progressLayout = new LinearLayout( getApplicationContext() );
            ProgressBar progBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyle);
            progBar.setLayoutParams( new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
            progBar.setIndeterminate( true );
            progBar.setVisibility( View.VISIBLE );
            progressLayout.setGravity( Gravity.CENTER );
            progressLayout.addView( progBar );
        }
        // inflate grid layout to holder
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // gridLayout must exist and be empty; refreshLayout, rebuildGrid and the edge-strip
        // builders give it a fresh one.
        gridContainer = (LinearLayout)inflater.inflate(R.layout.grid,gridLayout,false);
        gridLayout.addView(gridContainer);

        pageGrid = (PagedDragDropGrid) gridContainer.findViewById(R.id.gridview);
        pageIndicator = (TextView) gridContainer.findViewById(R.id.current_page_title);
        pageIndicator.setTypeface(null,Typeface.BOLD);

        // dragging the page title moves the window
        pageIndicator.setOnTouchListener(pageTitleTouchListener);
        addPageButton = (ImageView) gridContainer.findViewById(R.id.add_img);
        deletePageButton = (ImageView) gridContainer.findViewById(R.id.del_img);

        // The adapter wraps the shared pages list, which must be loaded first.
        gridAdapter = new PagedGridAdapter(this, pageGrid, pages, cellSize);
        gridAdapter.initGridValues( cellSize, cellWidth, cellHeight, columnCount );
        textcolor = invertColor(bgColor);
        gridAdapter.textColor = textcolor;

        menuBar = (LinearLayout) gridContainer.findViewById(R.id.menu_Layout);
        // With the bar hidden, the menu and close buttons get no listeners.
        if ( showMenuOption ) {
            menuButton = (Button) gridContainer.findViewById(R.id.menu_view);
            closeButton = (Button) gridContainer.findViewById(R.id.close_view);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // buildAppListMenu returns at once if the list exists, so the button works
                    // both after removeOverlays and while the list is hidden.
                    buildAppListMenu();
                    showAppListOverlay();
                    menuShown = true;
                    stopAdService();
                    touchEnabled = false;
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button acts on the topmost open element: popup first, then the
                    // list, then the grid.
                    if (popupShowing) {
                        if (popupKeyCatcher != null) {
                            windowManager.removeView(popupKeyCatcher);
                            popupKeyCatcher = null;
                        }
                        popupMenu.dismiss();
                        popupShowing = false;
                        return;
                    }
                    // List open: close it, restart ads if needed, and save.
                    if (menuShown) {
                        if (!popupShowing) {
                            removeOverlays();                                   // close pulldown menu
                        }
                        dialogShown = false;
                        menuShown = false;
                        if (purchaseNeeded)
                            startAdService();
                        new RefreshTask().execute();
                    } else {
                        // Only the grid is open: hide it, stop ads and save.
                        hideMenuOverlay();
                        stopAdService();
                        dialogShown = false;
                        addAppToPage(pages, null, 0, false);
                        final Handler handler = new Handler();
                        new RefreshTask().execute();
                        touchEnabled = true;
                    }
                }
            });
        }
        pageGrid.setAdapter(gridAdapter);
        // Tags hold the AppShortcut; its intent is started directly from the service.
        pageGrid.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                AppShortcut entry = (AppShortcut)view.getTag();
                try {
                    // if clicked start Activity for item
                    startActivity(entry.getIntent());
                } catch ( Exception e ) {
                    // A failed launch leaves the grid open and only shows a toast.
                    Toast.makeText(AppStickerService.this,
                            getResources().getString( R.string.click_error_label ), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A launch closes the grid, any popup and the list, then saves.
                touchEnabled=true;
                hideMenuOverlay();
                if ( popupShowing ) {
                    if ( popupKeyCatcher != null ) {
                        windowManager.removeView( popupKeyCatcher );
                        popupKeyCatcher = null;
                    }
                    popupMenu.dismiss();
                    popupShowing = false;
                }
                menuShown = false;
                removeOverlays( );
                stopAdService();
                dialogShown = false;
                new RefreshTask().execute();
            }
        });
        // Fired when the visible page changes; the background shade follows page parity and the
        // index is saved.
        pageGrid.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(PagedDragDropGrid viewpager, int pageIndex) {
                pageIndicator.setText(pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());
                try {
                    if ((pageGrid.currentPage() & 1) == 0) {
                        gridLayout.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
                    } else {
                        gridLayout.getBackground().setColorFilter(bgColor & 0xffdadada, PorterDuff.Mode.MULTIPLY);
                    }
                    windowManager.updateViewLayout(gridLayout, gridParams);
                } catch ( Exception e ) {

                }

                // Saving here is what lets showMenu and the edge swipe reopen at this page.
                savePage();

            }
        });
        // Also updates the text and shade, but does not save the page index.
        pageGrid.setOnPagenumberChangedListener(new OnPagenumberChangedListener() {
            @Override
            public void onPagenumberChanged(int pageno) {
                pageIndicator.setText(pageno + 1 + " / " + gridAdapter.pageCount());
                try {
                if ( (pageno & 1) == 0 ) {
                    gridLayout.getBackground().setColorFilter( bgColor, PorterDuff.Mode.MULTIPLY );
                } else {
                    gridLayout.getBackground().setColorFilter( bgColor & 0xffdadada, PorterDuff.Mode.MULTIPLY );
                }
                windowManager.updateViewLayout(gridLayout, gridParams);
                } catch ( Exception e ) {

                }
            }
        });
        if ( gridParams == null ) {     // create
            gridParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                );
        }
        // The grid window is added hidden; showMenu gives it a size later.
        gridParams.width = 0;
        gridParams.height = 0;
        gridParams.alpha = 0.0f;
        // Restoring into the existing gridParams keeps the saved position across rebuilds.
        if ( landscape ) {
            restoreWidgetPositionLandscape();
        } else {
            restoreWidgetPosition();
        }
        // Added before the background and colour filter are set; updateViewLayout below applies
        // the params again.
        windowManager.addView(gridLayout, gridParams);
        gridLayout.setVisibility(View.GONE);
        gridLayout.setBackgroundResource(R.drawable.frame);
        // Same parity shading as the page listeners.
        if ( ( pageGrid.currentPage() & 1 ) == 0 ) {
            gridLayout.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
        } else {
            gridLayout.getBackground().setColorFilter(bgColor & 0xffdadada, PorterDuff.Mode.MULTIPLY);
        }
        windowManager.updateViewLayout(gridLayout, gridParams);
        pageIndicator.setText(pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());

        // Unlike the popup's add-page entry, this button also saves at once.
        addPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridAdapter.addPage( pageGrid.currentPage(), false );
                pageIndicator.setText( pageGrid.currentPage() + 1 + " / " + gridAdapter.pageCount());
                addAppToPage( pages, null, 0, false );
                new RefreshTask().execute();
            }
        });
        deletePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleting a page that is not empty needs confirmation
                if ( gridAdapter.itemCountInPage(pageGrid.currentPage()) == 0 ) {
                    removeCurrentPage();
                } else {
                        // The flag is read by onStartCommand when the dialog returns.
                        pendingShortcutRemoval = true;
                        if ( popupKeyCatcher != null ) {
                            windowManager.removeView( popupKeyCatcher );
                            popupKeyCatcher = null;
                        }
                        popupShowing = false;
                        if ( popupMenu != null )
                            popupMenu.dismiss();
                    stopAdService();
                        confirmDeletePage();
                }
            }
        });
    }

    /**
     * Hides the grid by zero size and alpha and removes its key catcher; gridLayout must already
     * be added.
     */
    private void hideMenuOverlay() {
        if ( keyCatcherView != null ) {
            windowManager.removeView( keyCatcherView );
            keyCatcherView = null;
        }
        menuVisible = false;
        gridParams.width = 0;
        gridParams.height = 0;
        gridParams.alpha = 0.0f;
        // The window stays attached, so showMenu can resize it without adding it again.
        windowManager.updateViewLayout(gridLayout, gridParams);
        gridLayout.setVisibility(View.GONE);

    }

    /**
     * Hides the list without removing it and drops its key catcher and any spinner.
     */
    private void hideAppListOverlay() {
        if ( menuKeyCatcherView != null ) {
            windowManager.removeView( menuKeyCatcherView );
            menuKeyCatcherView = null;
        }
        try {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                windowManager.removeView(progressLayout);
            }
        } catch ( Exception e ) {
        }
        // menuContainer may be null after removeOverlays; then there is nothing to hide.
        if ( menuContainer!= null ) {
            menuParams.width = 0;
            menuParams.height = 0;
            menuParams.alpha = 0.0f;
            windowManager.updateViewLayout(menuContainer, menuParams);
            menuContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the pages list from grid_list and reloads cell metrics, colour and column count
     * from preferences. Example rows (0,add), (0,A), (0,B), (1,add), (1,C) give pages [A,B] and
     * [C]. The return value is true on every path.
     */
    private boolean loadPagesFromDb() {
        ItemList tempList = null;
        GridListDbHelper helper = new GridListDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<AppShortcut> templist = new ArrayList<AppShortcut>();
        Cursor cursor = null;
        try {
            // Rows are read in cursor order, so each page's marker row must come before its items,
            // as savePagesToDb writes them.
            cursor = db.rawQuery("SELECT gpage, gappname, gapp_pkg, gapp_act, gpid, gkind FROM grid_list", null);
        } catch ( Exception e ) {

        }
        // The shared list is emptied before reading; on a query failure it ends with a single
        // empty page.
        pages.clear();
        if ( cursor != null ) {
            int count = 0;
            int lastpageno=-1;
            ApplicationInfo app = null;
            while (cursor.moveToNext()) {
                int tpgno = cursor.getInt(0);
                String appname = cursor.getString(1);
                String appPkg = cursor.getString(2);
                String appAct = cursor.getString(3);
                long appId = cursor.getLong(4);
                int kind = cursor.getInt(5);
                // A marker row starts a new page; the page collected so far is stored first.
                if (appPkg.equals( "add")){     // check for starting new page
                    // lastpageno -1 means this is the first marker, so there is no earlier page to
                    // store.
                    if ( lastpageno != -1 ) {
                        tempList.setItems(templist);
                        pages.add(tempList);
                        templist = new ArrayList<AppShortcut>();
                        tempList = new ItemList();
                    } else {
                        templist = new ArrayList<AppShortcut>();
                        tempList = new ItemList();
                    }
                    lastpageno = tpgno;
                    continue;
                }
                try {
                    app = packageManager.getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    // package is no longer installed
                    app = null;
                }
                // Rows for packages that are no longer installed are dropped without a
                // placeholder.
                if (app == null)
                    continue;
                if ( kind == 0 ) {
                    launchIntent = new Intent();
                    launchIntent.setComponent( new ComponentName(appPkg,appAct));
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The widget item is recognised by its label matching the widget name string
                    // and gets the built-in icon.
                    if ( appname.equals( getResources().getString( R.string.widget_name ) ) ) {
                        widgetIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.mindw, null);
                    } else {
                        try {
                            widgetIcon = packageManager.getApplicationIcon(appPkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    templist.add(new AppShortcut(
                            count,
                            tpgno,
                            appname,
                            appPkg,
                            appAct,
                            widgetIcon,
                            appId,
                            kind,
                            launchIntent));
                    // count runs across all pages, so item ids are unique over the whole grid.
                    count ++;
                } else {
                    // Any kind other than 0 is a stored shortcut, rebuilt from ShortcutStore the
                    // same way addAppToPage does.
                    ShortcutStore db2 = new ShortcutStore(this);
                    db2.open();
                    ShortcutRecord rec = db2.getShortcut( appId );
                    db2.close();
                    byte[] blob = rec.getIcon();
                    ByteArrayInputStream bais = new ByteArrayInputStream(blob);
                    Bitmap bm = BitmapFactory.decodeStream(bais);
                    widgetIcon = new BitmapDrawable( getResources(), bm );
                    String launchIntent2 = rec.getBundle();
                    launchIntent = new Intent(getApplicationContext(), Shortcutdisplay.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    launchIntent.putExtra("intent",launchIntent2);

                    templist.add(new AppShortcut(
                            count,
                            tpgno,
                            appname,
                            appPkg,
                            appAct,
                            widgetIcon,
                            appId,
                            kind,
                            launchIntent));
                    count ++;
                }
            }
        }
        // The last page is stored after the loop; an empty table still gives one empty page.
        if ( cursor != null ) {
            // getCount 0 means no marker was read, so a new empty page is made.
            if ( cursor.getCount() == 0 ) {
                tempList = new ItemList();
            } else {
                tempList.setItems(templist);
            }
            pages.add(tempList);
            cursor.close();
        } else {
            tempList = new ItemList();
            pages.add(tempList);
        }
        try {
            db.close();
        } catch ( Exception e ) {

        }
        try {
            helper.close();
        } catch ( Exception e ) {

        }

        // Cell sizes are reset to their defaults: 55 x 65 dp for a 40 dp cell.
        cellSize = 40;
        cellWidth = (cellSize + 15);
        cellHeight = (cellSize + 25);
        bgColor = prefs.getInt("color", -1);
        lastBgColor = bgColor;
        // Example: "5" gives 5 columns and 25 items per page.
        columnCount = Integer.parseInt( prefs.getString("rowcount","4") );
        lastColumnCount = columnCount;
        // Math.pow returns a double, so the square is cast back to int.
        maxItemsPerPage = (int) Math.pow(columnCount,2);
        return true;
    }

    /**
     * Fills the list from the cache when a reload is requested and entries exist; otherwise
     * queries the package manager again.
     */
    private void loadAppsIntoList() {
        // A cached but empty list is treated as missing and loaded again.
        if ( appState.isReloadRequested() && ( appEntries != null ) ) {
            if ( appEntries.size() == 0 ) {
                new LoadAppsTask().execute();
                appState.setReloadRequested(false);
            } else {
                appState.setReloadRequested(false);
                AppEntryAdapter adapter = new AppEntryAdapter(this, R.layout.gicontext, appEntries);
                ListView list = (ListView) menuLayout.findViewById(R.id.glist);
                list.setAdapter(adapter);
            }
        } else {
            new LoadAppsTask().execute();        // get from PackageManager
        }
    }

    /**
     * Runs on LoadAppsTask's worker thread and replaces appEntries and packageManager with new
     * values.
     */
    private void queryLaunchers() {
        appEntries = new ArrayList<AppListItem>();
        packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = packageManager.queryIntentActivities(intent,0);
        // One AppInfo is reused; its strings are passed into a new AppListItem on each pass.
        AppInfo info = new AppInfo();
        for ( int i = 0; i<launcherActivities.size();i++) {
            info.title    = launcherActivities.get(i).loadLabel(packageManager).toString();
            info.summary  = launcherActivities.get(i).activityInfo.packageName;
            info.url     = launcherActivities.get(i).activityInfo.name;
            info.icon = launcherActivities.get(i).activityInfo.applicationInfo.loadIcon(packageManager);
            // Each entry gets the same fixed trailing arguments, so entries from here have no
            // stored shortcut.
            AppListItem tempItem = new AppListItem(
                    null,
                    info.title,             // label
                    info.summary,
                    info.url,
                    "0",
                    "0",
                    0,
                    0
            );
            appEntries.add(tempItem);
        }
        // Sorted by label with the locale collator.
        Collections.sort( appEntries, nameComparator );
    }

    // make layout containing overlay and grid
    private void initLayouts() {
        // Switch values must be loaded before the strips are built, since they decide sizes and
        // the fallback strip.
        loadButtonPrefs();               // get edge button data
        // The window type has to match the platform, so O and later use the overlay variant.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            showEdgeButtonsOverlay(0.0f, true);
        } else {
            showEdgeButtons(0.0f, true);
        }
        // Pages come from the database before buildGridView creates the adapter over them.
        loadPagesFromDb();
        buildGridView();
    }

    private void loadButtonPrefs() {
        // get edge button data
        SharedPreferences pref = getSharedPreferences("button_position",MODE_PRIVATE);

        // Every switch defaults to false, which makes the builders show their fallback strip.
        button0Enabled = pref.getBoolean("button0",false);
        button1Enabled = pref.getBoolean("button1",false);
        button2Enabled = pref.getBoolean("button2",false);
        button3Enabled = pref.getBoolean("button3",false);
        button4Enabled = pref.getBoolean("button4",false);
        button5Enabled = pref.getBoolean("button5",false);
        button6Enabled = pref.getBoolean("button6",false);
        button7Enabled = pref.getBoolean("button7",false);
        button8Enabled = pref.getBoolean("button8",false);
        button9Enabled = pref.getBoolean("button9",false);
        button10Enabled = pref.getBoolean("button10",false);
    }

    /**
     * Ads run only with the grid visible; otherwise the ad service is stopped.
     */
    private void startAdService() {
        if ( menuVisible ) {
            Intent intent = new Intent( this,ad_view.class );
            startService( intent );
        } else {
            stopAdService();
        }
    }

    /**
     * Stops the ad service; called on every drag move of the grid.
     */
    private void stopAdServiceAndReset() {
        stopService(new Intent(getApplicationContext(), ad_view.class));
        adFlag = true;
        adFlag = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate calls this with the system configuration; needsInit is still true then, so only
        // the orientation fields are set and the early return also skips stopAdService.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                landscape = false;
                portraitOffset = 10;
                // Before setup no windows exist, so nothing can be moved.
                if ( needsInit )
                    return;
                // update widget position
                updateScreenMetrics();
                // The saved portrait position replaces the current one, then the window is clamped
                // to the new screen size.
                restoreWidgetPosition();
                if ( keyCatcherView != null ) {
                    // The grid is moved only while shown; hidden windows take the restored
                    // position when next shown.
                    activeParams = gridParams;
                    clampAppListPosition();
                    windowManager.updateViewLayout(gridLayout, activeParams);
                }
                // update position for app list menu
                restoreAppListPosition();
                // The list is moved only while its key catcher exists, i.e. while it is showing.
                if ( menuKeyCatcherView != null ) {
                    activeParams = menuParams;
                    clampAppListPosition();
                    windowManager.updateViewLayout(menuContainer, activeParams);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                landscape = true;
                portraitOffset = 10;
                if ( needsInit )
                    return;
                // update widget position
                updateScreenMetrics();
                restoreWidgetPositionLandscape();
                if ( keyCatcherView != null ) {
                    activeParams = gridParams;
                    clampAppListPosition();
                    windowManager.updateViewLayout(gridLayout, activeParams);
                }
                // update position for app list menu
                restoreAppListPositionLandscape();
                if ( menuKeyCatcherView != null ) {
                    activeParams = menuParams;
                    clampAppListPosition();
                    windowManager.updateViewLayout(menuContainer, activeParams);
                }
                break;
        }
        // Ads are stopped and restarted only when they should appear for the current state.
        stopAdService();
        if ( ( purchaseNeeded ) && ( menuVisible ) && ( !menuShown ) )
            startAdService();
    }

    /**
     * Persists the grid layout with savePagesToDb on a worker thread.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        AppEntryAdapter adapter;
        // The UI thread may clear and refill the adapter's pages while the worker saves.
        List<ItemList> savedPages;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is copied on the UI thread so later clears of the shared list do not affect
            // the save; the page objects inside are the same.
            savedPages = new ArrayList<ItemList>( gridAdapter.getPages() );
        }

        @Override
        protected Void doInBackground(Void ... params) {
            // Nothing is added on save; add is false.
            savePagesToDb( savedPages, null, 0, false );
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows a spinner over the list, queries launcher apps in the background, then sets the list
     * adapter and removes the spinner.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        AppEntryAdapter adapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner takes the list's position; menuParams must exist.
            progressParams.x = menuParams.x;
            progressParams.y = menuParams.y;
            // addView throws if the spinner is already attached, e.g. by an edge touch; that is
            // ignored.
            try {
                windowManager.addView(progressLayout, progressParams);
            } catch ( Exception e ){

            }
        }

        @Override
        protected Void doInBackground(Void ... params) {
            // The adapter is built off the UI thread but attached only in onPostExecute.
            queryLaunchers();
            adapter = new AppEntryAdapter(getApplicationContext(), R.layout.gicontext, appEntries);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // menuLayout must still be the inflated list when the task finishes.
            ListView glist = (ListView)( menuLayout.findViewById( R.id.glist ));
            glist.setAdapter( adapter );
            try {
                windowManager.removeView(progressLayout);
            } catch ( Exception e ) {

            }
        }
    }

    /**
     * List adapter for the app list: each row shows an app's icon and label and a button that adds
     * it to the current grid page.
     */
    class AppEntryAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<AppListItem> entries;
        int layout;
        PagedDragDropGrid pageGrid;
        PagedGridAdapter gridAdapter;

        public AppEntryAdapter(Context ctext, int layoutId,
                               ArrayList<AppListItem> entryArr ) {
            context = ctext;
            inflater = (LayoutInflater)ctext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            entries = entryArr;
            layout = layoutId;
        }

        public String getLabel( int idx ) {
            return entries.get(idx).label;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return( position );
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the icon, label and click listener are set again for each
            // position.
            if ( convertView == null )
                convertView = inflater.inflate(layout, parent, false);

            ImageView iv = (ImageView) convertView.findViewById(R.id.img);
            try {
                iv.setImageDrawable(packageManager.getApplicationIcon(entries.get(position).pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TextView tv = (TextView)convertView.findViewById(R.id.text);
            tv.setText( entries.get(position).label );
            Button btn = (Button)convertView.findViewById(R.id.btn);
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // The inner class declares fields with the same names, so the qualified form
                    // reaches the service's grid and adapter.
                    if ( AppStickerService.this.gridAdapter.itemCountInPage( AppStickerService.this.pageGrid.currentPage() ) < maxItemsPerPage ) {
                        addAppToPage(pages, entries, position, true);
                        return;
                    }
                    Toast.makeText( AppStickerService.this, "page is full.", Toast.LENGTH_SHORT ).show();
                }
            } );

            return convertView;
        }
    }

    /**
     * Callback for popup choices; the popups' switches match the ints given to IntStringPair.
     */
    public interface MenuItemListener {
        void onMenuItemSelected(int position);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without overlay permission nothing is created and onStartCommand returns at once.
        if (!checkOverlayPermission()) {
            initialized = false;
            return;
        }

        // The application object must be a startprogram, or this cast fails.
        appState = ((startprogram) getApplicationContext());
        appState.setServiceRunning(true);
        appState.setServiceCreated(true);
        appState.setState(-1);
        appState.setStoreName(storeName);

        // The eleven strip views exist before the first onStartCommand adds them.
        edgeButtons[0] = new ImageView(this);
        edgeButtons[1] = new ImageView(this);
        edgeButtons[2] = new ImageView(this);
        edgeButtons[3] = new ImageView(this);
        edgeButtons[4] = new ImageView(this);
        edgeButtons[5] = new ImageView(this);
        edgeButtons[6] = new ImageView(this);
        edgeButtons[7] = new ImageView(this);
        edgeButtons[8] = new ImageView(this);
        edgeButtons[9] = new ImageView(this);
        edgeButtons[10] = new ImageView(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showMenuOption = prefs.getBoolean("menu_show_opt", true);
        SharedPreferences pref = getSharedPreferences("menu_button_kind",MODE_PRIVATE);
        menuButtonKind = pref.getBoolean( "menu_button_kind",false );

        // Sets landscape from the current orientation before any window uses it.
        onConfigurationChanged(Resources.getSystem().getConfiguration());   // initialize

        windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);

        // Params created here; no window in this class is added with them.
        touchBlockerParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                );
        touchBlockerParams.x = 0;
    }

    @Override
    public void onDestroy() {
        // Flags are cleared first so nothing restarts ads while tearing down.
        menuShown = false;
        menuVisible = false;
        removeOverlays();
        // Billing is unbound only for the store that bound it.
        if ( storeName.equals("google") )
            unbindBilling();
        // Windows may already be gone, so removal errors are swallowed.
        try {
            removeAllOverlays();
        } catch ( Exception e ) {

        }
        // true also removes the foreground notification.
        stopForeground(true);
        // appState is null if onCreate stopped early, so this is wrapped in try.
        try {
            appState.setServiceRunning(false);      // mark as closed
        } catch ( Exception e ) {

        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {        // returning 1 restarts service
        // Returns 1 (START_STICKY) on every path, so the system may restart the service after
        // killing it.
        if ( !initialized )
            return 1;

        try {
            // The update branch runs only after setup and while dialogShown is set; otherwise
            // pending reload or removal requests are handled.
            if ((dialogShown) && (!needsInit)) {
                // Edge strips are rebuilt 30% opaque with the vibrate-only listener after button
                // settings change.
                if (appState.isButtonsChanged()) {
                    loadButtonPrefs();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showEdgeButtonsOverlay(0.3f, false);
                    } else {
                        showEdgeButtons(0.3f, false);
                    }
                    appState.setButtonsChanged(false);    // reset flag
                }
                // After a dialog the grid and list are reshown, and the method returns before the
                // colour and column checks.
                if (appState.isDialogReturned()) {   // return from alert dialog
                    appState.setDialogReturned(false); // reset flag
                    // Clears the delete-page request from the grid's delete button.
                    if ( pendingShortcutRemoval ) {
                        pendingShortcutRemoval = false;
                        dialogShown = false;
                    }
                    // pageKept false comes from the delete confirmation's OK button.
                    if (!appState.isPageKept()) {
                        removeCurrentPage();
                        appState.setPageKept( true );
                    }
                    // showMenu is skipped if the grid is already visible.
                    if ( !menuVisible )
                        showMenu();
                    if ( ( menuShown ) )
                        showAppListOverlay();
                    if ( ( purchaseNeeded ) && ( !menuShown ) )
                        startAdService();
                    return 1;
                }
                // check if color needs update
                bgColor = prefs.getInt("color", -1);
                // Example: the user picks a new colour in settings; it differs from lastBgColor,
                // so the grid is rebuilt with the new shade.
                if (lastBgColor != bgColor) {
                    appState.setSavedPage(pageGrid.currentPage());
                    lastBgColor = bgColor;
                    rebuildGrid();
                }
                // check if layout needs update
                columnCount = Integer.parseInt(prefs.getString("rowcount", "4"));
                // columnCount is already updated, so rebuildGrid uses the new value;
                // maxItemsPerPage follows after.
                if (lastColumnCount != columnCount) {
                    appState.setSavedPage(pageGrid.currentPage());
                    rebuildGrid();
                    lastColumnCount = columnCount;
                    maxItemsPerPage = (int) Math.pow(columnCount, 2);
                }
                // A shortcut returning while settings are open rebuilds the grid; otherwise a full
                // reload is requested.
                if (appState.isShortcutReturned()) {
                    appState.setShortcutReturned(false);     // reset
                    if (settingsOpen) {
                        rebuildGrid();
                    } else {
                        appState.setReloadRequested(true);
                    }
                    shortcutMode = false;
                }
                // The reload request may come from another screen or from the shortcut check just
                // above.
                if (appState.isReloadRequested()) {
                    refreshLayout();
                }
                // restore purchase state
                purchaseNeeded = appState.isAdsEnabled();
                reloadPending = false;
            } else {
                // Hides the grid, stops ads and saves when reloadPending was set.
                if (reloadPending) {
                    touchEnabled = true;
                    hideMenuOverlay();
                    stopAdService();
                    reloadPending = false;
                    addAppToPage(pages, null, 0, false);
                    new RefreshTask().execute();
                }
                // Rebuilds the list window hidden when requested.
                if ( removeOverlayRequested ) {
                    resetMenuViews();
                    removeOverlayRequested = false;
                }
            }
        } catch ( Exception e ) {
            // Any failure makes the block below run the full setup again.
            needsInit = true;       // restore
        }

        // One-time setup: billing, notification, screen metrics, and the edge strips and grid.
        if ( needsInit ) {
            // A store-specific check activity is started for that store name.
            if ( storeName.equals("skt") ) {
                Intent inappIntent = new Intent(getApplicationContext(), inappchk.class);
                inappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inappIntent);
            }

            // bind the billing service and query purchases
            if ( storeName.equals( "google" ) ) {
                // setPackage makes the bind intent explicit, as Android 5 and later require for
                // bindService.
                Intent serviceIntent =
                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

                // Any exception while building the helper turns ads on.
                try {
                    billingHelper = new com.b.a.a.a.d(this, licenseKey);
                    billingHelper.a(true);
                    billingHelper.a(new com.b.a.a.a.d.d_2() {
                        @Override
                        public void a(com.b.a.a.a.e result) {
                            // If result.c() is false or the helper is gone, ads stay on and no
                            // purchase query runs.
                            if (!result.c()) {
                                appState.setAdsEnabled( true );
                                purchaseNeeded = true;
                                return;
                            }
                            if (billingHelper == null) {
                                appState.setAdsEnabled( true );
                                purchaseNeeded = true;
                                return;
                            }
                            // query purchases
                            billingHelper.a(purchaseListener);
                        }
                    });
                } catch ( Exception e ) {
                    // Failure falls back to showing ads.
                    appState.setAdsEnabled( true );
                    purchaseNeeded = true;
                }
            }
            if ( storeName.equals("slideme") )
                appState.setAdsEnabled(true);

            // Setup needs the package manager before the layouts load app info.
            packageManager = getPackageManager();
            stopAdService();
            startForegroundNotification();

            // Metrics are read before initLayouts so strip sizes use real pixels.
            updateScreenMetrics();
            initLayouts();

            // Read right after setup; the billing callbacks may change it later.
            purchaseNeeded = appState.isAdsEnabled();
            needsInit = false;
        }
        // Returned on the normal path too; see the note at the top of this method.
        return 1;
    }

    // Called when we have a connection to in-app billing service
    ServiceConnection billingConnection = new ServiceConnection() {
        // Keeps the object built from the binder; a non-null value lets unbindBilling unbind
        // later.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Called on the main thread once the bind started in onStartCommand connects.
            billingService = com.a.a.a.a_2.a_3.a(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called if the billing process goes away; unbindBilling then skips unbindService.
            billingService = null;
        }
    };

    /**
     * Purchase query result: ads are turned off only when the helper exists, result.c() is true
     * and inventory.c() is true for the fixed product id.
     */
    com.b.a.a.a.d.e purchaseListener = new com.b.a.a.a.d.e() {
        @Override
        public void a(com.b.a.a.a.e result, com.b.a.a.a.f inventory) {
            // do we have a valid helper ?
            if (billingHelper == null) {
                appState.setAdsEnabled( true );
                purchaseNeeded = true;
                return;
            }
            // Every other outcome, including the result.d() case, turns ads on.
            if (result.c()) {
                if ( inventory.c( "bojagi" ) )
                {
                    appState.setAdsEnabled( false );
                    purchaseNeeded = false;
                    return;
                } else {
                    appState.setAdsEnabled( true );
                    purchaseNeeded = true;
                }
            } else {
                // Both arms of this branch end with ads on.
                if (result.d()) {
                    appState.setAdsEnabled( true );
                    purchaseNeeded = true;
                    return;
                }
                appState.setAdsEnabled( true );
                purchaseNeeded = true;
            }
        }
    };

    // dragging the page title moves the grid window and saves its position
    private final View.OnTouchListener pageTitleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch( View overlay, MotionEvent event ) {

            // Moves the grid window with the finger; returns true to take the whole gesture.
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // activeParams aliases gridParams, so moving it moves the grid window
                    // directly.
                    activeParams = gridParams;
                    if ( screenRightX == -1 )
                        updateScreenMetrics();
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startParamX = activeParams.x;
                    startParamY = activeParams.y;
                    //Enable vibration
                    Vibrator VIB = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (VIB != null)
                        VIB.vibrate(50);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at raw (500,300) with the grid at (0,0), moved to (620,250):
                    // the grid goes to (120,-50), then is clamped.
                    int offsetX = (int) (event.getRawX() - touchDownX);
                    int offsetY = (int) (event.getRawY() - touchDownY);
                    activeParams.x = startParamX + offsetX;
                    activeParams.y = startParamY + offsetY;
                    clampAppListPosition();
                    windowManager.updateViewLayout(gridLayout, activeParams);
                    // Ads stay stopped while the grid is being dragged.
                    stopAdServiceAndReset();

                    break;
                case MotionEvent.ACTION_UP:
                    overlay.performClick();
                    // gridParams and activeParams are already the same object; the position is
                    // then saved under the orientation's keys.
                    gridParams = activeParams;
                    if ( purchaseNeeded && !( menuShown ) )
                        startAdService();
                    if (landscape) {
                        saveWidgetPositionLandscape();
                    } else {
                        saveWidgetPosition();
                    }
                    break;
            }
            return true;
        }
    };

    // touch listener for the app menu; dragging moves the window
    private final View.OnTouchListener appListTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View overlay, MotionEvent event) {
            // Same drag logic as the page title, on menuParams and menuContainer, without ad
            // handling.
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    activeParams = menuParams;
                    if ( screenRightX == -1 )
                        updateScreenMetrics();
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    startParamX = activeParams.x;
                    startParamY = activeParams.y;
                    //Enable vibration
                    Vibrator VIB = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (VIB != null)
                        VIB.vibrate(50);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offsetX = (int) (event.getRawX() - touchDownX);
                    int offsetY = (int) (event.getRawY() - touchDownY);
                    activeParams.x = startParamX + offsetX;
                    activeParams.y = startParamY + offsetY;
                    clampAppListPosition();
                    windowManager.updateViewLayout(menuContainer, activeParams);
                    break;
                case MotionEvent.ACTION_UP:
                    overlay.performClick();
                    // Saved under the orientation's keys so each orientation keeps its own list
                    // position.
                    menuParams = activeParams;
                    if ( landscape ) {
                        saveAppListPositionLandscape();
                    } else {
                        saveAppListPosition();
                    }
                    break;
            }
            return true;
        }
    };

    // touch listener for the edge buttons; a swipe shows the grid, otherwise reopens settings or shortcut add
    private final View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View overlay, MotionEvent event) {

            // While the keyguard restricts input, false leaves the event unhandled.
            final KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            if ( keyguardManager != null ) {
                // Locked screen: edge strips do nothing.
                if ( keyguardManager.inKeyguardRestrictedInputMode() ) {        // is key locked
                    return false;
                }
            }
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // With the grid hidden, a spinner appears at the grid's position until the
                    // swipe opens it or the finger lifts.
                    if ( !menuVisible ) {           // grid not shown yet
                        progressParams.x = gridParams.x;
                        progressParams.y = gridParams.y;
                        try {
                            windowManager.addView( progressLayout, progressParams );
                        } catch ( Exception e ) {

                        }
                    }
                    //Enable vibration
                    Vibrator VIB = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    if (VIB != null)
                        VIB.vibrate(50);
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: down at (1000,50), moved to (1000,180): offsetY 130 is outside the
                    // 100 px box, so the grid opens.
                    int offsetX = (int) (event.getRawX() - touchDownX);
                    int offsetY = (int) (event.getRawY() - touchDownY);
                    // finger still near the touch point, or touch disabled
                    if (( ( offsetX <= 100 ) && ( offsetY <= 100 ) && ( offsetX >= -100 ) && ( offsetY >= -100 ) ) || ( !touchEnabled )) {
                        if ( settingsOpen ) {
                            PendingIntent pendingIntentPreferenceChange = PendingIntent.getActivity(AppStickerService.this, 0, new Intent(AppStickerService.this, PreferencesActivity.class), 0);
                            try {
                                pendingIntentPreferenceChange.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        if ( shortcutMode ) {
                            Intent shortActivity = new Intent(getApplicationContext(), Shortcutadd.class);
                            shortActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(shortActivity);
                            return true;
                        }
                    } else {
                        // Status bar collapse is reached by reflection; the method name changed at
                        // JELLY_BEAN_MR1, and errors are ignored.
                        Object service = getSystemService( "statusbar" );
                        try {
                            Class<?> statusbarManager = Class.forName( "android.app.StatusBarManager" );
                            Method collapse = null;
                            // collapsePanels on API 17 and up, collapse before that.
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                                collapse = statusbarManager.getMethod( "collapsePanels" );
                            } else {
                                collapse = statusbarManager.getMethod( "collapse" );
                            }
                            collapse.invoke( service );
                        } catch ( Exception ex ) {

                        }
                        // Later MOVE events call showMenu again, but it returns at once once the
                        // grid has a size.
                        showMenu();
                        try {
                            windowManager.removeView(progressLayout);
                        } catch ( Exception e ) {

                        }
                        // restore saved page
                        if ( pageRestorePending ) {
                            // Page restore happens once per rebuild; pageRestorePending then stays
                            // false.
                            restoreSavedPage();
                            pageGrid.scrollToPage(savedPage);
                            pageRestorePending = false;
                        }
                        // Ads start when needed and the list is closed.
                        if ((purchaseNeeded) && (!menuShown)) {
                            startAdService();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    overlay.performClick();
                    try {
                        // The spinner is removed on release whether or not the grid opened.
                        windowManager.removeView( progressLayout );
                    } catch ( Exception e ) {

                    }
                    break;
            }
            // The gesture is consumed so strips keep getting MOVE and UP events.
            return true;
        }
    };

    // touch listener for the edge buttons while a dialog is pending; only vibrates
    private final View.OnTouchListener edgeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View overlay, MotionEvent event) {
            // Same keyguard check as the swipe listener.
            final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                if (keyguardManager.inKeyguardRestrictedInputMode()) {        // is key locked
                    return false;
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //Enable vibration
                    Vibrator VIB = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if ( VIB != null )
                        VIB.vibrate(50);
                    break;
                case MotionEvent.ACTION_UP:
                    overlay.performClick();
                    break;
            }
            // Consumes the gesture, so the strip gives feedback without opening anything.
            return true;
        }
    };

}
