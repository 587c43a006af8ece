/*
 * Checks DialogHelper.showDialog's buttons on a plain AppCompatActivity: the listener records each
 * which value it receives. The negative button must close the dialog without calling it, and the
 * positive one must call it exactly once with BUTTON_POSITIVE and close the dialog.
 */
package com.collage.editor.library.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /** OK runs the listener once; the cancel button only closes the dialog. */
    @Test
    public void okRunsTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };

        // The same arguments open a new dialog each time, so it is fetched again from ShadowDialog
        // after the second call.
        DialogHelper.showDialog(activity, "Title", "Message", "Ok", true, true, listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so anything the click queued has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clicks.size());
        assertFalse(dialog.isShowing());

        DialogHelper.showDialog(activity, "Title", "Message", "Ok", true, true, listener);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
