package com.bramerel.collage.musically.grid.cut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import live.face.fliters.R;

/**
 * Runs under Robolectric with native graphics, so bitmaps hold real pixels and the alpha checks
 * below read true values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {
    CutActivity cut;

    /** A touch at a point of the photo, through the screen's drawing matrix. */
    static void touch(View v, int action, float x, float y) {
        float[] p = {x, y};
        // drawMatrix is static on CutActivity and maps photo points to view points as they stand
        // at the moment of the call, so each event uses the current pan and zoom.
        CutActivity.drawMatrix.mapPoints(p);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    /** Traces the lasso (40,40)-(200,150) over the photo, as CropView shows it. */
    public static CutActivity startAndTrace(Intent intent) {
        // AsyncTasks run on the calling thread, so loading the photo does not depend on a
        // background thread finishing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // Runs the results posted to the main thread, so the photo is shown before the lasso is
        // traced.
        shadowOf(Looper.getMainLooper()).idle();
        touch(cut.cropView, MotionEvent.ACTION_DOWN, 40, 40);
        touch(cut.cropView, MotionEvent.ACTION_MOVE, 200, 40);
        touch(cut.cropView, MotionEvent.ACTION_MOVE, 200, 150);
        // The up at (40,150) closes a 160x110 rectangle, x 40..200 and y 40..150. The save check
        // later relies on that 110.
        touch(cut.cropView, MotionEvent.ACTION_UP, 40, 150);
        shadowOf(Looper.getMainLooper()).idle();
        return cut;
    }

    /** One brush stroke across (x, 100), drawn as the screen would. */
    void stroke(float x) {
        touch(cut.editor, MotionEvent.ACTION_DOWN, x - 5, 100);
        touch(cut.editor, MotionEvent.ACTION_MOVE, x, 100);
        touch(cut.editor, MotionEvent.ACTION_UP, x + 5, 100);
        // The result is thrown away; the draw only pushes the stroke into currentBitmap before the
        // next check.
        alphaAt(0);
    }

    /** Alpha at (x, 100) of the bitmap the editor hands on after a draw. */
    int alphaAt(int x) {
        // The canvas is scratch. Only the editor's updated currentBitmap is read.
        cut.editor.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        return Color.alpha(cut.currentBitmap.getPixel(x, 100));
    }

    void click(int id) {
        cut.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lassoBrushesBlurZoomAndSaveReturnTheCutToTheEditor() throws Exception {
        // As SquareArtActivity's button_pip_cut starts it, on a 600x400 photo (scaled to 320x213).
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        blue.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        cut = startAndTrace(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("path", photo.getPath()).putExtra("orientationImage", 0).putExtra("from", -2));

        // The photo cut to the lasso goes to the brushes.
        assertTrue(alphaAt(60) == 255 && alphaAt(20) == 0);

        // Eraser: two strokes, undo brings the second back, redo erases it again.
        stroke(100);
        stroke(170);
        // Below 64 rather than 0, so the brush's soft edge still passes.
        assertTrue(alphaAt(100) < 64 && alphaAt(170) < 64);
        View undo = cut.findViewById(R.id.btn_eraser_undo_cut);
        // Clicked without idling the looper; the same button is reused below for the redraw brush.
        undo.performClick();
        assertTrue(alphaAt(170) == 255 && alphaAt(100) < 64);
        click(R.id.btn_eraser_redo_cut);
        assertTrue(alphaAt(170) < 64);

        // Redraw paints the cut back; undo takes back its last stroke.
        click(R.id.btn_redraw_cut);
        stroke(100);
        stroke(170);
        assertTrue(alphaAt(100) > 192 && alphaAt(170) > 192);
        // In redraw mode the same undo takes back the last redraw stroke and leaves the earlier
        // one.
        undo.performClick();
        assertTrue(alphaAt(170) < 64 && alphaAt(100) > 192);

        // Blur tab: blurred outside the lasso, sharp inside.
        cut.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // x 36 is 4 pixels left of the lasso edge at 40: clear before blurring, partly opaque once
        // the edge is blurred by 20.
        assertEquals(0, Color.alpha(cut.currentBitmap.getPixel(36, 60)));
        ((SeekBar) cut.findViewById(R.id.seekbar_blur_cut)).setProgress(20);
        assertTrue(Color.alpha(cut.currentBitmap.getPixel(36, 60)) > 0);
        // x 44 is 4 pixels inside the edge and stays fully opaque. x 5 is too far out for the blur
        // to reach.
        assertEquals(0xff, Color.alpha(cut.currentBitmap.getPixel(44, 60)));
        assertEquals(0, Color.alpha(cut.currentBitmap.getPixel(5, 60)));

        // Zoom hides the brushes; a drag pans the photo.
        cut.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_zoom_cut);
        // -1 means the brush editor has been taken out of the container.
        assertEquals(-1, cut.container.indexOfChild(cut.editor));
        assertTrue(cut.cropView.translate);
        // The point is mapped before the drag, so it records where photo point (30,-10) showed.
        // After the pan, photo (0,0) must show there.
        float[] target = {30, -10};
        CutActivity.drawMatrix.mapPoints(target);
        touch(cut.cropView, MotionEvent.ACTION_DOWN, 0, 0);
        touch(cut.cropView, MotionEvent.ACTION_MOVE, 30, -10);
        float[] corner = {0, 0};
        CutActivity.drawMatrix.mapPoints(corner);
        assertArrayEquals(target, corner, 0.01f);

        // Save writes the cut, the lasso's bounds, to temp.png and returns to the editor.
        click(R.id.btnSave);
        // 110 = 150 - 40, the lasso's height in the 320x213 photo.
        assertEquals(110, BitmapFactory.decodeFile(cut.getFileStreamPath("temp.png").getPath()).getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void aPhotoThatDoesNotDecodeClosesAndACutThatCannotBeWrittenStays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File text = new File(app.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        CutActivity broken = Robolectric.buildActivity(CutActivity.class, new Intent(app, CutActivity.class)
                .putExtra("path", text.getPath()).putExtra("orientationImage", 0).putExtra("from", -2)).setup().get();
        // A file that does not decode as an image finishes the activity at setup and shows the
        // load error toast.
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.square_lib_load_error), ShadowToast.getTextOfLatestToast());

        // temp.png cannot be written where a folder of that name stands.
        assertTrue(app.getFileStreamPath("temp.png").mkdirs());
        File photo = new File(app.getCacheDir(), "photo.png");
        // Never erased, so the photo is fully transparent; it only has to decode.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        cut = startAndTrace(new Intent(app, CutActivity.class)
                .putExtra("path", photo.getPath()).putExtra("orientationImage", 0).putExtra("from", -2));
        click(R.id.btnSave);
        assertEquals(app.getString(R.string.save_image_lib_save_failed_message), ShadowToast.getTextOfLatestToast());
        // A failed save leaves the activity open.
        assertFalse(cut.isFinishing());
    }
}
