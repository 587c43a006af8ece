package image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import collage.editor.shape.ImageUtils;
import collection.gallery.CollageItem;

/**
 * Decodes one collage item's image off the main thread for an ImageView. The view holds an
 * AsyncDrawable that points back at its loader until the image arrives, so a newer load for the
 * same view can cancel an older one.
 */
public class ThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {
    /**
     * Weak, so a pending load does not keep the view from being collected.
     */
    public final WeakReference<ImageView> imageViewReference;
    public final CollageItem item;
    public final boolean full;
    public final int maxSize;
    public long key;

    public ThumbnailLoader(Context context, ImageView imageView, CollageItem item, boolean full, int maxSize) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.item = item;
        this.full = full;
        this.maxSize = maxSize;
    }

    /**
     * False when the view already waits for a load of this key; an older load of another key is
     * cancelled.
     */
    public static boolean shouldLoad(long key, ImageView imageView) {
        ThumbnailLoader loader = getLoader(imageView);
        if (loader != null) {
            if (loader.key == key) {
                return false;
            }
            // A cancelled loader never sets the view: AsyncTask skips onPostExecute, which also
            // checks isCancelled.
            loader.cancel(true);
        }
        return true;
    }

    public static ThumbnailLoader getLoader(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getLoader();
            }
        }
        return null;
    }

    public void load(Long[] keys) {
        // Set before the task starts, since shouldLoad reads it from the main thread; only the
        // first key counts.
        key = keys[0];
        // The thread pool lets several thumbnails decode side by side rather than one after
        // another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keys);
    }

    @Override
    public Bitmap doInBackground(Long... keys) {
        // A null result is ignored in onPostExecute, so the placeholder stays.
        if (item == null || item.getPath() == null) {
            return null;
        }
        // A grid thumbnail fills one of two columns, so half the full size is enough.
        int size = full ? maxSize : maxSize / 2;
        // With maxSize 800, a grid cell asks for 400 and the full view for 800.
        return ImageUtils.decodeFile(item.getPath(), size, item.orientation);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (isCancelled() || bitmap == null) {
            return;
        }
        ImageView imageView = imageViewReference.get();
        // Only the load the view still waits for may set its image.
        if (imageView != null && getLoader(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the placeholder while its loader runs.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a loader alive; null then means no load to match.
         */
        public final WeakReference<ThumbnailLoader> loaderReference;

        public AsyncDrawable(Resources res, Bitmap placeholder, ThumbnailLoader loader) {
            super(res, placeholder);
            loaderReference = new WeakReference<>(loader);
        }

        public ThumbnailLoader getLoader() {
            return loaderReference.get();
        }
    }
}
