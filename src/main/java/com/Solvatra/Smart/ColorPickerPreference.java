/*
 * Preference that edits a color int through a dialog holding a ColorPicker. onSetInitialValue
 * loads the stored value, or the default, which falls back to white. Each time the dialog opens,
 * onCreateDialogView builds a new picker and onBindDialogView loads the current color into it.
 * onDialogClosed saves the picked color only on a positive close, when persisting is enabled and
 * the change listener accepts the value.
 */
package com.Solvatra.Smart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ColorPickerPreference extends DialogPreference {
	public static final int DEFAULT_COLOR = 0xFFFFFFFF;

	private int color;
	private ColorPicker colorPicker;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// colorPicker is set here because onCreateDialogView runs before the view is bound.
		colorPicker.setColor(color);
	}

	@Override
	protected View onCreateDialogView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorPicker = new ColorPicker(getContext());
		colorPicker.setId(R.id.COLOR_ID);
		layout.addView(colorPicker, params);
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && shouldPersist()) {
			// If the listener rejects the color, the field and the stored value both stay
			// unchanged.
			if (callChangeListener(colorPicker.getColor())) {
				color = colorPicker.getColor();
				persistInt(color);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, DEFAULT_COLOR);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setTitle(null);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		color = restoreValue ? getPersistedInt(DEFAULT_COLOR) : (Integer) defaultValue;
	}
}
