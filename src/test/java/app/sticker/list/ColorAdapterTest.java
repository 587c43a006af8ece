/*
 * Checks that ColorAdapter with the none option puts an extra item first and shifts every
 * GridState colour down by one position.
 */
package app.sticker.list;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.color.GridState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorAdapterTest {

    @Test
    public void noneOptionComesFirstAndEveryColourStillShows() {
        ColorAdapter adapter = new ColorAdapter(RuntimeEnvironment.getApplication());
        adapter.setShowNoneOption(true);
        // There are colors.length + 1 items in all, so the last colour sits at position
        // colors.length and the first at position 1.
        int last = GridState.colors.length;
        assertEquals(last + 1, adapter.getItemCount());
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public wrappers around
        // the create and bind hooks, so no layout is needed.
        ColorAdapter.ColorViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, last);
        assertEquals(GridState.colors[last - 1], holder.colorBitmap.getPixel(5, 5));
        adapter.bindViewHolder(holder, 1);
        assertEquals(GridState.colors[0], holder.colorBitmap.getPixel(5, 5));
    }
}
