package lib.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import collage.editor.shape.UnityLog;

/**
 * Loads an image from a url into an ImageView: it is read and decoded off the main thread and set
 * on the main thread. A null url, or an image that does not load, leaves the view as it is.
 */
public class ImageLoader {
    /**
     * Shared by all loaders: at most two images download at once, and the rest wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Context context;
    private String url;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        // Copied, so a later load() on this builder does not change this request.
        final String source = url;
        if (source == null) {
            return;
        }
        // Captured here so the bitmap is set on the main thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // The stream is closed even when decoding fails.
                try (InputStream in = new URL(source).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    UnityLog.logVerbose("Image not loaded: " + source);
                    return;
                }
                // decodeStream gives null for data it cannot decode; the view is then left alone.
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
