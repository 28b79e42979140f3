/*
 * Startup activity that gets the overlay permission, or on a separate pass the phone-call
 * permission, and then starts the sticker service. onCreate runs the call-phone request when the
 * static needsPermissionCheck flag is set. Otherwise, on M and later it asks for overlay drawing,
 * opening the system settings screen and checking again in onActivityResult; below M it goes
 * straight to startAppServices. startAppServices restarts the service and, on the first run only
 * (tracked in the first_run preferences), fills the grid_list table and a button position. It then
 * opens the next activity and finishes. The permission flags are public static, so they outlive
 * any single instance of this activity.
 */
package com.Solvatra.Smart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppstickerActivity extends Activity {
	
	/**
	 * Starts true and becomes false only when requestCallPhonePermission finds CALL_PHONE already
	 * granted or onRequestPermissionsResult reports it granted.
	 */
	public static boolean callPhoneDenied = true;
	public static boolean overlayDenied = true;
	/**
	 * When true, the next onCreate runs only the call-phone request and resets this to false, so
	 * each set triggers exactly one such pass.
	 */
	public static boolean needsPermissionCheck = false;
	/**
	 * Matched in onActivityResult to recognise the return from the overlay settings screen.
	 */
	public static int overlayRequestCode =1234;
	/**
	 * Matched in onRequestPermissionsResult so that only the CALL_PHONE request is handled here
	 * and other codes go to the superclass.
	 */
	private final int permissionRequestCode = 124;

	
	
    /**
     * OK runs the caller's listener, while Cancel and the Back key both cancel the dialog and
     * finish the activity, so declining ends the whole startup flow.
     */
    private void showMessageDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        android.app.AlertDialog messageBox = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", onClickListener)
                .setOnKeyListener(new DialogInterface.OnKeyListener(){
                	@Override
                	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                		// Reacts only to an uncancelled key release, so one Back press closes
                		// once; other keys return false and keep their default handling.
                		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                				(event.getAction() == KeyEvent.ACTION_UP) &&
                				!event.isCanceled()) {
                			dialog.cancel();
                			finish();
                			return true;
                		}
                		return false;
                	}
                })
                .setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener(){
                	public void onClick(DialogInterface dialog, int arg1)  {
                	   dialog.cancel(); // dismiss the dialog
                	   finish(); // stop the activity
                		}
                	})
                .create();
        // Touches outside cannot dismiss it, so the user must pick OK, Cancel or Back, each of
        // which has a defined outcome.
        messageBox.setCanceledOnTouchOutside(false);
        messageBox.setCancelable(true);
        messageBox.show();
    } 
     
	/**
	 * On M through N_MR1 the Settings answer is returned as is. From O on, a false answer is
	 * checked again by adding and removing a probe view: this returns true if that works, and
	 * false if the window manager is null or the add throws.
	 */
	@SuppressLint("NewApi")
    public static boolean canDrawOverlays(final Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Settings.canDrawOverlays(context);
        }

        if(Settings.canDrawOverlays(context)) {
            return true;
        }

        // Otherwise probe by adding and removing an invisible overlay view
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(mgr == null) {
                return false; //getSystemService might return null
            }
            View viewToAdd = new View(context);
            // A zero-sized, unfocusable, untouchable view, so the probe shows nothing and takes no
            // input during the moment it exists.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            // Removed at once so the probe leaves no window behind; reaching the return means the
            // add was allowed.
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Lists the permission if it is not granted, and returns false only when it is ungranted and
     * shouldShowRequestPermissionRationale is false; a granted permission, or one that needs a
     * rationale, returns true.
     */
    private boolean addUngrantedPermission(List<String> ungrantedPermissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            ungrantedPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    private void requestCallPhonePermission(){
		List<String> rationalePermissions = new ArrayList<String>();
		final List<String> ungrantedPermissions = new ArrayList<String>();
		
        // The named dialog is shown when the helper returns false, i.e. the permission is
        // ungranted and no rationale is flagged; if the permission is ungranted but the helper
        // returns true, the request goes out directly below.
        if (!addUngrantedPermission(ungrantedPermissions, Manifest.permission.CALL_PHONE))
           rationalePermissions.add("Call PHONE");
        // An empty list means CALL_PHONE is already granted, so no request is made and
        // callPhoneDenied is cleared.
        if (ungrantedPermissions.size() > 0) {
            // Should we show an explanation?
            callPhoneDenied = true;
            if (rationalePermissions.size() > 0) {
                // show an alert dialog here with the rationale
            	String result = "You need to grant access to " + rationalePermissions.get(0);
                // Joins labels with commas, e.g. labels A and B give "...grant access to A, B";
                // with the single label added above, the loop body does not run.
                for (int i = 1; i < rationalePermissions.size(); i++)
                	result = result + ", " + rationalePermissions.get(i);
                showMessageDialog(result, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The outcome arrives in onRequestPermissionsResult under
                        // permissionRequestCode.
                        requestPermissions(ungrantedPermissions.toArray(new
                                String[ungrantedPermissions.size()]), permissionRequestCode);
                    	}
                });
            }else 
                requestPermissions(ungrantedPermissions.toArray(new
                		String[ungrantedPermissions.size()]), permissionRequestCode);
        }else {
        	callPhoneDenied =false;
        }
	}

    /**
     * Used after returning from settings without overlay access: OK sends the user back to the
     * settings screen through requestOverlayPermission, and Cancel finishes the activity.
     */
    private void showOverlayRationale() {
       showMessageDialog("This app needs permissions to use." , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestOverlayPermission();
                    	}
                });
    }

    Intent launchIntent;
    private static final String logTag = "Contacts";


	

	/**
	 * Inserts a raw contact with no account, plus its display-name data row, in one batch. The
	 * second insert takes the raw contact id from the first by back reference, so the order of
	 * operations matters. Failures are only logged.
	 */
	private void addDummyContact() {
	/*
	 * Gets an instance of the Android device's contact database
	 */
	final ContentResolver contentResolver = getContentResolver();
	
	final ArrayList<ContentProviderOperation> operationList =
            new ArrayList<ContentProviderOperation>(2);

	/*
	 * Creates a contact of the name "__DUMMY CONTACT"
	 */
	ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
	builder.withValue(RawContacts.ACCOUNT_TYPE, null);
	builder.withValue(RawContacts.ACCOUNT_NAME, null);
	operationList.add(builder.build());
	builder =
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	// Index 0 is the result of the first operation in operationList, the raw contact insert.
	builder.withValueBackReference(
	    StructuredName.RAW_CONTACT_ID, 0);
	builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	builder.withValue(StructuredName.DISPLAY_NAME, "__DUMMY CONTACT from runtime permissions sample");
	operationList.add(builder.build()); 
	
	
	
	try {
		contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList); 
	    } catch (final OperationApplicationException e) {
	        Log.d(logTag, "Could not add a new contact: " + e.getMessage());
	    } catch (RemoteException e) {
	        Log.d(logTag, "Could not add a new contact: " + e.getMessage());
	    }

        }

 
	/**
	 * Stops both services first so that the start below begins a fresh AppStickerService. It then
	 * opens firstrunview and finishes, so this activity does not stay on the back stack.
	 */
	private void startAppServices() {
		stopService(new Intent(getApplicationContext(),AppStickerService.class));
        stopService(new Intent(getApplicationContext(),ad_view.class));
        
        startService(new Intent(this, AppStickerService.class));
		
		 // markFirstRunDone runs only after populateGridList returns, so if filling the table
		 // throws, the flag stays true and the next launch tries again.
		 if(isFirstRun()){
             populateGridList();
             markFirstRunDone();
             saveButtonPosition();
         }
         
         
        startActivity(new Intent(this,firstrunview.class));
 		finish();
	}
	
	  /**
	   * Stores true in the button_position preferences under button2 on O and later, and under
	   * button0 below O.
	   */
	  private void saveButtonPosition(){
	         SharedPreferences pos_pref=getSharedPreferences("button_position",0);
	         SharedPreferences.Editor edit=pos_pref.edit();
	         String id="button0";

	    	 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
	    		 id="button2";
	    	 }

	         edit.putBoolean(id,true);
	         edit.apply();
	                                         		          		         
	     }
	     
	
	/**
	 * Rebuilds grid_list by dropping the table and recreating it through the helper's onCreate. It
	 * then inserts an "add" placeholder row, followed by one row per recent task whose launcher
	 * activity is the task's own base component, skipping this app.
	 */
	private void populateGridList(){
		
		
		 // Create the database.
		 GridListDbHelper statsDbHelper2 = new GridListDbHelper(this);
		 SQLiteDatabase db = statsDbHelper2.getWritableDatabase();
		 db.execSQL("DROP TABLE IF EXISTS " +"grid_list");
		 statsDbHelper2.onCreate(db);
			  
		    
		 // Gets the data repository in write mode
		
		 db = statsDbHelper2.getWritableDatabase();
		 // Create a new map of values, where column names are the keys
		 final ContentValues values = new ContentValues();
		 
		
		 final ActivityManager activityManager = (ActivityManager) 	getSystemService(Context.ACTIVITY_SERVICE);
		 
         List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(40,0);

         PackageManager packManager = getPackageManager();
         // Counts inserted app rows. The check after each insert breaks once count exceeds 14, so
         // 0 through 14 give 15 inserts, the 16th insert sees 15 and stops: at most 16 app rows
         // after the add row.
         int count=0;
         		
		// columns for "add"
		values.put("gpage", 0);
		values.put("gappname", "add");
		values.put("gapp_pkg", "add");
		values.put("gapp_act", "add");
		values.put("gpid", 0);
		values.put("gkind", 0);
		
		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("grid_list", null, values);
				 
		
         // values is reused across iterations, but each matched row sets all six columns (gpage
         // above, the rest below) before inserting, so no field carries over from an earlier row.
         String label=null;
		// fill the database fields
         
         for (ActivityManager.RecentTaskInfo rTask : recentTasks) {
        	
        	// Tasks of this app are never listed in the grid.
        	if (rTask.baseIntent.getComponent().getPackageName().equals(getPackageName())) continue;
        	
        	values.put("gpage", 0);
        	
        	 
        	Intent launchIntent = packManager.getLaunchIntentForPackage(rTask.baseIntent.getComponent().getPackageName());
             
        	 // Packages with no launcher entry are skipped.
        	 if(launchIntent == null) continue;
        	     	        
	         
	         List<ResolveInfo> resInfoList= packManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
	        
	         if (resInfoList != null && resInfoList.size()>0){
	        	 
	        	 label = resInfoList.get(0).loadLabel(packManager).toString();
	        	 
	         }
	         boolean matched=false;
	         // Counts as a match only when the first resolved launcher activity is exactly the
	         // task's base package and class, i.e. the task was started from that app's launcher
	         // entry.
	         if(resInfoList.get(0).activityInfo.packageName.equals(rTask.baseIntent.getComponent().getPackageName())
	            && resInfoList.get(0).activityInfo.name.equals(rTask.baseIntent.getComponent().getClassName())){
	            	
	        	 values.put("gappname", label);
	        	 matched=true;
	            	
	         }
	         if(matched) {
	        	values.put("gapp_pkg", rTask.baseIntent.getComponent().getPackageName());
	     	    values.put("gapp_act", rTask.baseIntent.getComponent().getClassName());
	     	    values.put("gpid", 0);
	     		values.put("gkind", 0);
	     	    long newRowId2=db.insert("grid_list", null, values);
			     if (count>14) break;
			     else	count++;
	         }
        	 
         } 
         
                 
         statsDbHelper2.close();
	}
	
	
	
	/**
	 * A missing key reads as true, so a fresh install counts as a first run until markFirstRunDone
	 * stores false.
	 */
	private boolean isFirstRun(){

	        SharedPreferences pref = getSharedPreferences("first_run",0);
	        boolean first_run=pref.getBoolean("first_run",true);
	                

	        return first_run;
	    }
	
	 private void markFirstRunDone(){
         SharedPreferences pref = getSharedPreferences("first_run",0);
         SharedPreferences.Editor edit = pref.edit();
         edit.putBoolean("first_run",false);
         edit.apply();
     }
	     

    	
    /**
     * Without overlay access, this opens the settings screen for this package and waits for
     * onActivityResult under overlayRequestCode; with access, it starts the services at once.
     */
    public void requestOverlayPermission(){
    	if (!canDrawOverlays(this)){
	    	overlayDenied = true;
			// show an Activity for Result here
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName())), overlayRequestCode);
		} else {					
			  overlayDenied = false;
			  startAppServices();
		}
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// The decision rests on a fresh canDrawOverlays check; resultCode is not read. A refusal
    	// shows the rationale again, which loops back here until the user grants access or
    	// cancels.
    	if (requestCode == overlayRequestCode) {
			if (!canDrawOverlays(this)){
					overlayDenied = true;
					showOverlayRationale();
			}else {
					overlayDenied = false;
			        startAppServices();					
				}
    	}
   }
    
   
   	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		setContentView(R.layout.main);
  	
        // Returns early, so this pass neither asks for overlay access nor starts the services.
        if (needsPermissionCheck){          
            requestCallPhonePermission();                                    
            needsPermissionCheck = false;
            return;
        }
        //there will be no permission request if it is an older device
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			 requestOverlayPermission();			 
		}else {
			 startAppServices();
		 } 
   	
   	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
   	   	   	
   	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // CALL_PHONE is preset to granted, so if the result arrays do not include it, it counts as
        // granted.
        final Map<String, Integer> callPermissions = new HashMap<>();
        callPermissions.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i< permissions.length; i++) {
            callPermissions.put(permissions[i], grantResults[i]);
        }

        // If the permission is granted while overlay is still denied, the activity stays open. If
        // it is granted with overlay allowed, or denied, the activity finishes.
        if(callPermissions.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
			callPhoneDenied=false;
			if(overlayDenied) return;		
		}else {
			callPhoneDenied = true;
		}
	    finish();
   }
   
   	@Override
	public void onStart(){
		super.onStart();
	    }

}
