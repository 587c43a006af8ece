package com.bramerel.collage.musically.grid.decorate;

import android.graphics.Matrix;

/**
 * Where a decoration stands: transform is the matrix it is drawn with, baseMatrix the same matrix
 * with the image's transform taken out, so the decoration can follow later changes of the image.
 */
public class DecorateData {
    public TransformMatrix transform = new TransformMatrix();
    public Matrix baseMatrix = new Matrix();

    public TransformMatrix getTransform() {
        return transform;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Takes the image's current transform out of the decoration's matrix, after the user moved the
     * decoration over the image.
     */
    public void applyMatrix(Matrix imageMatrix) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        // baseMatrix is transform followed by the inverse of the image matrix. With the image
        // moved by (100, 0) and the text at (150, 50), base is (50, 50). If the image then moves
        // to (200, 0), the text follows to (250, 50).
        baseMatrix.set(transform);
        baseMatrix.postConcat(inverse);
    }
}
