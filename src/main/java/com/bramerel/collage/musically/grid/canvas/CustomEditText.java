/*
 * Edit text that, when Back is pressed while it has focus, hides the soft keyboard before the key
 * reaches the input method.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class CustomEditText extends AppCompatEditText {
	/**
	 * Kept so onKeyPreIme can look up the input method service.
	 */
	public Context context;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
		// Returning false leaves the key unconsumed, so normal back handling still runs after the
		// keyboard is hidden.
		return false;

	}
}
