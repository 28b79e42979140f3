/*
 * Shows no screen of its own: it opens the system share chooser with a plain-text message and
 * closes itself.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Offers the share chooser with the app's name and its store link, then finishes.
 */
public class SharesendActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " market://details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		// Finishing at once keeps this empty activity off the back stack once the chooser closes.
		finish();
	}
}
