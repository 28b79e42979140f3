/*
 * Dialog preference whose dialog uses the nolayout layout, with no positive or negative button and
 * no icon.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class preferencebackground extends DialogPreference {
	public preferencebackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.nolayout);
		setPositiveButtonText(null);
		setNegativeButtonText(null);
		setDialogIcon(null);
	}
	
}
