package app.image;

import android.app.Activity;
import android.content.Intent;

import app.util.FileUtils;

/**
 * The image picker's result side: handleResult turns the gallery's answer into imagePath and tells
 * the listener, which then decodes the image as its screen needs.
 */
public class ImagePicker {

    public interface PickerListener {
        void onReady();
    }

    public Activity activity;
    /**
     * Optional; when it is null, a result is still stored in imagePath.
     */
    public PickerListener listener;
    public String imagePath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears only of an image whose path was found; a result without data is no image.
     */
    public void handleResult(Intent data) {
        // A cancelled or empty pick leaves imagePath as it was.
        if (data == null || data.getData() == null) {
            return;
        }
        // Overwritten even when no path is found. In that case imagePath becomes null and the
        // listener is not told.
        imagePath = FileUtils.getPathFromUri(activity, data.getData());
        if (imagePath != null && listener != null) {
            listener.onReady();
        }
    }
}
