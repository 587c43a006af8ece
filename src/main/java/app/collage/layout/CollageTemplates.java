/*
 * Builds ten collage layouts for a canvas of w by h and stores them, in order, in the inherited
 * regions list. Each layout is a CollageRegion made from ten cells, and each cell is a four-corner
 * PointF array whose coordinates are fractions of the canvas multiplied by w or h. Checked cell by
 * cell, every layout tiles the whole rectangle with ten axis-aligned rectangles that neither
 * overlap nor leave gaps. One points list is filled, handed to a CollageRegion, then replaced by a
 * new list before the next layout starts. In this constructor only the second layout also receives
 * image slots and has fixed set to false.
 */
package app.collage.layout;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * All work happens in the constructor. The coordinates are computed once from the size passed in
 * and nothing in this class rescales them, so a canvas of another size calls for a new instance.
 */
public class CollageTemplates extends CollageBase {
    // Ten-cell layouts; each cell is four corner points scaled to the given width and height.
    public CollageTemplates(int w, int h) {
        // A new list is assigned rather than appended to, so each instance holds exactly these ten
        // layouts, at indexes 0 through 9 in the order they are added below.
        regions = new ArrayList<>();
        // Cells collect here until a layout is complete. Their order in this list is the order in
        // which the CollageRegion receives them.
        ArrayList<PointF[]> points = new ArrayList<>();

        // Layout 0 has four bands, each a quarter of the height. The top and bottom bands are
        // split into halves, and the two middle bands into a quarter, a half and a quarter.
        // Corners run top-left, top-right, bottom-right, bottom-left, which is clockwise with y
        // growing downward. With w = 1000 and h = 800 this first cell spans x 0 to 500 and y 0 to
        // 200.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.5f * w, 0 * h),
                new PointF(0.5f * w, .25f * h),
                new PointF(0 * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(0.5f * w, 0.25f * h)
        });
        // The middle bands use a 1:2:1 width split. At w = 1000 their cells are 250, 500 and 250
        // wide, each 200 high at h = 800.
        points.add(new PointF[]{
                new PointF(0 * w, 0.25f * h),
                new PointF(0.25f * w, 0.25f * h),
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.25f * h),
                new PointF(0.75f * w, 0.25f * h),
                new PointF(0.75f * w, 0.5f * h),
                new PointF(0.25f * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0.75f * w, 0.25f * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(0.75f * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.5f * h),
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0.25f * w, 0.75f * h),
                new PointF(0 * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0.75f * w, 0.5f * h),
                new PointF(0.75f * w, 0.75f * h),
                new PointF(0.25f * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(0.75f * w, 0.5f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(0.75f * w, 0.75f * h)
        });
        // The bottom band repeats the halves of the top band, so the layout is symmetric from top
        // to bottom.
        points.add(new PointF[]{
                new PointF(0 * w, 0.75f * h),
                new PointF(0.5f * w, 0.75f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0 * w, 1f * h)
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0.75f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(0.5f * w, 1f * h)
        });

        // The finished cell list becomes layout 0. Nothing is added to its slots here and its
        // fixed flag is left unset, unlike layout 1.
        regions.add(new CollageRegion(points));
        // A fresh list is started instead of clearing this one, so the list just passed to layout
        // 0 stays as it was, whatever CollageRegion does with it.
        points = new ArrayList<>();

        // Layout 1: the left half holds two stacked cells, each half the width and half the
        // height. The right half is two quarter-width columns of four quarter-height cells each.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.5f * w, 0 * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0 * w, .5f * h),
                new PointF(0.5f * w, .5f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0 * w, 1f * h)
        });
        // Cells 2 to 5 form the column from x = 0.5 to 0.75, from top to bottom. Cells 6 to 9 form
        // the column from 0.75 to 1. At w = 1000 and h = 800, cell 2 spans x 500 to 750 and y 0 to
        // 200.
        points.add(new PointF[]{
                new PointF(0.5f * w, 0 * h),
                new PointF(.75f * w, 0 * h),
                new PointF(.75f * w, 0.25f * h),
                new PointF(0.5f * w, 0.25f * h)
        });
        // This cell and several later ones list their corners from the top-right (top-right,
        // bottom-right, bottom-left, top-left). The turn is still clockwise; only the starting
        // corner differs from cell 0.
        points.add(new PointF[]{
                new PointF(.75f * w, 0.25f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0.5f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, .75f * h),
                new PointF(0.5f * w, .75f * h),
                new PointF(0.5f * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, .75f * h),
                new PointF(.75f * w, 1f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0.5f * w, .75f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(.75f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.5f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, .75f * h),
                new PointF(.75f * w, .75f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, .75f * h),
                new PointF(1f * w, .75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.75f * w, 1f * h)
        });

        // Layout 1 is held in a local variable so that its slots and fixed flag can be set before
        // it is added.
        CollageRegion template = new CollageRegion(points);
        // Ten ImageSlots are added. Their first arguments run 0 through 9, the same range as the
        // cell positions in points, and the second argument is 0 every time.
        template.slots.add(new ImageSlot(0, 0));
        template.slots.add(new ImageSlot(1, 0));
        template.slots.add(new ImageSlot(2, 0));
        template.slots.add(new ImageSlot(3, 0));
        template.slots.add(new ImageSlot(4, 0));
        template.slots.add(new ImageSlot(5, 0));
        template.slots.add(new ImageSlot(6, 0));
        template.slots.add(new ImageSlot(7, 0));
        template.slots.add(new ImageSlot(8, 0));
        template.slots.add(new ImageSlot(9, 0));
        // Only layout 1 has fixed set in this constructor. Every other layout keeps whatever value
        // CollageRegion leaves it with.
        template.fixed = false;

        regions.add(template);
        points = new ArrayList<>();

        // Layout 2 has half-width cells across the top and bottom quarters. The middle half of the
        // height has a tall quarter-width cell at each side, with a two-by-two block of quarter
        // cells between them. This array and many later ones end with a trailing comma, which Java
        // allows in array initializers and which adds no element, so each array still has four
        // points.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.5f * w, 0 * h),
                new PointF(0.5f * w, .25f * h),
                new PointF(0 * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(.5f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, .25f * h),
                new PointF(.5f * w, 0.25f * h),
        });
        // The tall left cell spans x 0 to 0.25 and y 0.25 to 0.75, so at w = 1000 and h = 800 it
        // is 250 by 400.
        points.add(new PointF[]{
                new PointF(0 * w, .25f * h),
                new PointF(0.25f * w, .25f * h),
                new PointF(0.25f * w, 0.75f * h),
                new PointF(0 * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.25f * h),
                new PointF(0.5f * w, 0.25f * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0.25f * w, 0.5f * h),
        });
        // Its corners start at the top-right. This cell sits directly below the previous one in
        // the same quarter-wide column.
        points.add(new PointF[]{
                new PointF(0.5f * w, .5f * h),
                new PointF(0.5f * w, .75f * h),
                new PointF(0.25f * w, 0.75f * h),
                new PointF(0.25f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, .25f * h),
                new PointF(0.75f * w, .25f * h),
                new PointF(0.75f * w, 0.5f * h),
                new PointF(0.5f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, .5f * h),
                new PointF(0.75f * w, .5f * h),
                new PointF(0.75f * w, 0.75f * h),
                new PointF(0.5f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.75f * w, .25f * h),
                new PointF(1f * w, .25f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(0.75f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, .75f * h),
                new PointF(0.5f * w, .75f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(.5f * w, .75f * h),
                new PointF(1f * w, .75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.5f * w, 1f * h),
        });


        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 3 has a quarter-width cell and a three-quarter-width cell on top. Below them, two
        // rows are split at one quarter and at two thirds of the width, and the bottom row is
        // split at two thirds.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.25f * w, 0 * h),
                new PointF(0.25f * w, .25f * h),
                new PointF(0 * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, .25f * h),
                new PointF(.25f * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, .25f * h),
                new PointF(0.25f * w, .25f * h),
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h),
        });
        // 0.6666667f is the float nearest to two thirds, so at w = 900 this edge lands at about
        // 600. Neighbouring cells use the identical literal, so their shared edge gets exactly the
        // same coordinate and no seam or overlap appears.
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.25f * h),
                new PointF(0.6666667f * w, 0.25f * h),
                new PointF(0.6666667f * w, 0.5f * h),
                new PointF(0.25f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.25f * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(0.6666667f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.5f * h),
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0.25f * w, 0.75f * h),
                new PointF(0 * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0.6666667f * w, 0.5f * h),
                new PointF(0.6666667f * w, 0.75f * h),
                new PointF(0.25f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.5f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(0.6666667f * w, 0.75f * h),
        });
        // The bottom row holds a two-thirds-wide cell and a one-third-wide cell. At w = 900 they
        // are about 600 and 300 wide.
        points.add(new PointF[]{
                new PointF(0 * w, 0.75f * h),
                new PointF(0.6666667f * w, 0.75f * h),
                new PointF(0.6666667f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.75f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(0.6666667f * w, 1f * h),
        });

        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 4 has the same top row as layout 3. Below it come a left column of two quarter
        // cells, two tall half-height cells at x 0.25 to 0.5 and 0.5 to 0.75, a right column of
        // two quarter cells, and a bottom row split at three quarters.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.25f * w, 0 * h),
                new PointF(0.25f * w, .25f * h),
                new PointF(0 * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, .25f * h),
                new PointF(.25f * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, .25f * h),
                new PointF(0.25f * w, .25f * h),
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h),
        });
        // The second left-column cell is listed from its top-right corner. It sits directly below
        // the previous cell, at y 0.5 to 0.75.
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.5f * h),
                new PointF(0.25f * w, 0.75f * h),
                new PointF(0 * w, 0.75f * h),
                new PointF(0 * w, 0.5f * h),
        });
        // The tall cell is 0.25 wide and 0.5 high, so at w = 1000 and h = 800 it is 250 by 400.
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.25f * h),
                new PointF(0.5f * w, 0.25f * h),
                new PointF(0.5f * w, 0.75f * h),
                new PointF(0.25f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0.25f * h),
                new PointF(0.75f * w, 0.25f * h),
                new PointF(0.75f * w, 0.75f * h),
                new PointF(0.5f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.75f * w, 0.25f * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(0.75f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(0.75f * w, 0.75f * h),
                new PointF(0.75f * w, 0.5f * h),
        });
        // The wide bottom cell spans three quarters of the width, which is 750 pixels at w = 1000.
        points.add(new PointF[]{
                new PointF(0 * w, 0.75f * h),
                new PointF(0.75f * w, 0.75f * h),
                new PointF(0.75f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(0.75f * w, 0.75f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(0.75f * w, 1f * h),
        });

        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 5 places eight cells around the centre. The top and bottom rows are split 1:2:1,
        // and the side cells are a quarter wide and half high. The central half-by-half square is
        // cut into two stacked cells.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(.25f * w, 0 * h),
                new PointF(.25f * w, .25f * h),
                new PointF(0 * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0 * h),
                new PointF(.75f * w, 0 * h),
                new PointF(.75f * w, .25f * h),
                new PointF(.25f * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, .25f * h),
                new PointF(.75f * w, 0.25f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.25f * h),
                new PointF(.25f * w, 0.25f * h),
                new PointF(.25f * w, .75f * h),
                new PointF(0 * w, 0.75f * h),
        });
        // This upper centre cell spans x 0.25 to 0.75 and y 0.25 to 0.5. The cell two entries
        // later fills the lower half of the same square.
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.25f * h),
                new PointF(.75f * w, 0.25f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(.25f * w, 0.5f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.25f * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, .75f * h),
                new PointF(.75f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.5f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, 0.75f * h),
                new PointF(.25f * w, 0.75f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.75f * h),
                new PointF(.25f * w, 0.75f * h),
                new PointF(.25f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(0.25f * w, 0.75f * h),
                new PointF(.75f * w, 0.75f * h),
                new PointF(.75f * w, 1f * h),
                new PointF(.25f * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.75f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.75f * w, 1f * h),
        });

        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 6 has three rows, each one third of the height. The top and bottom rows are split
        // 1:2:1 across the width, and the middle row into four equal quarters.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(.25f * w, 0 * h),
                new PointF(.25f * w, 0.33333334f * h),
                new PointF(0 * w, 0.33333334f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0 * h),
                new PointF(.75f * w, 0 * h),
                new PointF(.75f * w, 0.33333334f * h),
                new PointF(.25f * w, 0.33333334f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.33333334f * h),
                new PointF(.75f * w, 0.33333334f * h),
        });
        // 0.33333334f and 0.6666667f are the floats nearest to one and two thirds, so at h = 600
        // the row boundaries come out at about 200 and 400.
        points.add(new PointF[]{
                new PointF(0 * w, 0.33333334f * h),
                new PointF(.25f * w, 0.33333334f * h),
                new PointF(.25f * w, 0.6666667f * h),
                new PointF(0 * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0.33333334f * h),
                new PointF(.5f * w, 0.33333334f * h),
                new PointF(.5f * w, 0.6666667f * h),
                new PointF(.25f * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(.5f * w, 0.33333334f * h),
                new PointF(.75f * w, 0.33333334f * h),
                new PointF(.75f * w, 0.6666667f * h),
                new PointF(.5f * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.33333334f * h),
                new PointF(1f * w, 0.33333334f * h),
                new PointF(1f * w, 0.6666667f * h),
                new PointF(.75f * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.6666667f * h),
                new PointF(.25f * w, 0.6666667f * h),
                new PointF(.25f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0.6666667f * h),
                new PointF(.75f * w, 0.6666667f * h),
                new PointF(.75f * w, 1f * h),
                new PointF(.25f * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.6666667f * h),
                new PointF(1f * w, 0.6666667f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.75f * w, 1f * h),
        });

        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 7 fills the top half with two half-width cells. The bottom half is a grid of four
        // columns and two rows, with quarter-width, quarter-height cells.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.5f * w, 0 * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(0.5f * w, 0.5f * h)
        });
        // This is the first of the eight small cells. At w = 1000 and h = 800 each one is 250 by
        // 200.
        points.add(new PointF[]{
                new PointF(0 * w, 0.5f * h),
                new PointF(.25f * w, 0.5f * h),
                new PointF(.25f * w, 0.75f * h),
                new PointF(0 * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0.5f * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0.5f * w, 0.75f * h),
                new PointF(.25f * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0.5f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, 0.75f * h),
                new PointF(0.5f * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.5f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(.75f * w, 0.75f * h)
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.75f * h),
                new PointF(.25f * w, 0.75f * h),
                new PointF(.25f * w, 1f * h),
                new PointF(0 * w, 1f * h)
        });
        points.add(new PointF[]{
                new PointF(.25f * w, 0.75f * h),
                new PointF(0.5f * w, 0.75f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(.25f * w, 1f * h)
        });
        points.add(new PointF[]{
                new PointF(0.5f * w, 0.75f * h),
                new PointF(.75f * w, 0.75f * h),
                new PointF(.75f * w, 1f * h),
                new PointF(0.5f * w, 1f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.75f * h),
                new PointF(1f * w, 0.75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.75f * w, 1f * h)
        });

        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // In layout 8 the left two thirds of the width hold two one-third-high cells. Below them,
        // the bottom third holds a stacked pair of one-sixth-high cells with a one-third-square
        // cell beside them. The right third holds a top cell, a middle third cut into two
        // side-by-side cells, and a bottom third cut into two stacked cells.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.6666667f * w, 0 * h),
                new PointF(0.6666667f * w, 0.33333334f * h),
                new PointF(0 * w, 0.33333334f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.33333334f * h),
                new PointF(0.6666667f * w, 0.33333334f * h),
                new PointF(0.6666667f * w, 0.6666667f * h),
                new PointF(0 * w, 0.6666667f * h),
        });
        // 0.8333333f is the float nearest to five sixths, so these two stacked cells are each one
        // sixth of the height. At h = 600 they cover about 400 to 500 and 500 to 600.
        points.add(new PointF[]{
                new PointF(0 * w, 0.6666667f * h),
                new PointF(0.33333334f * w, 0.6666667f * h),
                new PointF(0.33333334f * w, 0.8333333f * h),
                new PointF(0 * w, 0.8333333f * h),
        });
        points.add(new PointF[]{
                new PointF(0 * w, 0.8333333f * h),
                new PointF(0.33333334f * w, 0.8333333f * h),
                new PointF(0.33333334f * w, 1f * h),
                new PointF(0 * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(0.33333334f * w, 0.6666667f * h),
                new PointF(0.6666667f * w, 0.6666667f * h),
                new PointF(0.6666667f * w, 1f * h),
                new PointF(0.33333334f * w, 1f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.33333334f * h),
                new PointF(0.6666667f * w, 0.33333334f * h),
        });
        // Here 0.8333333f splits the width instead, so at w = 900 the two middle cells on the
        // right are each about 150 wide.
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.33333334f * h),
                new PointF(0.8333333f * w, 0.33333334f * h),
                new PointF(0.8333333f * w, 0.6666667f * h),
                new PointF(0.6666667f * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(0.8333333f * w, 0.33333334f * h),
                new PointF(1f * w, 0.33333334f * h),
                new PointF(1f * w, 0.6666667f * h),
                new PointF(0.8333333f * w, 0.6666667f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.6666667f * h),
                new PointF(1f * w, 0.6666667f * h),
                new PointF(1f * w, 0.8333333f * h),
                new PointF(0.6666667f * w, 0.8333333f * h),
        });
        points.add(new PointF[]{
                new PointF(0.6666667f * w, 0.8333333f * h),
                new PointF(1f * w, 0.8333333f * h),
                new PointF(1f * w, 1f * h),
                new PointF(0.6666667f * w, 1f * h),
        });


        regions.add(new CollageRegion(points));
        points = new ArrayList<>();

        // Layout 9 has the same cell coordinates, in the same order, as layout 1. It is added as
        // built, without the slots and the fixed setting that layout 1 receives.
        points.add(new PointF[]{
                new PointF(0 * w, 0 * h),
                new PointF(0.5f * w, 0 * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0 * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(0 * w, .5f * h),
                new PointF(0.5f * w, .5f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0 * w, 1f * h)
        });

        points.add(new PointF[]{
                new PointF(0.5f * w, 0 * h),
                new PointF(.75f * w, 0 * h),
                new PointF(.75f * w, 0.25f * h),
                new PointF(0.5f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.25f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(0.5f * w, 0.5f * h),
                new PointF(0.5f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, .75f * h),
                new PointF(0.5f * w, .75f * h),
                new PointF(0.5f * w, 0.5f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, .75f * h),
                new PointF(.75f * w, 1f * h),
                new PointF(0.5f * w, 1f * h),
                new PointF(0.5f * w, .75f * h)
        });

        points.add(new PointF[]{
                new PointF(.75f * w, 0 * h),
                new PointF(1f * w, 0 * h),
                new PointF(1f * w, 0.25f * h),
                new PointF(.75f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(1f * w, 0.25f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(.75f * w, 0.5f * h),
                new PointF(.75f * w, 0.25f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, 0.5f * h),
                new PointF(1f * w, 0.5f * h),
                new PointF(1f * w, .75f * h),
                new PointF(.75f * w, .75f * h)
        });
        points.add(new PointF[]{
                new PointF(.75f * w, .75f * h),
                new PointF(1f * w, .75f * h),
                new PointF(1f * w, 1f * h),
                new PointF(.75f * w, 1f * h)
        });

        // After this tenth add, the regions list holds layouts at indexes 0 through 9.
        regions.add(new CollageRegion(points));
    }
}
