/*
 * Drives ImageSelector against select_image_container from the fragment_main layout: showAt makes
 * it visible and a click on the gallery button hides it. consumeBack hides a shown container and
 * returns true, and returns false on one already hidden.
 */
package com.collage.editor.library.core.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    /** The home screen's chooser opens for a template, closes on a choice, and back closes it once. */
    @Test
    public void showsHidesAndConsumesBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The layout is set on a bare activity so the chooser views exist without the home screen
        // around them.
        activity.setContentView(R.layout.fragment_main);
        View container = activity.findViewById(R.id.select_image_container);
        View gallery = activity.findViewById(R.id.select_dialog_button_gallery);
        ImageSelector selector = new ImageSelector(activity);
        assertEquals(View.GONE, container.getVisibility());
        // Back is not consumed while the container starts out gone.
        assertFalse(selector.consumeBack(container));

        selector.showAt(container);
        assertTrue(container.isShown());
        selector.onItemClicked(container, gallery, gallery.getId());
        assertEquals(View.GONE, container.getVisibility());

        selector.showAt(container);
        assertTrue(selector.consumeBack(container));
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(selector.consumeBack(container));
    }
}
