/*
 * Checks that CollageIconAdapter marks the clicked row with the selected colour, passes its
 * position to the listener, resets the previous row, and shows no selection after refresh and
 * reload.
 */
package collage.editor.shape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class CollageIconAdapterTest {

    /**
     * Reads a bound row's background colour, which is expected to be a ColorDrawable.
     */
    private static int background(RecyclerView view, int position) {
        return ((ColorDrawable) view.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void selectionMovesWithAClick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        final int[] picked = {-1};
        // Gray and red are the unselected and selected colours; the two flags are passed as they
        // stand.
        CollageIconAdapter adapter = new CollageIconAdapter(
                new int[]{R.drawable.pattern_icon_g1, R.drawable.pattern_icon_g2, R.drawable.pattern_icon_g3},
                new CollageIconAdapter.OnIconSelectedListener() {
                    @Override public void onItemSelected(int itemData) { picked[0] = itemData; }
                }, Color.GRAY, Color.RED, false, true);
        view.setAdapter(adapter);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking row 2 reports 2 to the listener and turns that row red.
        view.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, picked[0]);
        assertEquals(Color.RED, background(view, 2));

        // Selecting row 0 moves the red there and returns row 2 to gray.
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.RED, background(view, 0));
        assertEquals(Color.GRAY, background(view, 2));

        // Once reset, a fresh binding shows no row selected.
        adapter.refresh();
        // After refresh, reload rebinds the rows, and the looper is idled before the backgrounds
        // are read.
        adapter.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GRAY, background(view, 0));
    }
}
