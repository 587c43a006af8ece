/*
 * Checks that each StickerView effect changes the bitmap from getSavedStickerBitmap. The test
 * draws it the way the save task does and samples pixels inside and outside a 20x20 red square
 * centred in a 40x40 transparent sticker.
 */
package app.sticker;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /** Draws the sticker as the save task does: saved bitmap, paint, matrix and position. */
    static Bitmap save(StickerView s) {
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.setMatrix(s.getStickerData().matrix);
        canvas.drawBitmap(s.getSavedStickerBitmap(), s.getStickerData().positionX, s.getStickerData().positionY, s.paint);
        return out;
    }

    @Test
    public void effectsChangeTheSavedImage() {
        // The clip leaves red only in 10..30 on both axes, so (6, 20) lies left of the square,
        // (20, 6) lies above it, and (20, 20) is its centre.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.clipRect(10, 10, 30, 30);
        canvas.drawColor(Color.RED);
        StickerView s = new StickerView(RuntimeEnvironment.getApplication(), square, null, null, null, -1, null);
        assertEquals(0, Color.alpha(save(s).getPixel(6, 20)));

        s.setBitmapAlpha(100);
        // An alpha of 100 must show at the centre within 2 of 100.
        assertEquals(100, Color.alpha(save(s).getPixel(20, 20)), 2);
        s.setBitmapAlpha(255);

        // A blur spreads colour past the square's edge, but the centre stays pure red and the
        // saved bitmap stays 40 wide.
        s.setBlurSticker(10);
        Bitmap blurred = save(s);
        assertTrue(Color.alpha(blurred.getPixel(6, 20)) > 0);
        assertTrue(Color.red(blurred.getPixel(20, 20)) > 250 && Color.green(blurred.getPixel(20, 20)) == 0);
        assertEquals(40, s.getSavedStickerBitmap().getWidth());

        // Zeroed effects bring back the hard edge.
        s.setEffects(0f, 0f, 0, 0, 0);
        assertEquals(0, Color.alpha(save(s).getPixel(6, 20)));
        // A horizontal motion blur spreads only sideways: the left sample gains alpha while the
        // one above stays clear.
        s.setMotionBlur(5f, 0f);
        assertTrue(Color.alpha(save(s).getPixel(6, 20)) > 0);
        assertEquals(0, Color.alpha(save(s).getPixel(20, 6)));
        s.setMotionBlur(0f, 0f);
        // The focal zoom with these arguments spreads only vertically, the reverse of the motion
        // blur above.
        s.setFocalZoom(0, 100);
        assertTrue(Color.alpha(save(s).getPixel(20, 8)) > 0);
        assertEquals(0, Color.alpha(save(s).getPixel(8, 20)));
    }
}
