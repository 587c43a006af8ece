/*
 * Each test opens SquareArtActivity through start() and works one tool with clicks and synthetic
 * multi-finger touches. Results are read three ways. box() gives where transformMatrix puts the
 * photo on screen. px() gives a pixel of a fresh draw of the edit view. sourceBitmap shows edits
 * that replace the photo itself. The time field advances with each touch, so every event is later
 * than the one before.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.blur.eraser.BlurEraserFragment;
import app.color.GridState;
import collage.editor.shape.ImageUtils;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import live.face.fliters.R;

/**
 * The square-art editor started as MainCollageActivity.openSquareArt starts it, on a 200x100 JPEG
 * whose top left quarter is red and the rest blue. On the 320x470 screen the photo is fitted to
 * 0..320 x 177..337, in a square crop 0..320 x 97..417.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtActivityTest {
    private SquareArtActivity a;
    /**
     * JUnit makes a new instance for each test, so the clock starts at 0 each time. It advances 20
     * ms per event.
     */
    private long time;

    private static File write(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at 100, which is why red() checks ranges rather than exact
            // colours.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private void start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The red quarter is 100x50, the photo's top left.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 50; y++) photo.setPixel(x, y, Color.RED);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class);
        i.putExtra("selectedImagePath", write("photo.jpg", photo).getPath());
        i.putExtra("isSession", false);
        // The same limit the launcher computes, so the editor scales the photo as it would in use.
        i.putExtra("MAX_SIZE", ImageUtils.calculateMaxSize(RuntimeEnvironment.getApplication(), 1, 1500f));
        i.putExtra("orientationImage", 0);
        a = Robolectric.buildActivity(SquareArtActivity.class, i).setup().get();
        // Lets the posted loading and layout finish before any test reads the view.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** One touch event with a finger at each x, y pair. */
    private void touch(View view, int action, float... xy) {
        // Like RotationDetectorTest.event, but each pointer is a finger with pressure 1 and the
        // event comes from a touchscreen.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int p = 0; p < n; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
            coords[p].pressure = 1;
        }
        time += 20;
        // All events share a down time of 0, while the event time grows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** The screen pixel of the edit view. */
    private int px(int x, int y) {
        // The bitmap is 320x470, the screen size, and the view is drawn fresh on each call, so the
        // pixel reflects the current state.
        Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        a.editCanvas.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static boolean red(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    /** Where the photo is on the screen. */
    private String box() {
        // The photo's own rectangle is mapped through transformMatrix and rounded to whole pixels
        // for a compact string.
        RectF r = new RectF(0, 0, a.editCanvas.imageWidth, a.editCanvas.imageHeight);
        a.editCanvas.transformMatrix.mapRect(r);
        return Math.round(r.left) + "," + Math.round(r.top) + "," + Math.round(r.right) + "," + Math.round(r.bottom);
    }

    @Test
    public void dragMovesAndPinchScalesThePhoto() throws Exception {
        start();
        View v = a.editCanvas;
        touch(v, MotionEvent.ACTION_DOWN, 10, 257);
        // The second finger starts 180 away. The spread at the first move, 240, serves as the
        // base, and only 240 to 300 scales. That gives 1.25 about (160, 257): 320x160 becomes
        // 400x200, so -40..360 by 157..357.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 257, 190, 257);
        touch(v, MotionEvent.ACTION_MOVE, 10, 257, 250, 257);
        touch(v, MotionEvent.ACTION_MOVE, 10, 257, 310, 257);
        touch(v, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 257, 310, 257);
        touch(v, MotionEvent.ACTION_UP, 10, 257);
        // 300 / 240 about the photo's centre.
        assertEquals("-40,157,360,357", box());

        touch(v, MotionEvent.ACTION_DOWN, 160, 257);
        // A one-finger drag of (30, 20) shifts the box from -40,157 to -10,177.
        touch(v, MotionEvent.ACTION_MOVE, 190, 277);
        touch(v, MotionEvent.ACTION_UP, 190, 277);
        assertEquals("-10,177,390,377", box());
    }

    /** Turns the line between two fingers by the given degrees, counter-clockwise on the screen. */
    private void turn(float... degrees) {
        View v = a.editCanvas;
        touch(v, MotionEvent.ACTION_DOWN, 110, 257);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 257, 210, 257);
        // x and y start at the second finger's down point, so the POINTER_UP below has a position
        // even without angles.
        float x = 210, y = 257;
        for (float d : degrees) {
            // Subtracting the sine from y makes positive degrees counter-clockwise, because screen
            // y grows downward.
            x = 110 + 100 * (float) Math.cos(Math.toRadians(d));
            y = 257 - 100 * (float) Math.sin(Math.toRadians(d));
            touch(v, MotionEvent.ACTION_MOVE, 110, 257, x, y);
        }
        touch(v, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 257, x, y);
        touch(v, MotionEvent.ACTION_UP, 110, 257);
    }

    @Test
    public void twoFingerTurnRotatesAndSnapsToMinus90AndMinus180() throws Exception {
        start();
        SquareArtActivity.SquareEditView v = a.editCanvas;
        // Free turn, then within 4 degrees of -90 and of -180: it lands on them exactly.
        turn(-45);
        assertEquals(-45, v.getRotation(v.transformMatrix), 0);
        // Turns add up: -45 plus -43 is -88, within 4 of -90, so it lands on -90. Then -90 plus
        // -88 is -178, which snaps to 180 of either sign.
        turn(-43);
        assertEquals(-90, v.getRotation(v.transformMatrix), 0);
        turn(-88);
        assertEquals(180, Math.abs(v.getRotation(v.transformMatrix)), 0);
    }

    @Test
    public void layoutToolsFillFitRotateAndFlip() throws Exception {
        start();
        // The layout panel is flipper child 0.
        click(R.id.button_square_layout);
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.square_view_flipper)).getDisplayedChild());
        click(R.id.nocrop_center);
        // Center fills the square: the 2:1 photo grows to 640x320, centred at -160..480 by
        // 97..417.
        assertEquals("-160,97,480,417", box());
        click(R.id.nocrop_fit);
        // Fit makes the photo 320x160, centred in 97..417, so it spans 177..337. Its red quarter
        // spans 0..160 by 177..257.
        assertEquals("0,177,320,337", box());
        assertTrue(red(px(80, 217)));
        // The red quarter goes round to the top right, back, then across and down.
        click(R.id.button_straighten_rotate_right);
        assertTrue(red(px(200, 150)));
        click(R.id.button_straighten_rotate_left);
        assertTrue(red(px(80, 217)));
        click(R.id.button_straighten_flip_horizontal);
        // Flipping horizontally mirrors x about 160, taking 80 to 240.
        assertTrue(red(px(240, 217)));
        click(R.id.button_straighten_flip_vertical);
        // Flipping vertically mirrors y about 257, taking 217 to 297, and the red leaves 217.
        assertTrue(red(px(240, 297)));
        assertFalse(red(px(240, 217)));
    }

    @Test
    public void cropCutsThePhotoToTheBoxAndCancelLeavesIt() throws Exception {
        start();
        click(R.id.button_square_layout);
        click(R.id.button_crop);
        CropFragment crop = (CropFragment) a.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        // The box's top left corner dragged to the photo's centre: the bottom right blue quarter.
        float[] p = {0, 0, 100, 50};
        // Photo points (0, 0) and (100, 50) are mapped to view coordinates: the box's corner and
        // the photo's centre.
        crop.cropView.displayMatrix.mapPoints(p);
        touch(crop.cropView, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(crop.cropView, MotionEvent.ACTION_MOVE, p[2], p[3]);
        touch(crop.cropView, MotionEvent.ACTION_UP, p[2], p[3]);
        click(R.id.crop_apply);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // The crop keeps the 100x50 bottom right quarter, all blue.
        assertEquals(100, a.sourceBitmap.getWidth());
        assertEquals(50, a.sourceBitmap.getHeight());
        assertFalse(red(a.sourceBitmap.getPixel(5, 5)));

        click(R.id.button_crop);
        click(R.id.crop_cancel);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // Cancel leaves the cropped 100-pixel photo as it was.
        assertEquals(100, a.sourceBitmap.getWidth());
    }

    private void pick(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for items not laid out, so the list scrolls and
        // idles first.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void backgroundNoneColourPatternBlurredPhotoAndBlurSlider() throws Exception {
        start();
        // Above the photo, inside the square: the blurred photo at first.
        assertTrue(red(px(40, 110)));
        click(R.id.button_square_background);
        RecyclerView categories = (RecyclerView) a.findViewById(R.id.recyclerView_pattern);
        RecyclerView details = (RecyclerView) a.findViewById(R.id.recyclerView_color);
        pick(categories, 0);
        // Category 0 leaves plain white. In category 1, item 3 is GridState.colors[3].
        assertEquals(Color.WHITE, px(40, 110));
        pick(categories, 1);
        pick(details, 3);
        assertEquals(GridState.colors[3], px(40, 110));
        pick(categories, 2);
        pick(details, 1);
        assertEquals(0xFF9C1B1B, px(40, 110));

        // A photo picked for the background, green on the left and white on the right.
        Bitmap back = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.WHITE);
        for (int x = 0; x < 50; x++) for (int y = 0; y < 100; y++) back.setPixel(x, y, Color.GREEN);
        click(R.id.button_collage_pattern_image);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(244, request.requestCode);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write("back.jpg", back))));
        idle();
        // A picked background photo switches to flipper child 2.
        assertEquals(2, ((ViewFlipper) a.findViewById(R.id.square_view_flipper)).getDisplayedChild());
        int green = px(40, 110);
        assertTrue(Color.green(green) > 200 && Color.red(green) < 30);
        // Near the edge the white is blurred in, until the slider is taken down to 0.
        assertTrue(Color.red(px(150, 110)) > 40);
        SeekBar bar = (SeekBar) a.findViewById(R.id.nocrop_blur_seek_bar);
        // A touch at the bar's left end sets the progress to 0, which removes the mixing.
        touch(bar, MotionEvent.ACTION_DOWN, 2, 5);
        touch(bar, MotionEvent.ACTION_UP, 2, 5);
        assertEquals(0, bar.getProgress());
        assertTrue(Color.red(px(150, 110)) < 10);
    }

    @Test
    public void blurBrushBlursWhereItIsDrawnAndTheBrightnessStaysSingle() throws Exception {
        start();
        click(R.id.button_square_adj);
        ((SeekBar) a.findViewById(R.id.effect_brightness)).setProgress(120);
        click(R.id.button_apply_filter);
        click(R.id.button_square_blur);
        BlurEraserFragment blur = (BlurEraserFragment) a.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        // Along row 40 of the screen-wide photo, across the red quarter's edge at x 160.
        float[] p = {100, 40, 220, 40};
        blur.eraserView.canvasMatrix.mapPoints(p);
        touch(blur.eraserView, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // A move at the down point first, then the stroke to the far end.
        touch(blur.eraserView, MotionEvent.ACTION_MOVE, p[0], p[1]);
        touch(blur.eraserView, MotionEvent.ACTION_MOVE, p[2], p[3]);
        touch(blur.eraserView, MotionEvent.ACTION_UP, p[2], p[3]);
        blur.saveButton.performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        // The blur's result becomes sourceBitmap. Pixel (60, 40) lies left of the stroke and stays
        // red.
        assertTrue(red(a.sourceBitmap.getPixel(60, 40)));
        assertTrue(Color.blue(a.sourceBitmap.getPixel(156, 40)) > 40);
        // The brightness is laid over the new photo once, not over a copy that has it already.
        assertEquals(0xFF3333FF, px(240, 297));
    }

    @Test
    public void adjustAndFramesApplyAndCancel() throws Exception {
        start();
        click(R.id.button_square_adj);
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.square_view_flipper);
        // The adjust panel is flipper child 3.
        assertEquals(3, flipper.getDisplayedChild());
        ((SeekBar) a.findViewById(R.id.effect_brightness)).setProgress(120);
        click(R.id.button_apply_filter);
        assertEquals(0xFF3333FF, px(240, 297));

        click(R.id.button_square_frame);
        Button black = (Button) ((ViewGroup) a.findViewById(R.id.effect_frame_list)).getChildAt(2);
        black.performClick();
        idle();
        // The name fits inside its item, and the picked item stands apart.
        assertTrue(black.getHeight() - black.getTotalPaddingTop() - black.getTotalPaddingBottom() >= black.getLineHeight());
        assertTrue(black.isSelected());
        // y 179 lies just inside the photo's top edge at 177, where the frame is drawn.
        assertEquals(Color.BLACK, px(240, 179));
        click(R.id.button_lib_cancel);
        // Cancel brings back the brightened pixel and switches to flipper child 6.
        assertEquals(0xFF3333FF, px(240, 179));
        assertEquals(6, flipper.getDisplayedChild());
    }

    @Test
    public void cascadeLaysCopiesOfTheBackgroundAsManyAsTheBarSays() throws Exception {
        start();
        click(R.id.button_square_cascade);
        assertEquals(4, ((ViewFlipper) a.findViewById(R.id.square_view_flipper)).getDisplayedChild());
        assertEquals(2, a.editCanvas.effectMode); // CASCADE_MODE
        ((SeekBar) a.findViewById(R.id.seekbar_square_cascade_number)).setProgress(1);
        // Progress 1 gives a count of 2.
        assertEquals(2, a.editCanvas.cascadeCount);
    }

    @Test
    public void screenModeSwitchesBetweenOriginalRatioAndSquare() throws Exception {
        start();
        click(R.id.button_square_layout);
        click(R.id.button_square_screen_mode);
        Button mode = (Button) a.findViewById(R.id.button_square_screen_mode);
        // The first click switches to the photo's own 2:1 ratio, 320x160, and the button then
        // offers the square. The second click goes back to 320x320.
        assertEquals("320x160", a.editCanvas.cropWidth + "x" + a.editCanvas.cropHeight);
        assertEquals(a.getString(R.string.instagram), mode.getText());
        click(R.id.button_square_screen_mode);
        assertEquals("320x320", a.editCanvas.cropWidth + "x" + a.editCanvas.cropHeight);
        assertEquals(a.getString(R.string.hdr_fx_original), mode.getText());
    }
}
