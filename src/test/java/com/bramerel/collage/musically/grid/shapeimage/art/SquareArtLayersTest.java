/*
 * Robolectric tests that drive SquareArtActivity through its layers: text and sticker layers over
 * a photo, the sticker edit panel, eraser undo and redo, frame picking, the cut flow through
 * CutActivity, saving and the exit dialog. Each test builds a fresh editor with open(), from a
 * blue 200x100 JPEG in the cache dir, or openOnFrames(), from a red 30x20 PNG written as temp.png
 * in the app's files with fromFrame -3. Input goes through helpers that idle the main looper after
 * each step, so posted UI work has run before the asserts. Tests that save make paused AsyncTasks
 * run inline so the save completes inside the click.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.sticker.StickerView;
import app.sticker.eraser.EraserView;
import collage.editor.shape.ImageUtils;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.common.StorageUtils;
import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.decorate.TextDecorView;
import live.face.fliters.R;

/**
 * Native graphics mode gives bitmaps real pixels, which the pixel, alpha and hue checks below read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtLayersTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the paused main looper; every input helper calls it so handlers
     * and posted runnables finish before any assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills a w x h ARGB bitmap with one colour, compresses it at quality 90 and closes the
     * stream, so callers hand over a stream they no longer need.
     */
    static void write(int w, int h, int color, Bitmap.CompressFormat format, OutputStream out) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(format, 90, out);
        out.close();
    }

    SquareArtActivity start(Intent i) {
        // Pins the component to SquareArtActivity and adds MAX_SIZE from
        // ImageUtils.calculateMaxSize(app, 1, 1500f), so callers supply only the source extras.
        i.setClass(app, SquareArtActivity.class).putExtra("MAX_SIZE", ImageUtils.calculateMaxSize(app, 1, 1500f));
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows flushes work posted during those steps.
        SquareArtActivity a = Robolectric.buildActivity(SquareArtActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** A blue 200x100 JPEG as the gallery hands it on. */
    File photo() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        write(200, 100, Color.BLUE, Bitmap.CompressFormat.JPEG, new FileOutputStream(photo));
        return photo;
    }

    /** The editor on the photo, started with the extras MainCollageActivity.openSquareArt gives. */
    SquareArtActivity open() throws Exception {
        return start(new Intent().putExtra("selectedImagePath", photo().getPath())
                .putExtra("isSession", false).putExtra("orientationImage", 0));
    }

    /** The editor on the picture-in-picture frames, as CutActivity starts it after a cut (from -3). */
    SquareArtActivity openOnFrames() throws Exception {
        // selectedImagePath is empty here, so the picture the editor shows comes from the temp.png
        // written into the app's files just before.
        write(30, 20, Color.RED, Bitmap.CompressFormat.PNG, app.openFileOutput("temp.png", 0));
        return start(new Intent().putExtra("selectedImagePath", "").putExtra("fromFrame", -3).putExtra("OpenTab", 2));
    }

    static void touch(View v, float x, float y, int... actions) {
        for (int action : actions) {
            // Each action is a separate event at the same point with downTime and eventTime 0; the
            // looper idles once after the whole sequence, not between events.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    /** A finger put on a seek bar's middle and lifted there. */
    static void slide(View bar) {
        touch(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    static float[] centre(StickerView s) {
        float[] c = s.getCorners();
        // Midpoint of the first and third x,y pairs of the corner array, e.g. (0,0) and (100,50)
        // give (50,25).
        return new float[]{(c[0] + c[4]) / 2, (c[1] + c[5]) / 2};
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void clickItem(RecyclerView list, int position, int viewId) {
        // The holder must already be bound at that position; findViewHolderForAdapterPosition
        // returns null otherwise and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    static StickerView pickSticker(SquareArtActivity a) {
        clickItem(a.stickerModeHelper.stickerFragment.stickerGrid, 0, R.id.imv_item_sticker_frame);
        // The newest sticker is the last child of stickerContainer, so this returns the one just
        // added.
        return (StickerView) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void textIsPlacedAsALayerAndBackClosesTheTextEditorFirst() throws Exception {
        SquareArtActivity a = open();
        click(a, R.id.button_mirror_text);
        ((EditText) a.findViewById(R.id.text_editor_field)).setText("Hi");
        click(a, R.id.text_editor_done);
        // Done turns the typed text into a TextDecorView at child 0 of the sticker container.
        assertEquals("Hi", ((TextDecorView) a.stickerContainer.getChildAt(0)).getTextData().message);

        click(a, R.id.button_mirror_text);
        // Back with the text editor reopened closes only that editor: the one layer stays, the
        // sticker list stays visible and no exit dialog appears.
        a.onBackPressed();
        idle();
        assertNull(a.findViewById(R.id.text_editor_field));
        assertEquals(1, a.stickerContainer.getChildCount());
        assertTrue(a.stickerModeHelper.stickerFragment.isVisible());
        assertNull(ShadowDialog.getLatestDialog());

        // With the text in place, Back closes the sticker list and then asks before leaving.
        a.onBackPressed();
        idle();
        a.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedStickerOpensItsPanelWhoseOptionsChangeIt() throws Exception {
        SquareArtActivity a = open();
        StickerView s = pickSticker(a);
        // Picking hides the sticker list; the edit panel stays gone until the sticker itself is
        // tapped.
        assertTrue(a.stickerModeHelper.stickerFragment.isHidden());
        View panel = a.findViewById(R.id.fl_sticker_edit);
        assertEquals(View.GONE, panel.getVisibility());
        float[] c = centre(s);
        // The tap goes to the decor view at the sticker's centre, so it reaches the sticker
        // through normal hit testing.
        touch(a.getWindow().getDecorView(), c[0], c[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(a, R.id.btn_sticker_transparent);
        // Progress is set from code rather than by touch; the sticker's alpha follows the value
        // 100 exactly.
        a.opacitySeekBar.setProgress(100);
        assertEquals(100, s.getBitmapAlpha());
        // Back here leaves the opacity tool and returns to the option row instead of leaving the
        // editor.
        a.onBackPressed();
        assertTrue(a.findViewById(R.id.ll_sticker_edit_option).isShown());

        click(a, R.id.btn_sticker_blur);
        a.stickerBlurSeekBar.setProgress(40);
        // Progress 40 gives blur 10, so the blur is a quarter of the bar's value.
        assertEquals(10, s.getBlurSticker());
        click(a, R.id.btn_blur_sticker_done);

        click(a, R.id.btn_sticker_motion_blur);
        slide(a.motionDistanceSeekBar);
        slide(a.motionAngleSeekBar);
        assertTrue(s.getMotionBlurAngle() > 0);
        // Distance is stored as a tenth of the bar's progress, e.g. progress 50 gives distance 5.
        assertEquals(a.motionDistanceSeekBar.getProgress(), s.getMotionBlurDistance() * 10, 0.01f);
        click(a, R.id.btn_motion_blur_sticker_done);

        click(a, R.id.btn_sticker_focal_zoom);
        slide(a.focalHorizontalSeekBar);
        assertTrue(s.getFocalZoomHorizontal() > 0);
        // Focal zoom takes the bar's progress unchanged.
        assertEquals(a.focalHorizontalSeekBar.getProgress(), s.getFocalZoomHorizontal());
        click(a, R.id.btn_focal_zoom_sticker_done);

        click(a, R.id.btn_frame_hair_color);
        clickItem((RecyclerView) a.findViewById(R.id.rcv_frame_hair_color), 4, R.id.colorPlace);
        // The sticker records the clicked adapter position, 4, as its colour index.
        assertEquals(4, s.getColorStickerIndex());
        // The blend gives the amber sticker the hue of the picked colour (GridState.colors[3], a red).
        int tinted = s.colorBitmap.getPixel(s.colorBitmap.getWidth() / 2, s.colorBitmap.getHeight() / 2);
        float[] hsv = new float[3];
        Color.colorToHSV(tinted, hsv);
        // A hue within 15 degrees of 0/360 counts as red.
        assertTrue(hsv[0] < 15 || hsv[0] > 345);
    }

    /** The eraser's result alpha at the middle of the sticker. */
    static int alphaInTheMiddle(EraserView e) {
        // Draws onto a throwaway 400x600 canvas before reading, so the alpha reflects what the
        // view's draw pass produced.
        e.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        Bitmap b = e.getSourceBitmap();
        return Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void theEraserUndoButtonBringsAStrokeBackAndItsRedoButtonErasesItAgain() throws Exception {
        SquareArtActivity a = open();
        StickerView s = pickSticker(a);
        float[] c = centre(s);
        View root = a.getWindow().getDecorView();
        // Selects the sticker first so its edit options, including the eraser button, are showing.
        touch(root, c[0], c[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        click(a, R.id.btn_sticker_eraser);
        EraserView e = a.eraserView;
        View undo = a.findViewById(R.id.btn_eraser_undo), redo = a.findViewById(R.id.btn_eraser_redo);
        // A fresh eraser has nothing to undo or redo.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        // One stroke from 20 px left of centre to 20 px right, split over two touch calls so the
        // looper idles mid-stroke; it crosses the centre pixel that is checked, and alpha below 64
        // of 255 counts as erased.
        touch(root, c[0] - 20, c[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        touch(root, c[0] + 20, c[1], MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertTrue(undo.isEnabled());
        assertTrue(alphaInTheMiddle(e) < 64);

        click(a, R.id.btn_eraser_undo);
        // Undo restores full opacity 255 and moves the single step over to redo.
        assertEquals(255, alphaInTheMiddle(e));
        assertTrue(redo.isEnabled());
        assertFalse(undo.isEnabled());
        click(a, R.id.btn_eraser_redo);
        assertTrue(alphaInTheMiddle(e) < 64);

        click(a, R.id.btn_eraser_sticker_done);
        // Done writes the erased pixels into the saved sticker bitmap while the sticker's own
        // alpha stays 255, so the erasing does not come from opacity.
        assertEquals(255, s.getBitmapAlpha());
        Bitmap erased = s.getSavedStickerBitmap();
        assertTrue(Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)) < 64);
    }

    static float[] values(Matrix m) {
        // Copies the 3x3 matrix into nine floats so two matrices can be compared element by
        // element with a tolerance.
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void stickersNotYetTouchedMoveWithThePhotoInsteadOfJumpingOntoIt() throws Exception {
        // The cut's sticker is added before the editor is laid out, the picked one after.
        SquareArtActivity a = openOnFrames();
        // Opens the sticker tab and picks one, so the container holds two stickers to check.
        click(a, R.id.button_mirror_sticker);
        pickSticker(a);
        Matrix[] moved = new Matrix[2];
        for (int i = 0; i < 2; i++) {
            // The expected result is each sticker's current matrix shifted by the drag below, (20,
            // 10); it is a copy, so later changes to the live matrix leave it alone.
            moved[i] = new Matrix(((StickerView) a.stickerContainer.getChildAt(i)).transform.matrix);
            moved[i].postTranslate(20, 10);
        }
        View root = a.getWindow().getDecorView();
        float y = a.editCanvas.getCenterPoint().y;
        // A drag from (10, y) to (30, y+10) at the canvas centre height moves the photo 20 right
        // and 10 down; stickers not yet touched must follow by the same offset.
        touch(root, 10, y, MotionEvent.ACTION_DOWN);
        touch(root, 30, y + 10, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(values(moved[i]), values(((StickerView) a.stickerContainer.getChildAt(i)).transform.matrix), 0.01f);
        }
    }

    @Test
    public void theFramesListOpensAFolderAndAFramePutsItUnderThePhoto() throws Exception {
        SquareArtActivity a = openOnFrames();
        // In frames mode the picture-in-picture button is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_pip).getVisibility());
        click(a, R.id.button_square_layout);
        click(a, R.id.button_pip);
        // Child 5 of the flipper is the frames list.
        assertEquals(5, a.viewFlipper.getDisplayedChild());
        RecyclerView frames = (RecyclerView) a.findViewById(R.id.recyclerView_pattern_cut);
        assertEquals(2, frames.getAdapter().getItemCount());
        // The top level lists 2 entries; item 1 opens a folder showing 1 frame plus a back
        // control.
        clickItem(frames, 1, R.id.imv_item_sticker_frame);
        View back = a.findViewById(R.id.back_frame);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(1, frames.getAdapter().getItemCount());
        Bitmap before = a.sourceBitmap;
        clickItem(frames, 0, R.id.imv_item_sticker_frame);
        assertNotSame(before, a.sourceBitmap);
        // The picked frame becomes a new sourceBitmap, the very object the canvas holds as
        // overlayBitmap.
        assertSame(a.sourceBitmap, a.editCanvas.overlayBitmap);
        // Back leaves the folder and restores the 2-entry top level.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(2, frames.getAdapter().getItemCount());
    }

    @Test
    public void theCutPicksAPhotoOpensCutActivityAndItsResultBecomesASticker() throws Exception {
        SquareArtActivity a = openOnFrames();
        File photo = photo();
        ShadowActivity shadow = shadowOf(a);
        click(a, R.id.button_pip_cut);
        // Without the storage permission, the cut button first requests it with code 2407.
        assertEquals(2407, shadow.getLastRequestedPermission().requestCode);
        shadow.getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is fed in by hand after granting; the editor then opens a chooser with the
        // same code 2407.
        a.onRequestPermissionsResult(2407, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(2407, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // Returning the photo's file URI makes the editor start CutActivity for result 2507 with
        // the file's path and from = -2.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(2507, cut.requestCode);
        assertEquals(photo.getPath(), cut.intent.getStringExtra("path"));
        assertEquals(-2, cut.intent.getIntExtra("from", 0));

        // What CutActivity leaves for the editor.
        write(24, 36, Color.GREEN, Bitmap.CompressFormat.PNG, app.openFileOutput("temp.png", 0));
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
        // An empty OK result is enough: the new sticker is built from temp.png, so its base is 36
        // high like the PNG, and it lands at child 1 after the sticker the frames start already
        // added.
        assertEquals(36, ((StickerView) a.stickerContainer.getChildAt(1)).baseBitmap.getHeight());
    }

    /** The save screen the editor opened, with the JPEG it was given. */
    static File saveScreenImage(Activity a) {
        // Reads the next started activity, so each call consumes one start from the shadow's
        // queue.
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File saved = new File(save.getStringExtra("imagePath"));
        // The output directory string ends with a slash, so the parent plus "/" must match it
        // exactly.
        assertEquals(StorageUtils.getOutputDirectory(a), saved.getParent() + "/");
        return saved;
    }

    @Test
    public void saveWritesTheJpegIntoTheAppsFolderAndOpensTheSaveScreen() throws Exception {
        // Runs AsyncTask bodies inline on the calling thread so the save completes within the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SquareArtActivity a = open();
        // While a file stands where the photo folder goes, the save says so and opens nothing.
        File folder = new File(StorageUtils.getOutputDirectory(a));
        folder.getParentFile().mkdirs();
        // A plain file at the folder's path stops the folder from being made, so the save fails
        // with a toast and starts nothing.
        assertTrue(folder.createNewFile());
        click(a, R.id.button_save_square_image);
        assertEquals(app.getString(R.string.save_image_lib_save_failed_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(folder.delete());

        click(a, R.id.button_save_square_image);
        Bitmap saved = BitmapFactory.decodeFile(saveScreenImage(a).getPath());
        // The saved image is square although the photo is 200x100, and its centre is still the
        // photo's blue.
        assertEquals(saved.getWidth(), saved.getHeight());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 60);
    }

    @Test
    public void withoutInstagramTheShareSaysSoAndOpensTheSaveScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // checkActivities makes starting an intent that no installed activity resolves throw, so
        // the Instagram share cannot find its target here.
        shadowOf(app).checkActivities(true);
        SquareArtActivity a = open();
        click(a, R.id.button_save_square_instagram);
        assertEquals(app.getString(R.string.no_instagram_app), ShadowToast.getTextOfLatestToast());
        // The share still saves and opens the save screen with a file that exists.
        assertTrue(saveScreenImage(a).exists());
    }

    /**
     * Presses one button of the latest dialog and idles so its handler has run.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void theExitDialogStaysLeavesOrSavesAndLeaves() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SquareArtActivity a = open();
        a.onBackPressed();
        idle();
        // The first Back only hides the sticker list; the second opens the exit dialog.
        assertTrue(a.stickerModeHelper.stickerFragment.isHidden());
        a.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the editor open.
        assertFalse(a.isFinishing());
        click(a, R.id.button_cancel_square_image);
        // The cancel button opens the same dialog; neutral finishes the editor.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());

        SquareArtActivity b = open();
        click(b, R.id.button_cancel_square_image);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        // Positive saves and then finishes, toasting the saved message with the directory name
        // filled in.
        assertEquals(String.format(app.getString(R.string.save_image_lib_image_saved_message), app.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
        // Exactly one file in the folder shows that the neutral exit of the first editor wrote
        // nothing.
        assertEquals(1, new File(StorageUtils.getOutputDirectory(b)).list().length);
    }
}
