package app.collage.layout;

/**
 * An image placed into the cell of a template at the given index.
 */
public class ImageSlot {
    /**
     * This is an index into the template's cells list.
     */
    public int cell;
    public int mode;

    public ImageSlot(int cell, int mode) {
        this.cell = cell;
        this.mode = mode;
    }
}
