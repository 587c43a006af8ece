package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.color.GridState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairColorBlendTest {

    @Test
    public void theHairColourTurnsAGreyStickerTowardsTheColour() {
        Bitmap sticker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(0xFF808080);
        sticker.setPixel(0, 0, Color.TRANSPARENT);
        int red = GridState.colors[3];

        // The steps of SquareArtActivity.tintBitmap, which is not in the build yet.
        e.a.a.a.a.a_2 filterProcessor = new e.a.a.a.a.a_2(RuntimeEnvironment.getApplication());
        filterProcessor.o(sticker);
        Bitmap tempBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        e.a.a.a.a.e_2 filter = new e.a.a.a.a.b_2();
        filter.l(tempBitmap);
        filterProcessor.m(filter);
        canvas.drawColor(red);
        c.f.a.a.a_2 bl = new c.f.a.a.a_2();
        bl.a(new c.f.a.a.d.a_2(50));
        Bitmap tinted = bl.b(filterProcessor.h().copy(Bitmap.Config.ARGB_8888, true));

        int p = tinted.getPixel(4, 4);
        assertEquals(255, Color.alpha(p));
        assertTrue(Color.red(p) - Color.green(p) > 100 && Color.red(p) - Color.blue(p) > 100);
        // Brighter than the grey, and the sticker keeps its shape.
        assertTrue(Color.red(p) + Color.green(p) + Color.blue(p) > 3 * 0x80);
        assertEquals(0, Color.alpha(tinted.getPixel(0, 0)));
    }
}
