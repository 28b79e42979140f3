/*
 * Adds one launcher shortcut to the saved icon grid. onCreate reads the current page, loads the
 * grid_list table into pages, and shows a dialog of every activity that handles
 * ACTION_CREATE_SHORTCUT. The chosen activity is started for a result. addShortcut then takes the
 * returned name, target intent and icon, stores the icon through ShortcutStore, and saveGrid
 * rewrites the whole table with the new item appended to the current page. Every exit path
 * finishes the activity, and onDestroy restarts AppStickerService.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Shortcutadd extends Activity {

	/**
	 * One ItemList per page, filled by loadGrid and written back unchanged by saveGrid.
	 */
	private List<ItemList> pages = new ArrayList<ItemList>();
	private GridListDbHelper dbHelper;
	private startprogram app;
	/**
	 * Page that receives the new shortcut in saveGrid; if it matches no index from 0 to
	 * pages.size()-1, the shortcut is never written.
	 */
	private int headerPage;
	/**
	 * Set by the dialog's click listener and read later by addShortcut, so a result only carries
	 * the values of the last pick.
	 */
	private String targetPackage, targetClass, extraData1, extraData2;
	private int itemKind;
	private long iconId;

	/**
	 * Encodes the bitmap as PNG (lossless, so the 100 quality has no effect) and stores the bytes
	 * with the shortcut string; the returned record id becomes the item's iconId.
	 */
	private long saveIcon(Bitmap icon, String shortcut) {
		ShortcutStore store = new ShortcutStore(this);
		store.open();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		ShortcutRecord rIcon = store.insertShortcut(outputStream.toByteArray(), shortcut);
		store.close();
		return rIcon.getId();
	}
	
	private void showAppPicker() {
		final ArrayList<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
		final PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
		// Sorting by display label gives the dialog a fixed alphabetical order, so index i in the
		// click listener maps back into infos.
		Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

		for (ResolveInfo info : activities) {
			ShortcutInfo sinfo = new ShortcutInfo();
			sinfo.setTitle(info.loadLabel(pm).toString());
			sinfo.setKey(info.activityInfo.packageName);
			sinfo.setIcon(info.loadIcon(pm));
			// The bundle field carries the activity class name and the key carries the package;
			// both are used together in setClassName below.
			sinfo.setBundle(info.activityInfo.name);
			infos.add(sinfo);
			}

		final ShortcutAdapter adapter = new ShortcutAdapter(this, infos);
		final AlertDialog.Builder shortcutDialog = new AlertDialog.Builder(this);
		shortcutDialog.setTitle(R.string.menu_insert_shortcut_label);
		shortcutDialog.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						ShortcutInfo csinfo = infos.get(i);
						targetPackage = csinfo.getKey();
						targetClass = csinfo.getBundle();
						extraData1 = "0";
						extraData2 = "0";
						iconId = 0;
						itemKind = 2;
						final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
						intent.setClassName(targetPackage, targetClass);
						// The result arrives in onActivityResult under this request code and goes
						// to addShortcut.
						startActivityForResult(intent, R.id.REQUEST_CREATE_SHORTCUT);
					}
				});
		shortcutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Canceling adds nothing, but onDestroy still runs and restarts the service.
				finish();
				}
		});
		shortcutDialog.create().show();
	}

	/**
	 * Drops and recreates grid_list, then writes every page from scratch. Each page starts with a
	 * marker row whose gapp_pkg is "add", which loadGrid uses as the page boundary. Example: pages
	 * with 3 and 1 items and headerPage 1 give add(0), three items, add(1), one item, then the new
	 * item on page 1, seven rows in all.
	 */
	private void saveGrid(AppListItem icon) {
		List<AppListItem> gridItems = new ArrayList<AppListItem>();
		List<ItemList> _pages = pages;
		AppShortcut wi1;
		dbHelper = new GridListDbHelper(this);
		SQLiteDatabase dbGridDrop = dbHelper.getWritableDatabase();
		dbGridDrop.execSQL("DROP TABLE IF EXISTS grid_list");
		dbHelper.onCreate(dbGridDrop);
		SQLiteDatabase dbGrid = dbHelper.getWritableDatabase();
		// One ContentValues is reused; every insert puts all six columns again, so no value
		// carries over from the previous row.
		ContentValues contentValuesGrid = new ContentValues();

		for (int i = 0; i < _pages.size(); i++) { 
			contentValuesGrid.put("gpage", i);
			contentValuesGrid.put("gappname", "add");
			contentValuesGrid.put("gapp_pkg", "add");
			contentValuesGrid.put("gapp_act", "add");
			contentValuesGrid.put("gpid", 0);
			contentValuesGrid.put("gkind", 0);
			dbGrid.insert("grid_list", null, contentValuesGrid);
			for (int j = 0; j < _pages.get(i).getItems().size(); j++) { 
				contentValuesGrid.put("gpage", i);
				wi1 = _pages.get(i).getItems().get(j);
				contentValuesGrid.put("gappname", wi1.getAppName());
				contentValuesGrid.put("gapp_pkg", wi1.getPkgName());
				contentValuesGrid.put("gapp_act", wi1.getActName());
				contentValuesGrid.put("gpid", wi1.getPid());
				contentValuesGrid.put("gkind", wi1.getKind());
				dbGrid.insert("grid_list", null, contentValuesGrid);
				}

			// The new shortcut goes at the end of the current page
			if (i == headerPage) {
				contentValuesGrid.put("gpage", i);
				// These values come from the AppListItem built in addShortcut.
				contentValuesGrid.put("gappname", icon.label);
				contentValuesGrid.put("gapp_pkg", icon.pkgName);
				contentValuesGrid.put("gapp_act", icon.actName);
				contentValuesGrid.put("gpid", icon.rowId);
				contentValuesGrid.put("gkind", icon.sortOrder);
				dbGrid.insert("grid_list", null, contentValuesGrid);
				}
			}
		dbHelper.close();
	}
	
	/**
	 * Resolves the icon in three steps: a Bitmap in EXTRA_SHORTCUT_ICON, else a
	 * ShortcutIconResource looked up in the other package's resources, else R.mipmap.mind.
	 */
	private void addShortcut(Intent data) {

		final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		final Bundle extras = data.getExtras();
		final Intent intent = (Intent) extras.get(Intent.EXTRA_SHORTCUT_INTENT);
		final Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		
		Bitmap icon = null;
		if (bitmap != null && bitmap instanceof Bitmap)
			icon = (Bitmap) bitmap;
		
		if (icon == null) {
			final Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra != null && extra instanceof Intent.ShortcutIconResource) {
			// Any exception here, such as the package not being found, leaves icon null so the
			// fallback applies.
			try {
				final Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
				final PackageManager packageManager = getPackageManager();
				final Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
				final int id = resources.getIdentifier(iconResource.resourceName, null, null);
				icon = BitmapFactory.decodeResource(resources, id);
				} catch (Exception e) {
				} 
			}
		}
		// With no icon given, or one that can't be found, the app's own icon stands in.
		if (icon == null)
			icon = BitmapFactory.decodeResource(getResources(), R.mipmap.mind);

		BitmapDrawable shortcutdrawable = new BitmapDrawable(getResources(), icon);
		// The target intent is serialized with toURI and stored beside the PNG.
		iconId = saveIcon(icon, intent.toURI().toString());
		// Package, class, extras and kind come from the picker choice, not from the returned
		// intent.
		AppListItem appItem = new AppListItem(shortcutdrawable, name, targetPackage, targetClass, extraData1, extraData2, iconId, itemKind);
		saveGrid(appItem);

		// The bitmap is recycled only after it has been encoded and saved; the BitmapDrawable
		// wraps the same bitmap, so only appItem's text and number fields stay usable.
		if (icon != null) {
			try {
				icon.recycle();
				} catch(Exception eBlied) {
				}
			}
	}

	/**
	 * Rebuilds pages from the rows in cursor order. Each "add" row closes the open page and starts
	 * a new one, and any other row becomes an AppShortcut on the open page. Example: add, A, B,
	 * add, C gives pages [A, B] and [C], with itemIndex 0, 1 and 2.
	 */
	private boolean loadGrid() {
		dbHelper = new GridListDbHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<AppShortcut> files = new ArrayList<AppShortcut>();
		ItemList wpage = null;
		int curPage = -1;
		int itemIndex = 0;
		String wAppName;
		String wAppTitle;
		String wAppAct;
		int pageToBe = 0;
		long pId;
		int wKind;

		Cursor cursor = db.rawQuery(
				"SELECT gpage, gappname, gapp_pkg, gapp_act, gpid, gkind FROM grid_list", null);
		
		while (cursor.moveToNext()) {
			pageToBe = cursor.getInt( 0 );
			wAppName = cursor.getString(1);
			wAppTitle = cursor.getString(2);
			wAppAct = cursor.getString(3);
			pId = cursor.getLong(4);
			wKind = cursor.getInt(5);

			// An "add" row marks the start of a new page
			if (wAppTitle.equals("add")) {
				if (curPage != -1) {
					wpage.setItems(files);
					pages.add(wpage);
					files = new ArrayList<AppShortcut>();
					wpage = new ItemList();
				}
				else {
					files = new ArrayList<AppShortcut>();
					wpage = new ItemList();
				}
				// curPage only records that a page is open; the gpage values do not place pages,
				// the order of marker rows does.
				curPage = pageToBe;
			}
			else {
				AppShortcut wi = new AppShortcut(itemIndex, pageToBe, wAppName, wAppTitle, wAppAct, null, pId, wKind, null);
				files.add(wi);
				// itemIndex keeps counting across pages and is never reset.
				itemIndex++;
			}
		}
		// An empty table still yields one empty page, so page 0 has somewhere to receive the
		// shortcut.
		if (cursor.getCount() == 0) {
			ItemList itemList = new ItemList();
			pages.add(itemList);
		}
		else {
			wpage.setItems(files);
			pages.add(wpage);
		}
		cursor.close();
		dbHelper.close();
		return true;
	}
	
	void startPick(Intent data){
		// Relaunches the picked intent so that its result comes back under REQUEST_CREATE_SHORTCUT
		// and reaches addShortcut.
		this.startActivityForResult(data, R.id.REQUEST_CREATE_SHORTCUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.REQUEST_PICK_SHORTCUT:
				startPick(data);
				// Returns before finish so the activity stays open for the second result.
				return;
			case R.id.REQUEST_CREATE_SHORTCUT:
				addShortcut(data);
				break;
			default:
				break;
			}
		}
		// Reached for non-OK results, created shortcuts and unknown request codes alike.
		finish(); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (startprogram) getApplicationContext();
		// Read before loadGrid and the dialog so that saveGrid knows the target page.
		headerPage = app.getSavedPage();
		loadGrid();
		setContentView(R.layout.shrotcut_add);
		showAppPicker();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after adding, canceling or a failed result, so the service always restarts with the
		// returned flag set.
		app.setShortcutReturned(true);
		startService(new Intent(this, AppStickerService.class));
	}
}
