/*
 * Turns polygon contours, each a list of vertices, into draggable ShapeEdge objects, and moves the
 * vertices when an edge is dragged. buildEdges makes one edge per segment of the first contour and
 * lets segments of later contours join an edge they overlap. It then assigns weights, merges
 * collinear edges that share a point, and prepares extents and midpoints. The caller sets
 * selectedEdge and passes drag deltas to translateSelectedEdgePoints, which clamps them, moves the
 * vertices in place and recomputes offsets; syncEditorEdges then refreshes each line. The contour
 * list is kept, not copied, and the edges hold its vertices' own PointF objects.
 */
package collage.editor.shape;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class ShapeEditor {

    public ArrayList<ShapeEdge> edges;
    /**
     * Minimum distance, in vertex units, that clampX and clampY keep between the dragged edge and
     * the neighbouring vertex.
     */
    public float margin;
    /**
     * Index of the edge being dragged; it is -1 until the caller sets it, and clampX, clampY and
     * translateSelectedEdgePoints read edges.get(selectedEdge) without a range check.
     */
    public int selectedEdge;
    /**
     * Weight given to a point whose vertex no other edge contains.
     */
    public int defaultWeight;
    /**
     * Used in three ways: as the closeness for merging points, as the smallest clamped move that
     * is applied, and as the weight below which a neighbour counts as horizontal.
     */
    public float mergeTolerance;
    public ArrayList<ArrayList<PointF>> polygons;
    public float width, height;
    public boolean isClosed;

    public ShapeEditor(Context context, ArrayList<ArrayList<PointF>> segments, float borderWidth, float borderHeight, boolean closed) {
        mergeTolerance = .001f;
        edges = new ArrayList<>();
        margin = 175f;
        selectedEdge = -1;
        defaultWeight = 0;
        // Stored by reference, so the vertices edited later are the caller's own objects.
        polygons = segments;

        this.width = borderWidth;
        this.height = borderHeight;
        this.isClosed = closed;
    }

    /**
     * Appends the edge at targetIndex to the edge at sourceIndex, then drops targetIndex; when
     * targetIndex is lower, the absorbing edge's index falls by one afterwards.
     */
    public void moveEdge(int sourceIndex, int targetIndex) {
        edges.get(sourceIndex).absorb(edges.get(targetIndex));
        edges.remove(targetIndex);
    }

    /**
     * Appends one weight per point, so it needs edges fresh from buildEdges; a second call would
     * make cachedWeights longer than points.
     */
    public void assignWeights() {
        for (int i = 0; i < edges.size(); i++) {
            ShapeEdge edge = edges.get(i);
            for (int j = 0; j < edge.pointIndices.size(); j++) {
                edge.cachedWeights.add(findSharedWeight(i, edge.pointIndices.get(j)));
            }
        }
    }

    /**
     * Example with margin 175: if the neighbour on the positive side is 400 away, x = 100 passes
     * and x = 300 becomes 225. If the neighbour on the negative side is 300 away, x = -200 becomes
     * -125. The limits use the vertices at posXIndex and negXIndex, so updateExtents must have run
     * first. A NaN x fails every test and yields 0.
     */
    public float clampX(float x) {
        ShapeEdge edge = edges.get(selectedEdge);
        Point posPoint = edge.gridIndices.get(edge.posXIndex);
        Point negPoint = edge.gridIndices.get(edge.negXIndex);
        float maxDistPos = edge.distanceToPoint(polygons.get(posPoint.x).get(posPoint.y));
        float maxDistNeg = edge.distanceToPoint(polygons.get(negPoint.x).get(negPoint.y));
        if (x >= 0 && x < maxDistPos - margin) {
            return x;
        } else if (x < 0 && -x < maxDistNeg - margin) {
            return x;
        } else if (x >= 0) {
            return maxDistPos - margin;
        } else if (x < 0) {
            return -maxDistNeg + margin;
        } else return 0;
    }

    /**
     * Same rules as clampX, applied to the y extents through posYIndex and negYIndex.
     */
    public float clampY(float y) {
        ShapeEdge edge = edges.get(selectedEdge);
        Point posPoint = edge.gridIndices.get(edge.posYIndex);
        Point negPoint = edge.gridIndices.get(edge.negYIndex);
        float maxDistPos = edge.distanceToPoint(polygons.get(posPoint.x).get(posPoint.y));
        float maxDistNeg = edge.distanceToPoint(polygons.get(negPoint.x).get(negPoint.y));
        if (y >= 0 && y < maxDistPos - margin) {
            return y;
        } else if (y < 0 && -y < maxDistNeg - margin) {
            return y;
        } else if (y >= 0) {
            return maxDistPos - margin;
        } else if (y < 0) {
            return -maxDistNeg + margin;
        } else return 0;
    }

    public void buildEdges() {
        if (edges == null) edges = new ArrayList<ShapeEdge>();
        else edges.clear();
        for (int contourIdx = 0; contourIdx < polygons.size(); contourIdx++) {
            for (int segmentIdx = 0; segmentIdx < polygons.get(contourIdx).size(); segmentIdx++) {
                // Indices wrap around the contour. Example with 4 vertices and segmentIdx 3:
                // previousIdx is 2, nextNextIdx 5 becomes 1 and nextSegIdx 4 becomes 0, so segment
                // 3-0 stores offsets toward vertex 2 and vertex 1.
                int previousIdx = segmentIdx - 1, nextNextIdx = segmentIdx + 2;
                if (previousIdx < 0) previousIdx = polygons.get(contourIdx).size() - 1;
                if (nextNextIdx == polygons.get(contourIdx).size()) nextNextIdx = 0;
                if (nextNextIdx == polygons.get(contourIdx).size() + 1) nextNextIdx = 1;
                PointF prevPoint = polygons.get(contourIdx).get(previousIdx);
                PointF nextPoint = polygons.get(contourIdx).get(nextNextIdx);
                int nextSegIdx = segmentIdx + 1;
                if (nextSegIdx > polygons.get(contourIdx).size() - 1) nextSegIdx = 0;
                PointF startPoint = polygons.get(contourIdx).get(segmentIdx);
                PointF endPoint = polygons.get(contourIdx).get(nextSegIdx);
                // Indices are (contour, vertex) pairs; findSharedWeight and syncEditorEdges match
                // points through them.
                Point startIndex = new Point(contourIdx, segmentIdx);
                Point endIndex = new Point(contourIdx, nextSegIdx);
                Point prevIndex = new Point(contourIdx, previousIdx);
                Point nextIndex = new Point(contourIdx, nextNextIdx);
                boolean merged = false;
                if (contourIdx != 0) {
                    // Segments of later contours join an existing edge they lie on
                    for (int i = 0; i < edges.size(); i++) {
                        // The first overlapping edge takes the segment. Its offsets point toward
                        // the vertex before the start and the vertex after the end, in the same
                        // order as its points.
                        if (edges.get(i).overlapsSegment(startPoint, endPoint)) {
                            edges.get(i).appendSegment(startPoint, endPoint, startIndex, endIndex);
                            edges.get(i).offsets.add(new PointF(-startPoint.x + prevPoint.x, -startPoint.y + prevPoint.y));
                            edges.get(i).offsets.add(new PointF(-endPoint.x + nextPoint.x, -endPoint.y + nextPoint.y));
                            edges.get(i).gridIndices.add(prevIndex);
                            edges.get(i).gridIndices.add(nextIndex);
                            merged = true;
                            break;
                        }
                    }
                    if (!merged) {
                        ShapeEdge newEdge = new ShapeEdge(startPoint, endPoint, startIndex, endIndex);
                        newEdge.offsets.add(new PointF(-startPoint.x + prevPoint.x, -startPoint.y + prevPoint.y));
                        newEdge.offsets.add(new PointF(-endPoint.x + nextPoint.x, -endPoint.y + nextPoint.y));
                        newEdge.gridIndices.add(prevIndex);
                        newEdge.gridIndices.add(nextIndex);
                        edges.add(newEdge);
                    }
                } else {
                    // Segments of the first contour are never joined here; each starts an edge of
                    // its own, and mergeEdges can join them later.
                    ShapeEdge newEdge = new ShapeEdge(startPoint, endPoint, startIndex, endIndex);
                    newEdge.offsets.add(new PointF(-startPoint.x + prevPoint.x, -startPoint.y + prevPoint.y));
                    newEdge.offsets.add(new PointF(-endPoint.x + nextPoint.x, -endPoint.y + nextPoint.y));
                    newEdge.gridIndices.add(prevIndex);
                    newEdge.gridIndices.add(nextIndex);
                    edges.add(newEdge);
                }
            }
        }
        // Weights are assigned before merging because absorb copies cachedWeights in step with
        // points.
        assignWeights();
        mergeEdges();
        for (int i = 0; i < edges.size(); i++) {
            edges.get(i).markBorderPoints(width, height);
            edges.get(i).updateExtents();
            // Even-indexed edges take their midpoint from the first pair, odd-indexed ones from
            // the last pair.
            edges.get(i).updateMidpoint(i % 2 == 1);
        }
    }

    /**
     * Returns the slope of the first other edge, in list order, that lists the same (contour,
     * vertex) index. Example: vertex (0,1) ends segment 0-1 and starts segment 1-2, so each of
     * those edges gets the other's slope for that point. The int default is widened to float.
     */
    public float findSharedWeight(int excludeEdge, Point point) {
        for (int i = 0; i < edges.size(); i++) {
            if (i != excludeEdge) {
                ShapeEdge edge = edges.get(i);
                for (int j = 0; j < edge.pointIndices.size(); j++) {
                    if (edge.pointIndices.get(j).x == point.x && edge.pointIndices.get(j).y == point.y) {
                        return edge.slope;
                    }
                }
            }
        }
        return defaultWeight;
    }

    public void mergeEdges() {
        mergeMatchingEdges();
    }

    /**
     * Looks for two different edges whose slopes are equal within tolerance and that share a point
     * within mergeTolerance on both axes. It absorbs the second into the first and restarts the
     * whole scan through mergeEdges, ending once no pair qualifies. Each merge removes one edge,
     * so the recursion depth is at most the edge count. Example: (0,0)-(50,0) and (50,0)-(100,0)
     * both have slope 0 and share (50,0), giving one edge with four points.
     */
    public void mergeMatchingEdges() {
        for (int i = 0; i < edges.size(); i++) {
            for (int j = 0; j < edges.size(); j++) {
                if (i != j && edges.get(i).isSameSlope(edges.get(j).slope)) {
                    for (int k = 0; k < edges.get(i).points.size(); k++) {
                        for (int l = 0; l < edges.get(j).points.size(); l++) {
                            PointF currentPoint = edges.get(i).points.get(k);
                            PointF targetPoint = edges.get(j).points.get(l);
                            if (Math.abs(currentPoint.x - targetPoint.x) < mergeTolerance && Math.abs(currentPoint.y - targetPoint.y) < mergeTolerance) {
                                UnityLog.logDebug("merge line");
                                moveEdge(i, j);
                                mergeEdges();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * targetX and targetY are deltas added to vertex coordinates, not positions; each edge's line
     * and slope stay unchanged until syncEditorEdges runs.
     */
    public void translateSelectedEdgePoints(float targetX, float targetY) {
        if (edges == null || edges.get(selectedEdge) == null || edges.get(selectedEdge).pointIndices == null)
            return;
        for (int pointIdx = 0; pointIdx < edges.get(selectedEdge).pointIndices.size(); pointIdx++) {
            Point gridPoint = edges.get(selectedEdge).pointIndices.get(pointIdx);
            boolean verticalConstraint = false;
            // Steep edges, including vertical ones with infinite slope, are dragged by x and
            // flatter ones by y; a NaN slope counts as flat.
            if ((edges.get(selectedEdge).slope > 1.0f) || (edges.get(selectedEdge).slope < (-1.0f))) verticalConstraint = true;
            float adjustedX = clampX(targetX);
            float adjustedY = clampY(targetY);
            // Moves smaller than mergeTolerance after clamping are ignored.
            if (verticalConstraint && Math.abs(adjustedX) > mergeTolerance) {
                // The weight is the slope of the neighbouring edge at this vertex, so the vertex
                // slides along that edge: with weight 0.5 and adjustedX 20, it moves by (20, 10).
                // An infinite weight moves it in x only.
                float weight = edges.get(selectedEdge).cachedWeights.get(pointIdx);
                polygons.get(gridPoint.x).get(gridPoint.y).x += adjustedX;
                if (!Float.isInfinite(weight))
                    polygons.get(gridPoint.x).get(gridPoint.y).y += adjustedX * weight;
                // shiftX and shiftY record only the move of the edge's first point.
                if (pointIdx == 0) {
                    edges.get(selectedEdge).shiftXBy(adjustedX);
                    if (!Float.isInfinite(weight))
                        edges.get(selectedEdge).shiftYBy(adjustedX * weight);
                }
            } else if (!verticalConstraint && Math.abs(adjustedY) > mergeTolerance) {
                // Dividing by the weight keeps the vertex on the neighbouring edge: with weight 2
                // and adjustedY 10, it moves by (5, 10).
                float weight = edges.get(selectedEdge).cachedWeights.get(pointIdx);
                polygons.get(gridPoint.x).get(gridPoint.y).y += adjustedY;
                // A neighbour with a weight of about 0 is horizontal: the vertex only moves in y.
                if (Math.abs(weight) > mergeTolerance) {
                    polygons.get(gridPoint.x).get(gridPoint.y).x += adjustedY / weight;
                }
                if (pointIdx == 0) {
                    edges.get(selectedEdge).shiftYBy(adjustedY);
                    if (Math.abs(weight) > mergeTolerance) {
                        edges.get(selectedEdge).shiftXBy(adjustedY / weight);
                    }
                }
            }
        }
        // Rebuilds every edge's offsets, not only the dragged one's, because moved vertices can be
        // neighbours listed in other edges' gridIndices. It then refreshes extents and midpoints
        // with the same parity rule as buildEdges.
        for (int edgeIdx = 0; edgeIdx < edges.size(); edgeIdx++) {
            ShapeEdge edge = edges.get(edgeIdx);
            edge.offsets.clear();
            // Offsets and gridIndices go in start/end pairs, matching points index for index.
            for (int pointIdx = 0; pointIdx < edge.gridIndices.size(); pointIdx += 2) {
                PointF startGrid = polygons.get(edge.gridIndices.get(pointIdx).x).get(edge.gridIndices.get(pointIdx).y);
                PointF endGrid = polygons.get(edge.gridIndices.get(pointIdx + 1).x).get(edge.gridIndices.get(pointIdx + 1).y);
                PointF startPoint = edge.points.get(pointIdx);
                PointF endPoint = edge.points.get(pointIdx + 1);
                edge.offsets.add(new PointF(-startPoint.x + startGrid.x, -startPoint.y + startGrid.y));
                edge.offsets.add(new PointF(-endPoint.x + endGrid.x, -endPoint.y + endGrid.y));
            }
            edges.get(edgeIdx).updateExtents();
            edges.get(edgeIdx).updateMidpoint(edgeIdx % 2 == 1);
        }
    }

    /**
     * Copies vertex positions into the edge points and recomputes each line from the first pair.
     * Because the edges hold the vertices' own PointF objects, the copy leaves the values as they
     * are. The setLine call is what brings lineA, lineB, lineC and slope up to date after a drag.
     */
    public void syncEditorEdges() {
        for (int edgeIndex = 0; edgeIndex < edges.size(); edgeIndex++) {
            ShapeEdge currentEdge = edges.get(edgeIndex);
            for (int pointIndex = 0; pointIndex < currentEdge.pointIndices.size(); pointIndex++) {
                Point gridPoint = currentEdge.pointIndices.get(pointIndex);
                PointF polygonPoint = polygons.get(gridPoint.x).get(gridPoint.y);
                currentEdge.points.get(pointIndex).set(polygonPoint.x, polygonPoint.y);
            }
            currentEdge.setLine(currentEdge.points.get(0), currentEdge.points.get(1));
        }
    }
}
