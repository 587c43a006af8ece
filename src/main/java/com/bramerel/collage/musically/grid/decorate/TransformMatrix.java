package com.bramerel.collage.musically.grid.decorate;

import android.graphics.Matrix;

/**
 * The matrix a decoration is drawn with: its base matrix followed by the image's transform.
 */
public class TransformMatrix extends Matrix {

    public TransformMatrix() {
        super();
    }

    /**
     * Starts with a copy of the base matrix's values.
     */
    public TransformMatrix(Matrix base) {
        super(base);
    }
}
