/*
 * Holds one pattern entry: either a drawable resource id or an image file path, with isFile
 * telling which field is meaningful.
 */
package app.pattern;

public class PatternItem {

    public boolean isFile = false;
    public String path;
    public int resId;

    public PatternItem(int resId) {
        isFile = false;
        this.resId = resId;
    }

    public PatternItem(String path) {
        isFile = true;
        this.path = path;
    }
}
