package com.collage.editor.library.core.picker;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the home screen's gallery/camera chooser (the layout's select_image_container).
 */
public class ImageSelector {
    /** A click inside the chooser: it closes. */
    public static final int MODE_ITEM = 0;
    /** A template was picked: the chooser opens. */
    public static final int MODE_TEMPLATE = 1;

    public final Activity activity;

    public ImageSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the chooser above the other views of the screen.
     */
    public void showAt(View parent) {
        if (parent == null) {
            return;
        }
        parent.setVisibility(View.VISIBLE);
        // Moves it to the end of its parent's children, so it is drawn above its siblings.
        parent.bringToFront();
    }

    /**
     * A choice (gallery, camera) or a click on the dimmed background closes the chooser.
     */
    public void onItemClicked(View parent, View clicked, int id) {
        if (parent != null) {
            // Every choice closes the chooser, whatever was clicked.
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the chooser when it is showing; true when the back press was used for that.
     */
    public boolean consumeBack(View container) {
        // Only a visible chooser takes the back press; otherwise the caller handles it.
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
