/*
 * Starts AppStickerService after boot when the start_pref_opt setting allows it (default true). It
 * also starts the service after this app's own package is replaced, whatever that setting says.
 */
package com.Solvatra.Smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyServiceReceiver extends BroadcastReceiver {

	private boolean startOnBoot = false;

	String replacedPackage;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			loadStartPreference(context);
			if(startOnBoot){
			  context.startService(new Intent(context, AppStickerService.class));
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
			
			// The data URI is package:<name>, so the scheme-specific part is the bare package
			// name; updates to other apps are ignored.
			replacedPackage = intent.getData().getSchemeSpecificPart();
			
			if(context.getPackageName().equals(replacedPackage)){								
					context.startService(new Intent(context, AppStickerService.class));					
			}
	
		}
	}
	
    private void loadStartPreference(Context context){
        SharedPreferences defaultPref=PreferenceManager.getDefaultSharedPreferences(context);
        startOnBoot=defaultPref.getBoolean("start_pref_opt", true);
     }
    



}
