/*
 * Shows the base bitmap scaled to fit the given bounds with its aspect ratio kept, measures itself
 * to exactly that scaled size, and lets TiltController draw the overlay and handle touches in
 * unscaled bitmap pixels. Construction posts a task that starts the controller's fade.
 */
package app.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class TiltView extends View {
    public float viewWidth;

    public float viewHeight;

    public float scale;

    public int scaledWidth;

    public int scaledHeight;

    public Bitmap bitmap;

    public Paint paint;

    public TiltController controller;

    public Bitmap overlayBitmap;
    public int bitmapWidth;
    public int bitmapHeight;


    public TiltView(Context context, Bitmap bitmap, Bitmap overlay, int viewWidth, int viewHeight, TiltSettings src) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        scale = 1.0F;

        // With a null context or bitmap no controller is made and scale stays 1.
        if (context != null && bitmap != null) {
            this.bitmap = bitmap;
            this.overlayBitmap = overlay;
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            controller = new TiltController(this, overlay, src, bitmapWidth, bitmapHeight);
            this.viewWidth = (float) viewWidth;
            this.viewHeight = (float) viewHeight;
            // Example: a 1000 x 800 bitmap in 1080 x 1920 bounds gives min(1.08, 2.4) = 1.08 and a
            // 1080 x 864 view.
            scale = Math.min(this.viewWidth / (float) bitmapWidth, this.viewHeight / (float) bitmapHeight);
            scaledWidth = (int) ((float) bitmapWidth * scale);
            scaledHeight = (int) ((float) bitmapHeight * scale);

            paint.setFilterBitmap(true);
            post(new TiltView.StartAnimationTask());
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Scaling the canvas first lets both the bitmap and the controller's overlay be drawn in
        // bitmap coordinates.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        controller.drawOverlay(canvas, overlayBitmap, bitmapWidth, bitmapHeight);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The incoming specs are ignored; the view always takes the scaled bitmap size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller works in bitmap pixels, so the touch is mapped back from the drawn scale.
        MotionEvent bitmapEvent = MotionEvent.obtain(event);
        // At scale 1.08 a touch at x 540 reaches the controller as 500; the copy is recycled after
        // use and the original event is left as it was.
        Matrix toBitmap = new Matrix();
        toBitmap.setScale(1.0F / scale, 1.0F / scale);
        bitmapEvent.transform(toBitmap);
        boolean handled = controller.onTouch(bitmapEvent);
        bitmapEvent.recycle();
        return handled;
    }

    public class StartAnimationTask implements Runnable {
        @Override
        public void run() {
            controller.startFade();
        }
    }

}
