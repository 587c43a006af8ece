package collection.gallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the collage lists: a saved image (its media id, orientation and path) or a folder
 * (its name, image count and cover image). Parcelable so a list of them goes in fragment
 * arguments.
 */
public class CollageItem implements Parcelable {
    public String name;
    public int count;
    public boolean isFolder;
    public long photoId;
    public int orientation;
    public String path;

    public CollageItem(Context context, String name, int count, boolean isFolder, long photoId, int orientation) {
        this(context, name, count, isFolder, photoId, orientation, null);
    }

    public CollageItem(Context context, String name, int count, boolean isFolder, long photoId, int orientation, String path) {
        this.name = name;
        this.count = count;
        this.isFolder = isFolder;
        this.photoId = photoId;
        this.orientation = orientation;
        this.path = path;
    }

    /**
     * An image known only by its file, such as the collage just saved.
     */
    public CollageItem(Context context, int orientation, String path) {
        this(context, "", 0, false, 0, orientation, path);
    }

    public CollageItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        isFolder = in.readInt() != 0;
        photoId = in.readLong();
        orientation = in.readInt();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(isFolder ? 1 : 0);
        dest.writeLong(photoId);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Creator<CollageItem> CREATOR = new Creator<CollageItem>() {
        @Override
        public CollageItem createFromParcel(Parcel in) {
            return new CollageItem(in);
        }

        @Override
        public CollageItem[] newArray(int size) {
            return new CollageItem[size];
        }
    };
}
