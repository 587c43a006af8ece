package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One template: its cells, each a polygon of corner points, and the image slots placed into them.
 * A fixed template lays one image into each cell in order.
 */
public class CollageRegion {
    /**
     * The list is kept as given, not copied.
     */
    public ArrayList<PointF[]> cells;
    public ArrayList<ImageSlot> slots = new ArrayList<>();
    /**
     * A template is fixed unless this is set to false.
     */
    public boolean fixed = true;

    public CollageRegion(ArrayList<PointF[]> cells) {
        this.cells = cells;
    }
}
