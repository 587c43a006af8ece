/*
 * Base view for placed decorations in which every query hook returns a fixed default (no data, not
 * movable, no hit, distance -2) and every setter does nothing, so any real behaviour must come
 * from overriding them. It also offers a delete confirmation dialog that detaches a given view
 * from its parent and then calls onRemoved on this instance, and it stores one touch-up listener.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.decorate.DecorateData;
import com.bramerel.collage.musically.grid.decorate.TransformMatrix;

import live.face.fliters.R;

public class DecorateView extends View {

	/**
	 * Assigned only through setOnDecorateViewTouchUp and null until then.
	 */
	public TouchUpListener touchUpListener;

	public interface TouchUpListener {
		public void onTouchUp(DecorateData data);
	}

	public DecorateView(Context context) {
		super(context);
	}

	public DecorateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecorateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DecorateData getData() {
		return null;
	}

	public boolean isMovable() {
		return false;
	}

	public boolean isTouchInside(float x, float y) {
		return false;
	}

	public void setMatrix(TransformMatrix matrix) {

	}

	public void setDecorateViewSelected(boolean isSelected) {

	}

	public float getDistance(float x, float y) {
		return -2;
	}

	public void onRemoved() {

	}


	/**
	 * A named handler for the negative button; the dialog closes itself after either button.
	 */
	public class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Don't do anything when choosing 'NO'.
		}

	}

	/**
	 * The removed view is the argument, which need not be this, yet onRemoved runs on this
	 * instance.
	 */
	public void showDeleteConfirmDialog(Context context, final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Cancelable, so Back closes the dialog with no removal.
		builder.setMessage(R.string.collage_lib_delete_message).setCancelable(true).setPositiveButton(context.getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ViewGroup parent = (ViewGroup) view.getParent();
				// An already detached view is left alone and onRemoved is skipped, so confirming
				// twice on the same view has no second effect.
				if (parent != null) {
					parent.removeView(view);
					DecorateView.this.onRemoved();
				}
			}
		}).setNegativeButton(context.getString(R.string.negative_dialog_button), new NoOpClickListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setOnDecorateViewTouchUp(TouchUpListener touchUp) {
		touchUpListener = touchUp;
	}
}
