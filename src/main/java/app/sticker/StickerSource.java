package app.sticker;

/**
 * One sticker or frame to show or add: a drawable resource, or a path (a file for the sticker
 * manager, an asset such as "cut/<folder>/<file>" for the frame list).
 */
public class StickerSource {
    /**
     * 0 for a path source; fromFile tells the two kinds apart.
     */
    public int resId;
    public String filePath;
    public boolean fromFile;

    public StickerSource(int resId) {
        this.resId = resId;
    }

    public StickerSource(String path) {
        this.filePath = path;
        this.fromFile = true;
    }

    /**
     * Null for a resource source.
     */
    public String getAssetPath() {
        return filePath;
    }
}
