package collage.editor.shape;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap, file and text helpers shared by the app's screens.
 */
public class ImageUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Makes the view as wide as the screen less px pixels.
     */
    public static void resizeToScreenWidth(Activity activity, View view, float px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Math.round(activity.getResources().getDisplayMetrics().widthPixels - px);
        view.setLayoutParams(params);
    }

    /**
     * The longest side, at most maxSize, of an ARGB_8888 bitmap of which imageCount fit together in
     * an eighth of the heap.
     */
    public static int calculateMaxSize(Context context, int imageCount, float maxSize) {
        double side = Math.sqrt(Runtime.getRuntime().maxMemory() / 8.0 / 4.0 / imageCount);
        return (int) Math.min(maxSize, side);
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    public static int readOrientation(String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The bitmap turned clockwise by the given degrees; the bitmap itself when there is nothing to
     * turn.
     */
    public static Bitmap applyOrientation(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the file with its longer side at most maxSize (any size for a negative maxSize),
     * turned by rotation degrees; null when the file does not decode.
     */
    public static Bitmap decodeFile(String path, int maxSize, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return applyOrientation(fit(bitmap, maxSize), rotation);
    }

    /**
     * Decodes the resource with its longer side at most maxSize (any size for a negative maxSize).
     */
    public static Bitmap decodeResource(Resources resources, int resId, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeResource(resources, resId, options), maxSize);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * The bitmap scaled down to a width of 1500, the widest the editors take.
     */
    public static Bitmap shrink(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    /**
     * The bitmap scaled up to a width of 500, the narrowest the cut screen takes.
     */
    public static Bitmap enlarge(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Asks the runtime to free the memory of the bitmaps that the screen being left let go of.
     */
    public static void releaseMemory(Context context) {
        System.gc();
    }

    /**
     * Sets a title in the app's title font.
     */
    public static void applyFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A file Uri when asked for one, else the app's FileProvider Uri that other apps may read.
     */
    public static Uri getUriForFile(Context context, File file, boolean fileUri) {
        if (fileUri) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
