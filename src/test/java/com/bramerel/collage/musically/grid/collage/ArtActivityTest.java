/*
 * End-to-end Robolectric test of the collage editor, run with native graphics. Two solid-colour
 * JPEGs go into the fake media store, and ArtActivity is started from the intent that the gallery
 * listener from FragmentHelper starts. The test then checks rotation by orientation, switching
 * templates and dragging a shared horizontal edge. Last, Save must write a 1500-pixel collage into
 * the output directory, with each photo in the cells expected.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.common.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.collage.layout.CollageTemplates;
import collage.editor.shape.FragmentHelper;
import collage.editor.shape.ShapeEdge;
import collection.gallery.MediaStoreProvider;
import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtActivityTest {

    /**
     * Writes a solid-colour JPEG to external storage and returns its path; JPEG is lossy, so
     * colours read back later are compared against thresholds.
     */
    static String photo(String name, int color, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /**
     * Counts a pixel as red when its red is above 200 and its green below 60, which leaves room
     * for JPEG shifting the pure colour.
     */
    static boolean red(Bitmap collage, int x, int y) {
        int color = collage.getPixel(x, y);
        return Color.red(color) > 200 && Color.green(color) < 60;
    }

    @Test
    public void laysThePhotosPicksATemplateDragsAnEdgeAndSaves() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The red photo is 300x200 with orientation 0; the green one is 200x300 with orientation
        // 90, so after turning it is 300 wide.
        media.add(21, photo("red.jpg", Color.RED, 300, 200), 1, 0, 100);
        media.add(22, photo("green.jpg", Color.GREEN, 200, 300), 1, 90, 200);
        // As the gallery sheet opens the editor through FragmentHelper.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // onOpenEditor starts an activity from home, and the next line builds ArtActivity from
        // that intent.
        FragmentHelper.createGalleryEventListener(home, null).onOpenEditor(new long[]{21, 22}, new int[]{0, 90}, false, true);
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The second photo is turned by its orientation.
        assertEquals(300, art.photos[1].getWidth());

        // Another template from the row lays the cells afresh; back to template 0.
        RecyclerView row = (RecyclerView) art.findViewById(R.id.art_template_list);
        // Clicks the second item in the template row, which selects template 1.
        row.getChildAt(1).performClick();
        // The expected cells come from a CollageTemplates of 1500x1500, the size of the saved
        // collage, so point 2 of cell 0 must match it exactly.
        PointF[] first = new CollageTemplates(1500, 1500).regions.get(1).cells.get(0);
        assertEquals(first[2], art.cells.get(0).get(2));
        row.getChildAt(0).performClick();

        // Template 0: the line at y = 375 under cells 0 and 1, dragged down by 60.
        ShapeEdge edge = null;
        // Picks the horizontal edge, with slope 0, whose first point sits at y = 375.
        for (ShapeEdge e : art.shapeEditor.edges) if (e.slope == 0 && e.points.get(0).y == 375) edge = e;
        // Edge coordinates are in collage units; multiplying by the view's scale turns them into
        // view pixels for the touch events, so a move of 60 * scale pixels is 60 collage units.
        float scale = art.collageView.getScale();
        float x = edge.midpoint.x * scale, y = edge.midpoint.y * scale;
        art.collageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        art.collageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + 60 * scale, 0));
        art.collageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + 60 * scale, 0));
        // 375 + 60 = 435, and both cell 0's point 2 and cell 3's point 0 lie on the dragged edge,
        // so both move to 435, within 0.5.
        assertEquals(435, art.cells.get(0).get(2).y, 0.5);
        assertEquals(435, art.cells.get(3).get(0).y, 0.5);

        // Save writes the collage into the app's folder and opens the save screen with it.
        art.findViewById(R.id.art_button_save).performClick();
        Intent save = shadowOf(art).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File saved = new File(save.getStringExtra("imagePath"));
        // The file must sit directly in the folder that StorageUtils.getOutputDirectory gives.
        assertEquals(new File(StorageUtils.getOutputDirectory(art)), saved.getParentFile());
        Bitmap collage = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1500, collage.getWidth());
        // Photos in turn: cell 0 red, cell 1 green, cell 3 green; (500, 400) is in cell 0 now.
        assertTrue(red(collage, 300, 150) && red(collage, 500, 400));
        // (1100, 150) lies in cell 1 and (500, 600) lies in cell 3, and both must be green.
        assertTrue(Color.green(collage.getPixel(1100, 150)) > 200 && Color.green(collage.getPixel(500, 600)) > 200);
    }
}
