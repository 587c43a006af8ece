package collage.editor.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.collage.layout.CollageTemplates;

@RunWith(RobolectricTestRunner.class)
public class ShapeEditorTest {
    private static final int SIZE = 2000;

    private static ShapeEditor editorForTemplate(int index, ArrayList<ArrayList<PointF>> polygons) {
        // Each cell is copied into a mutable list; the test reads moved points back from these
        // lists.
        for (PointF[] cell : new CollageTemplates(SIZE, SIZE).regions.get(index).cells) {
            polygons.add(new ArrayList<>(Arrays.asList(cell)));
        }
        ShapeEditor editor = new ShapeEditor(RuntimeEnvironment.getApplication(), polygons, SIZE, SIZE, true);
        // Edges are built before an edge can be selected.
        editor.buildEdges();
        return editor;
    }

    /** Selects the horizontal edge that runs along y, shared by the cells above and below it. */
    private static int horizontalEdgeAt(ShapeEditor editor, float y) {
        for (int i = 0; i < editor.edges.size(); i++) {
            ShapeEdge edge = editor.edges.get(i);
            if (edge.slope == 0 && edge.points.get(0).y == y) return i;
        }
        throw new AssertionError("no edge at " + y);
    }

    @Test
    public void movingASharedEdgeMovesThePointsOfBothCellsItJoins() {
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>();
        ShapeEditor editor = editorForTemplate(0, cells);
        // Template 0 at size 2000 has a horizontal line at y = 500.
        editor.selectedEdge = horizontalEdgeAt(editor, 500);
        // Template 0: cells 0 and 1 lie above y = 500, cells 2, 3 and 4 below it.
        assertEquals(5, editor.edges.get(editor.selectedEdge).points.size() / 2);

        editor.translateSelectedEdgePoints(0, 100);

        // Each checked index is that cell's corner on the moved edge, now at 500 + 100.
        assertEquals(600, cells.get(0).get(2).y, 0.01);
        assertEquals(600, cells.get(1).get(3).y, 0.01);
        assertEquals(600, cells.get(2).get(0).y, 0.01);
        assertEquals(600, cells.get(4).get(1).y, 0.01);
        // Vertical edges must not put an infinite or NaN value into any point.
        for (ArrayList<PointF> cell : cells) {
            for (PointF p : cell) {
                assertFalse(Float.isInfinite(p.x) || Float.isNaN(p.x));
            }
        }
        // The corners of the cells stay on the border lines they started on.
        assertEquals(0, cells.get(0).get(3).x, 0.01);
        // The right border stays at x = SIZE.
        assertEquals(SIZE, cells.get(1).get(2).x, 0.01);

        // A point between an edge's ends lies on it; one beyond its far end does not.
        ShapeEdge edge = editor.edges.get(editor.selectedEdge);
        // The tolerance is 0.1; (15, 0) is past the far end at 10, so it is off the segment.
        assertTrue(edge.isPointOnSegment(new PointF(5, 0), new PointF(0, 0), new PointF(10, 0), 0.1f));
        assertFalse(edge.isPointOnSegment(new PointF(15, 0), new PointF(0, 0), new PointF(10, 0), 0.1f));
    }

    @Test
    public void aShallowEdgeNextToAHorizontalOneMovesItsSharedPointOnlyInY() {
        // From (500, 500) to (0, 700) the slope is 200 / -500 = -0.4.
        ArrayList<PointF> cell = new ArrayList<>(Arrays.asList(new PointF(0, 0), new PointF(1000, 0),
                new PointF(1000, 500), new PointF(500, 500), new PointF(0, 700)));
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>();
        cells.add(cell);
        ShapeEditor editor = new ShapeEditor(RuntimeEnvironment.getApplication(), cells, 1000, 700, true);
        editor.buildEdges();
        // Edge 3 runs from (500,500) to (0,700); edge 2, before it, is horizontal.
        editor.selectedEdge = 3;
        assertEquals(-0.4f, editor.edges.get(3).slope, 1e-6f);

        // Dragging edge 3 down by 5 moves its point shared with the horizontal edge 2 to (500,
        // 505), with no change in x.
        editor.translateSelectedEdgePoints(0, 5);

        assertEquals(500, cell.get(3).x, 0.01);
        assertEquals(505, cell.get(3).y, 0.01);
    }

    @Test
    public void clampKeepsTheMarginToTheNextLine() {
        ArrayList<ArrayList<PointF>> cells = new ArrayList<>();
        ShapeEditor editor = editorForTemplate(0, cells);
        editor.selectedEdge = horizontalEdgeAt(editor, 500);

        // An overshoot of 5000 is clamped, not applied.
        editor.translateSelectedEdgePoints(0, 5000);
        // The next line down is at y = 1000: the edge stops the margin short of it.
        assertEquals(1000 - editor.margin, cells.get(2).get(0).y, 0.01);
        // As after each drag, the edges take the moved points before the next move.
        editor.syncEditorEdges();

        // An upward overshoot stops the margin below the top line at y = 0.
        editor.translateSelectedEdgePoints(0, -5000);
        // The line above is at y = 0.
        assertEquals(editor.margin, cells.get(2).get(0).y, 0.01);
        // Cell 0's point on the edge stays below the top border.
        assertTrue(cells.get(0).get(2).y > 0);
    }
}
