/*
 * Shows the preference screen and, when it is destroyed after a real exit rather than after
 * opening a sub-screen, flags a reload on the application object and starts AppStickerService.
 * Both click listeners clear navigatingAway and onResume sets it back, so only the final exit
 * triggers the restart.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Set in onCreate to the most recently created instance; it is never cleared here.
	 */
	public static Activity activity;

	/**
	 * Starts true so that leaving straight from the main screen still requests the reload.
	 */
	private boolean navigatingAway = true;
	private startprogram app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		addPreferencesFromResource(R.xml.act_pref);
		
		Preference buttonPosition = findPreference("select_button_position");
	    buttonPosition.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	            Intent intent = new Intent(PreferencesActivity.this, buttonpositionActivity.class);
	            startActivity(intent);
	            navigatingAway = false;
	            // Returning false leaves the preference's own click handling in place after the
	            // sub-screen starts.
	            return false;
	        }
	    });
	    
	    Preference shareend = findPreference("share_send");
	    shareend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	            Intent intent = new Intent(PreferencesActivity.this, SharesendActivity.class);
	            startActivity(intent);
	            navigatingAway = false;
	            return false;
	        }
	    });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Back from a sub-screen: leaving from here again restarts the service.
		navigatingAway = true;
	}
	
	@Override
	public void onDestroy() {
		// Skipped while a sub-screen is on top.
		if (navigatingAway) {
			app = (startprogram) getApplicationContext();
			app.setReloadRequested(true);
			startService(new Intent(this, AppStickerService.class));
		}
		super.onDestroy();
	}
	
}
