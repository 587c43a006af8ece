package com.bramerel.collage.musically.grid.decorate;

import android.graphics.Matrix;

/**
 * A text layer: its words, colour and size in pixels, and where it stands (the transform maps the
 * text's own coordinates onto the view).
 */
public class TextData extends DecorateData {
    public String message;
    public int textColor;
    public float textSize;

    public TextData(String message, int textColor, float textSize) {
        this.message = message;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    /** Whether the text still stands where it was laid out, unmoved. */
    public boolean isIdentity() {
        return transform.isIdentity();
    }

    /**
     * The live transform, not a copy: changing it moves the text on screen.
     */
    public Matrix getMatrix() {
        return transform;
    }
}
