package com.bramerel.collage.musically.grid.sticker;

import com.bramerel.collage.musically.grid.decorate.TransformMatrix;

/**
 * Where a sticker is drawn: its bitmap goes at positionX/positionY (bitmap space) and matrix maps
 * that onto the view, so the screen and the saved image draw it the same way.
 */
public class StickerData {
    /**
     * Starts as the identity, so a new sticker is drawn at its position unscaled.
     */
    public TransformMatrix matrix = new TransformMatrix();
    public float positionX;
    public float positionY;
}
