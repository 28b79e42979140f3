/*
 * Decodes an intent from the URI string in the "intent" extra, starts it, and finishes at once
 * without showing a screen of its own. A CALL_PRIVILEGED intent is rebuilt as ACTION_CALL. If the
 * start is refused with a SecurityException, the code sets AppstickerActivity.needsPermissionCheck
 * and, on API 23 and later without CALL_PHONE, opens AppstickerActivity through a PendingIntent.
 */
package com.Solvatra.Smart;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.net.URISyntaxException;

public class Shortcutdisplay extends Activity {

	private boolean hCallPermission(Context context) {
		return ActivityCompat.checkSelfPermission(context,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Does nothing below API 23 or when CALL_PHONE is already granted.
	 */
	private void launchFallback() {
		if (Build.VERSION.SDK_INT >= 23) {
			Context context = getApplicationContext();
			if (!hCallPermission(context)) {
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AppstickerActivity.class), 0);
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	private void launchIntentUri(String uri) {
		Intent intent = null;
		try {
			// A malformed string is logged and nothing starts.
			intent = Intent.getIntent(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}
		String action = intent.getAction();
		// Quick-contact intents keep their own flags and gain these; every other intent has its
		// flags replaced. The + in the else branch matches OR because each flag is a distinct
		// single bit.
		if (action != null && action.equals("com.android.contacts.action.QUICK_CONTACT")) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED+Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		if (action != null && action.equals("android.intent.action.CALL_PRIVILEGED")) {
			Uri uriNumber = intent.getData();
			// The plain call action keeps the same number URI and needs the CALL_PHONE permission.
			Intent intentNumber = new Intent(Intent.ACTION_CALL, uriNumber);
			try {
				startActivity(intentNumber);
				return;
			} catch	(java.lang.SecurityException ex) {
			}
		} else {
			try {
				startActivity(intent);
				return;
			} catch	(java.lang.SecurityException ex) {
			} catch (ActivityNotFoundException ex) {
				// The app or component is gone: nothing to start.
				return;
			}
		}
		// Reached only after a SecurityException.
		AppstickerActivity.needsPermissionCheck = true;
		launchFallback();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String intentData = getIntent().getStringExtra("intent");
		if (intentData != null) launchIntentUri(intentData);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing 0, 0 suppresses the exit animation.
		this.overridePendingTransition(0, 0);
	}
}
