package app.sticker;

/**
 * A category of the sticker picker: its name, its icon and an id kept with it.
 */
public class StickerItem {
    public String name;
    public int icon;
    /**
     * Kept as given; nothing here reads it.
     */
    public int id;
    /**
     * False until setNew is called.
     */
    public boolean isNew;

    public StickerItem(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
