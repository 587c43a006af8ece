/*
 * Robolectric tests that build the pattern panel inside a plain FragmentActivity and drive it
 * through clicks and activity results, then check what reaches the PatternPickerListener.
 * showPicker lays out a horizontal category list above a hidden details container and wires a
 * picker to them. The picker's listener stores each callback argument in a field, and the tests
 * assert on those fields. click scrolls a row into place, runs the main looper so its holder is
 * bound, clicks it, and runs the looper again so any rebinding finishes before the item view is
 * returned. The tests cover the clearing row, the colour row, built-in and downloaded pattern
 * rows, and a picked photo that is decoded upright and scaled down.
 */
package app.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.color.GridState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternPickerTest {
    /**
     * The same pair is passed to both the constructor and setup as the unselected and selected
     * item colours; the first test expects a clicked swatch's background to become SELECTED.
     */
    private static final int NORMAL = Color.GRAY, SELECTED = Color.RED;

    private FragmentActivity activity;
    private PatternPicker picker;
    private RecyclerView categories, details;
    private LinearLayout container;
    /**
     * Boxed rather than int so a callback that never fired stays null, which can be told apart
     * from a real position or colour of 0; the clearing row, for example, must report -1.
     */
    private Integer loadedPosition, color;
    /**
     * loaded is the bitmap from onBitmapLoaded and ready is the one from onBitmapReady; each holds
     * only the latest call.
     */
    private Bitmap loaded, ready;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView and
        // layout behave as they would on a device.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Builds the panel as SquareArtActivity's initPatternLoader and onCreate do. */
    private void showPicker() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        categories = recycler(root);
        container = new LinearLayout(activity);
        // The details container starts GONE, so the first test's VISIBLE check proves that
        // choosing a category opened it.
        container.setVisibility(View.GONE);
        details = recycler(container);
        root.addView(container);
        activity.setContentView(root);
        picker = new PatternPicker(activity, new PatternPicker.PatternPickerListener() {
            @Override public void onImageRequested() {}
            @Override public void onBitmapReady(Bitmap bitmap) { ready = bitmap; }
            @Override public void onBitmapLoaded(int position, Bitmap bitmap) { loadedPosition = position; loaded = bitmap; }
            @Override public void onPositionChanged(int c) { color = c; }
        }, container, details, NORMAL, SELECTED);
        // categoryAdapter is read only after setup has run, and it is attached to the test's own
        // category list.
        picker.setup(activity, NORMAL, SELECTED);
        categories.setAdapter(picker.categoryAdapter);
        // Runs the queued layout and binding work so that view holders exist before any test looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView recycler(LinearLayout parent) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        parent.addView(view);
        return view;
    }

    private View click(RecyclerView view, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled in and the looper idled first.
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = view.findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up again after the click because a click can rebind the row; the
        // caller reads the current view's background from it.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes an 8x8 single-colour PNG, which serves here as a pack icon or a tile whose first
     * pixel the test can check.
     */
    private static void writePng(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void rowsClearOfferColoursAndDecodeBuiltInPatterns() {
        showPicker();
        // Row 0 is the clearing row: it reports position -1 with a null bitmap.
        click(categories, 0);
        assertEquals(Integer.valueOf(-1), loadedPosition);
        assertNull(loaded);

        // Row 1 is the colour row: its list is a PatternListAdapter, and clicking item 3 reports
        // GridState.colors[3].
        click(categories, 1);
        assertTrue(details.getAdapter() instanceof PatternListAdapter);
        assertEquals(View.VISIBLE, container.getVisibility());
        View swatch = click(details, 3);
        assertEquals(Integer.valueOf(GridState.colors[3]), color);
        assertEquals(SELECTED, ((ColorDrawable) swatch.getBackground()).getColor());

        // Row 2 is the first built-in group when nothing is downloaded; its second item is 0x9C1B1B.
        click(categories, 2);
        click(details, 1);
        // The position argument and the decoded first pixel are both checked, so this covers which
        // item of the group is decoded and how it is reported.
        assertEquals(Integer.valueOf(0), loadedPosition);
        assertEquals(0xFF9C1B1B, loaded.getPixel(0, 0));
    }

    @Test
    public void downloadedFolderIsARowWhoseItemsDecodeFromFile() throws IOException {
        // A pack with an icon but no image must not shift the rows after it.
        File empty = PatternDetailFragment.getPatternFolder(activity, "a_empty");
        // Both packs go into the folder that the picker scans; the a_ and b_ prefixes put the
        // empty pack ahead of the real one.
        File pack = PatternDetailFragment.getPatternFolder(activity, "b_pack");
        // Both folders must be created; with short-circuit evaluation, a failure on the first
        // skips the second, but the assertion still fails.
        assertTrue(empty.mkdirs() && pack.mkdirs());
        writePng(new File(empty, "pattern_icon.png"), Color.BLACK);
        // A text file alongside the icon gives this pack files but no pattern image.
        assertTrue(new File(empty, "readme.txt").createNewFile());
        writePng(new File(pack, "pattern_icon.png"), Color.BLACK);
        writePng(new File(pack, "tile.png"), Color.GREEN);

        showPicker();
        // There is exactly one more category row than there are detail adapters, so the empty pack
        // added neither.
        assertEquals(picker.adapters.size() + 1, picker.categoryAdapter.items.size());
        // After the clearing row and the colour row, the only pack that has an image lands at
        // index 2.
        int row = 2;
        assertTrue(picker.categoryAdapter.items.get(row).path.contains("b_pack"));
        click(categories, row);
        // The pack's first item decodes from tile.png, which was filled green.
        click(details, 0);
        assertEquals(Color.GREEN, loaded.getPixel(0, 0));
        // The last row still opens the last built-in group.
        click(categories, picker.categoryAdapter.items.size() - 1);
        // Clicking the last row must open the last adapter, which shows the rows and adapters stay
        // aligned past the downloaded pack.
        assertSame(picker.adapters.get(picker.adapters.size() - 1), details.getAdapter());
    }

    @Test
    public void pickedImageDecodesRotatedAndHalved() throws IOException {
        // 1000x500, red left half and blue right half, stored turned: EXIF asks for 90 degrees.
        Bitmap source = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        // Blue everywhere first, then the left 500 columns are painted red, so the two halves can
        // be told apart after turning.
        source.eraseColor(Color.BLUE);
        for (int x = 0; x < 500; x++) for (int y = 0; y < 500; y++) source.setPixel(x, y, Color.RED);
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Only the orientation tag is rewritten; the stored pixels stay 1000 wide and 500 tall.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        showPicker();
        // initImagePicker is called before the result arrives, just as a real pick would start it.
        picker.initImagePicker();
        picker.onActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // calculateMaxSize gives 800 here, decoded at half: the long side is 400, now upright.
        assertEquals(200, ready.getWidth());
        // The 1000x500 source ends up with its long side at 400 and its short side at 200; the
        // 90-degree turn swaps them, giving 200 wide and 400 tall.
        assertEquals(400, ready.getHeight());
        // The picker keeps the bitmap it delivered as lastBitmap.
        assertSame(ready, picker.lastBitmap);
        // Turned clockwise, the red left half is now on top.
        assertTrue(Color.red(ready.getPixel(100, 20)) > 200 && Color.blue(ready.getPixel(100, 20)) < 60);
        // The thresholds are loose because JPEG compression and downscaling blend colours near the
        // seam; the samples at y 20 and 380 sit well away from it.
        assertTrue(Color.blue(ready.getPixel(100, 380)) > 200 && Color.red(ready.getPixel(100, 380)) < 60);

        // A result with no data is no image; a next pick that does not decode leaves the shown one.
        picker.onActivityResult(Activity.RESULT_OK, null);
        // The file has a .jpg name, but its bytes are plain text, so decoding it fails.
        File text = new File(activity.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        picker.onActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // After a null intent and an undecodable file, the earlier bitmap stays current and has
        // not been recycled.
        assertSame(ready, picker.lastBitmap);
        assertFalse(ready.isRecycled());
    }
}
