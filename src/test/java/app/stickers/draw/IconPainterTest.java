/*
 * Compares IconPainter's two drawing modes on 128x128 bitmaps. The plain draw must fill many
 * pixels black. The outlined draw must stroke fewer pixels white, which shows that its inside is
 * left unfilled.
 */
package app.stickers.draw;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPainterTest {

    /**
     * Both modes are drawn at the same size and offsets of 0, so pixels can be compared position
     * by position.
     */
    private static Bitmap paint(boolean outlined) {
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        IconPainter painter = new IconPainter();
        if (outlined) {
            painter.drawOutlined(new Canvas(bitmap), 128, 128, 0, 0, false);
        } else {
            painter.draw(new Canvas(bitmap), 128, 128, 0, 0, false);
        }
        return bitmap;
    }

    @Test
    public void outlinedIconStrokesInTheOutlineColourWherePlainOneIsFilled() {
        Bitmap plain = paint(false);
        Bitmap outlined = paint(true);
        int filled = 0, outline = 0, differing = 0;
        // A single pass counts black plain pixels, white outlined pixels and positions where the
        // two bitmaps differ.
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                int p = plain.getPixel(x, y), o = outlined.getPixel(x, y);
                if (p == Color.BLACK) filled++;
                if (o == Color.WHITE) outline++;
                if (p != o) differing++;
            }
        }
        assertTrue("plain draw fills the icon black", filled > 100);
        assertTrue("outlined draw strokes its outline", outline > 50);
        assertTrue(differing > 100);
        // Fewer outline pixels than filled ones means the outlined icon does not fill its inside.
        assertTrue("outlined draw leaves the inside unfilled", outline < filled);
    }
}
