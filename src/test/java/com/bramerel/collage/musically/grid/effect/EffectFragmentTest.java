/*
 * Sets up EffectFragment the way the art screen does, with a listener that keeps the last bitmap
 * handed on. It then works the adjust tab and the frame tab. Applying a brightness change hands on
 * a new, brighter bitmap and leaves the source photo untouched. Trying a frame hands on a framed
 * bitmap, and cancel hands back the applied one with the slider unchanged.
 */
package com.bramerel.collage.musically.grid.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFragmentTest {

    @Test
    public void applyChangesThePhotoAndCancelGoesBackToIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // The photo is a 40x40 square of mid-grey, 0x80 in each channel.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF808080);
        // A one-slot array lets the anonymous listener store the bitmap it receives.
        final Bitmap[] result = new Bitmap[1];
        // As SquareArtActivity.showEffectFragment sets it up.
        EffectFragment fragment = new EffectFragment();
        fragment.setFullscreen(true);
        fragment.setAnimated(false);
        fragment.setBitmap(photo);
        // commitNow adds the fragment at once, so its views exist for refresh and the bars below.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, "MY_FRAGMENT").commitNow();
        fragment.setResultListener(new EffectFragment.ResultListener() {
            @Override
            public void onBitmapChanged(Bitmap bmp) {
                result[0] = bmp;
            }
        });
        // Before any tab has been opened, the fragment is at its root.
        assertTrue(fragment.isAtRoot());

        // The adjust button: tab 0, where the user raises the brightness by a fifth and applies it.
        fragment.refresh();
        assertEquals(0, fragment.getCurrentTab());
        assertFalse(fragment.isAtRoot());
        fragment.brightnessBar.setProgress(120);
        fragment.onMenuClicked(R.id.button_apply_filter);
        Bitmap applied = result[0];
        // A fifth of 255 is 51, so red should go from 128 to 179, give or take 1.
        assertEquals(0x80 + 51, Color.red(applied.getPixel(20, 20)), 1);
        // The source photo keeps its grey, so the applied result is a different bitmap.
        assertEquals(0xFF808080, photo.getPixel(20, 20));

        // The frame button: tab 1, where a black frame is tried and cancelled.
        fragment.setCurrentTab(1);
        fragment.frameList.getChildAt(2).performClick();
        // Child 2 of the frame list is the black frame, and it paints the corner pixel.
        assertEquals(Color.BLACK, result[0].getPixel(0, 0));
        fragment.onMenuClicked(R.id.button_lib_cancel);
        // Cancel hands back the applied bitmap's corner, and the brightness bar still reads 120.
        assertEquals(applied.getPixel(0, 0), result[0].getPixel(0, 0));
        assertEquals(120, fragment.brightnessBar.getProgress());
    }
}
