/*
 * Models one straight edge of a collage shape as a line lineA*x + lineB*y + lineC = 0 with its
 * slope. The vertices lying on it are stored as start/end pairs in points, with their (contour,
 * vertex) indices in pointIndices. The editor fills offsets, gridIndices and cachedWeights
 * alongside these, and the five lists are indexed together, as absorb shows. The geometry tests
 * decide whether a segment belongs to this edge, while updateExtents and updateMidpoint derive the
 * drag limits and the hit point. The line and slope come from the first pair only.
 */
package collage.editor.shape;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class ShapeEdge {
    /**
     * Set by markBorderPoints when any point sits exactly on a corner of the border rectangle;
     * nothing here resets it.
     */
    public boolean touchesBorder;
    public float slopeEpsilon;
    /**
     * Per point, the (contour, vertex) index of the neighbouring vertex its offset points to: the
     * vertex before a segment's start, or the vertex after its end.
     */
    public ArrayList<Point> gridIndices;
    /**
     * Per point, the slope of another edge that shares that vertex, filled by the editor.
     */
    public ArrayList<Float> cachedWeights;
    /**
     * Per point, the vector from the point to its neighbouring vertex.
     */
    public ArrayList<PointF> offsets;
    public float tolerance;
    /**
     * Compared with the unnormalised value |lineA*x + lineB*y + lineC|, so the allowed distance
     * shrinks as the defining pair gets longer: for (0,0)-(100,0), lineB is 100, and a point 0.015
     * off the line already reaches 1.5.
     */
    public float distanceLimit;
    public float lineC;
    public float lineB;
    public float lineA;
    public float shiftX;
    public float shiftY;
    /**
     * Smallest positive x and y offsets found by updateExtents, or 1e6 when there is none;
     * negativeExtent likewise holds the negatives closest to zero, or -1e6.
     */
    public PointF positiveExtent;
    public PointF negativeExtent;
    public PointF midpoint;
    /**
     * Indices into offsets for the extents; they keep their earlier value, 0 at first, when no
     * offset of that sign exists.
     */
    public int posXIndex;
    public int negXIndex;
    public int posYIndex;
    public int negYIndex;
    public ArrayList<Point> pointIndices;
    public ArrayList<PointF> points;
    public PointF direction;
    /**
     * dy/dx of the first pair: positive or negative infinity for a vertical pair, NaN when both
     * points coincide.
     */
    public float slope;

    public ShapeEdge(PointF startPoint, PointF endPoint, Point startIdx, Point endIdx) {
        touchesBorder = false;
        gridIndices = new ArrayList<>();
        cachedWeights = new ArrayList<>();
        offsets = new ArrayList<>();
        shiftX = 0f;
        shiftY = 0f;
        slopeEpsilon = .000001f;
        tolerance = .001f;
        distanceLimit = 1.5f;
        pointIndices = new ArrayList<>();
        positiveExtent = new PointF();
        negativeExtent = new PointF();
        points = new ArrayList<>();
        midpoint = new PointF();
        // The line comes from this pair; later pairs added by appendSegment or absorb do not
        // change it.
        this.setLine(startPoint, endPoint);
        this.points.add(startPoint);
        this.points.add(endPoint);
        this.pointIndices.add(startIdx);
        this.pointIndices.add(endIdx);
        this.direction = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
    }

    public void appendSegment(PointF startPoint, PointF endPoint, Point startIdx, Point endIdx) {
        points.add(startPoint);
        points.add(endPoint);
        pointIndices.add(startIdx);
        pointIndices.add(endIdx);
    }

    public void shiftXBy(float xOffset) {
        shiftX += xOffset;
    }

    public void shiftYBy(float yOffset) {
        shiftY += yOffset;
    }

    public boolean isSameSlope(float otherSlope) {
        // Any two infinite slopes match, whatever their signs. The test is written as !(difference
        // >= tolerance), so a NaN difference also counts as the same slope.
        return ((Float.isInfinite(otherSlope) && Float.isInfinite(slope)) || !(Math.abs(slope - otherSlope) >= tolerance));
    }

    public float distanceTo(float x, float y) {
        // Example: the line (0,0)-(3,4) gives lineA -4, lineB 3, lineC 0, so the point (4,0) is
        // |-16| / 5 = 3.2 away.
        double dist = Math.abs(lineA * x + lineB * y + lineC);
        double denom = Math.sqrt(lineA * lineA + lineB * lineB);
        return (float) (dist / denom);
    }

    public float distanceToPoint(PointF point) {
        return this.distanceTo(point.x, point.y);
    }

    public void updateExtents() {
        float minPositiveX = 1e6f, minPositiveY = 1e6f;
        float maxNegativeX = -1e6f, maxNegativeY = -1e6f;

        for (int i = 0; i < offsets.size(); i++) {
            PointF pt = offsets.get(i);
            // Zero offsets count for neither side.
            if (pt.x > 0.0f && pt.x < minPositiveX) {
                minPositiveX = pt.x;
                posXIndex = i;
            }
            if (pt.x < 0.0f && pt.x > maxNegativeX) {
                maxNegativeX = pt.x;
                negXIndex = i;
            }
            if (pt.y > 0.0f && pt.y < minPositiveY) {
                minPositiveY = pt.y;
                posYIndex = i;
            }
            if (pt.y < 0.0f && pt.y > maxNegativeY) {
                maxNegativeY = pt.y;
                negYIndex = i;
            }
        }
        positiveExtent.set(minPositiveX, minPositiveY);
        negativeExtent.set(maxNegativeX, maxNegativeY);
    }

    public boolean isPointOnSegment(PointF point, PointF lineStart, PointF lineEnd, float threshold) {
        // Distance from the point to the infinite line through lineStart and lineEnd: the cross
        // product divided by the segment length.
        double distance = Math.abs(
                (lineEnd.y - lineStart.y) * point.x
                        - (lineEnd.x - lineStart.x) * point.y
                        + lineEnd.x * lineStart.y
                        - lineEnd.y * lineStart.x
        );
        distance /= Math.sqrt(Math.pow(lineEnd.y - lineStart.y, 2) + Math.pow(lineEnd.x - lineStart.x, 2));
        if ((float) distance > threshold) return false;

        // The point projected on the segment, as the dot product of the vectors from lineStart to
        // the point and to lineEnd: negative before lineStart.
        float dotProduct = (point.x - lineStart.x) * (lineEnd.x - lineStart.x) + (point.y - lineStart.y) * (lineEnd.y - lineStart.y);

        if (dotProduct < 0.0) return false;

        // Compares against the squared length of the segment, so points beyond lineEnd are
        // rejected.
        return !(dotProduct > (lineEnd.x - lineStart.x) * (lineEnd.x - lineStart.x) + (lineEnd.y - lineStart.y) * (lineEnd.y - lineStart.y));
    }

    public boolean isSegmentNearLine(PointF pt1, PointF pt2) {
        // Both ends must pass; one close end is not enough.
        return this.isNearLine(pt1) && this.isNearLine(pt2);
    }

    public boolean isNearLine(PointF pt) {
        // No division by the line's length here, unlike distanceTo.
        return Math.abs(lineA * pt.x + lineB * pt.y + lineC) <= distanceLimit;
    }

    public void markBorderPoints(float borderWidth, float borderHeight) {
        for (int j = 0; j < points.size(); j++) {
            PointF pt = points.get(j);
            // Exact float comparison against the corners (0,0), (0,h), (w,0) and (w,h); a point
            // lying merely on a side does not count.
            if ((pt.x == 0 && pt.y == 0) || (pt.x == 0 && pt.y == borderHeight) || (pt.x == borderWidth && pt.y == 0) || (pt.x == borderWidth && pt.y == borderHeight)) {

                touchesBorder = true;
            }
        }
    }

    public boolean isWithinRadius(float targetX, float targetY, float radius) {
        float cx = midpoint.x;
        float cy = midpoint.y;
        // Squared distances avoid a square root; a point exactly at the radius counts as outside.
        return (targetX - cx) * (targetX - cx) + (targetY - cy) * (targetY - cy) < radius * radius;
    }

    /**
     * Copies entries by the other edge's point index, so its offsets, gridIndices and
     * cachedWeights must be at least as long as its points; its line, slope and extents are not
     * taken over.
     */
    public void absorb(ShapeEdge otherEdge) {
        for (int i = 0; i < otherEdge.points.size(); i++) {
            this.points.add(otherEdge.points.get(i));
            this.pointIndices.add(otherEdge.pointIndices.get(i));
            this.offsets.add(otherEdge.offsets.get(i));
            this.gridIndices.add(otherEdge.gridIndices.get(i));
            this.cachedWeights.add(otherEdge.cachedWeights.get(i));
        }
    }

    // Line through both points in the form lineA * x + lineB * y + lineC = 0
    public void setLine(PointF ptA, PointF ptB) {
        float y1 = ptA.y;
        float x1 = ptA.x;
        float y2 = ptB.y;
        float x2 = ptB.x;

        // Example: (2,1) and (4,5) give lineA -4, lineB 2 and lineC 2*5 - 4*1 = 6, and both points
        // make the expression zero; slope below is 4 / 2 = 2.
        lineA = y1 - y2;
        lineB = x2 - x1;
        lineC = (x1 - x2) * y1 + x1 * (y2 - y1);

        slope = (y2 - y1) / lineB;
    }

    /**
     * Needs at least two points; isWithinRadius tests against the midpoint set here.
     */
    public void updateMidpoint(boolean useLastPair) {
        float px, py;
        int startIndex = 0;
        int endIndex = 1;

        if (useLastPair) {
            // With useLastPair set, the midpoint uses the last pair of points instead of the first.
            startIndex = points.size() - 2;
            endIndex = points.size() - 1;
        }

        px = (points.get(startIndex).x + points.get(endIndex).x) / 2.0f;
        py = (points.get(startIndex).y + points.get(endIndex).y) / 2.0f;

        midpoint.set(px, py);
    }

    public boolean overlapsSegment(PointF pt1, PointF pt2) {
        // The cheap near-line check runs first. Only then is each stored pair tested with a 0.1
        // threshold, and one end lying on any pair is enough.
        if (isSegmentNearLine(pt1, pt2)) {
            // Steps over points in start/end pairs, so points must hold an even count.
            for (int i = 0; i < this.points.size(); i += 2) {
                PointF start = this.points.get(i);
                PointF end = this.points.get(i + 1);
                if (isPointOnSegment(pt1, start, end, 0.1f) || isPointOnSegment(pt2, start, end, 0.1f)) {
                    return true;
                }
            }
        }
        return false;
    }
}
