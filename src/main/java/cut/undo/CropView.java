package cut.undo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.effect.ImageProcessor;

/**
 * The cut screen's photo, drawn through CutActivity.drawMatrix. The user traces a lasso around
 * what to cut out; once the finger lifts, the closed path and the photo cut to it go to the
 * activity's editor. In the blur state the photo is blurred outside the path by setBlurValue, and
 * in the translate state touches pan and zoom the drawing matrix instead of tracing.
 */
public class CropView extends View {
    public CutActivity activity;
    public Bitmap bitmap;
    public Bitmap shownBitmap;
    public Path path;
    public boolean stateBlur;
    public boolean translate;
    public ImageProcessor imageProcessor = new ImageProcessor();
    public Paint linePaint;
    public Matrix inverse = new Matrix();
    public MatrixGesture translateGesture = new MatrixGesture();

    public CropView(CutActivity activity, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        this.shownBitmap = bitmap;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    public void setStateBlur(boolean stateBlur) {
        this.stateBlur = stateBlur;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    /**
     * Blurs the photo outside the path by the given amount, keeps it sharp inside, and hands the
     * result to the activity.
     */
    public void setBlurValue(int value) {
        // Outside the blur state the slider value is ignored; nothing is redrawn or handed on.
        if (!stateBlur) {
            return;
        }
        Bitmap result = imageProcessor.process(activity, bitmap, value);
        if (path != null) {
            Canvas canvas = new Canvas(result);
            // The clip is undone by restore, so the clear and redraw below touch only the inside
            // of the path.
            canvas.save();
            canvas.clipPath(path);
            // Clearing first keeps blurred pixels from showing through any transparent parts of
            // the photo drawn next.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Drawn at 0,0 unscaled, since the path is in photo pixels.
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            canvas.restore();
        }
        shownBitmap = result;
        activity.setCurrentBitmap(result);
        invalidate();
    }

    /**
     * The photo with everything outside the path made transparent.
     */
    public Bitmap cutToPath(Path path) {
        // Same size as the photo, because the path was traced in photo coordinates.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default paint fills opaquely, so the closed path becomes the mask.
        canvas.drawPath(path, paint);
        // SRC_IN keeps photo pixels only where the mask has alpha; outside the path stays
        // transparent, and anti-aliasing softens the edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Photo and path share photo coordinates; this matrix maps both to the screen.
        canvas.concat(CutActivity.drawMatrix);
        canvas.drawBitmap(shownBitmap, 0f, 0f, null);
        // The dashed outline shows only while tracing.
        if (path != null && !stateBlur && !translate) {
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In translate mode every touch is consumed for panning and zooming, never traced.
        if (translate) {
            if (translateGesture.apply(event, CutActivity.drawMatrix)) {
                invalidate();
            }
            return true;
        }
        if (stateBlur) {
            // Not consumed, so a blur-state gesture gets no further events here.
            return false;
        }
        // Touches go back through the inverse matrix, so the path stays in photo pixels whatever
        // the pan or zoom.
        CutActivity.drawMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                // Relies on ACTION_DOWN having created the path.
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                // Closing joins the last point to the first, giving a region for the clip and the
                // mask.
                path.close();
                activity.setClipPath(path);
                activity.initFromBitmap(cutToPath(path));
                break;
            // Other actions, such as a second finger, are not consumed.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void release() {
        // Only a derived bitmap is recycled; the photo given to the constructor never is here.
        if (shownBitmap != bitmap && shownBitmap != null && !shownBitmap.isRecycled()) {
            shownBitmap.recycle();
        }
        imageProcessor.release();
    }
}
