package app.blur.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import app.sticker.StickerView;

import collage.editor.shape.ImageUtils;

import com.bramerel.collage.musically.grid.effect.ImageProcessor;

import cut.undo.MatrixGesture;
import cut.undo.UndoStateListener;

/**
 * The blur brush's canvas: the photo drawn at canvasMatrix, with an effect painted onto it along
 * the user's strokes, the blurred photo ("blur" mode) or transparency over the overlay (eraser).
 * Strokes, their undo/redo and the redraw brush are the sticker eraser's, run on a plain white
 * mask of the photo's size: what its strokes leave of the mask (resultBitmap) is where the photo
 * stays as it is. Mode 1 shows the effect where the brush went, mode 2 everywhere else.
 * Strokes are kept in the photo's pixels, so zooming does not move them.
 */
public class EraserView extends app.sticker.eraser.EraserView {
    public Bitmap photoBitmap;
    public Bitmap overlayBitmap;
    /**
     * The blurred photo; null in eraser mode, where the effect is transparency.
     */
    public Bitmap effectBitmap;
    public boolean blurMode;
    /**
     * The blur slider starts at 10, so the first blurred copy is made with it.
     */
    public int blurValue = 10;
    public ImageProcessor processor = new ImageProcessor();

    /**
     * Alpha where the photo shows: the mask's leftover in mode 1, its inverse in mode 2.
     */
    public Bitmap keepBitmap;
    public Canvas keepCanvas;
    public Bitmap outputBitmap;
    public Canvas outputCanvas;
    /**
     * The sticker eraser's onDraw also draws its result onto the canvas it gets; that is not
     * wanted here, so it gets this 1x1 one.
     */
    public Canvas replayCanvas;
    public Paint dstInPaint = new Paint();
    public Paint dstOutPaint = new Paint();
    public Paint dstOverPaint = new Paint();

    public Matrix canvasMatrix = new Matrix();
    public Matrix touchMatrix = new Matrix();
    public int mode = 1;
    public boolean zoomState = false;
    public MatrixGesture zoomGesture = new MatrixGesture();

    public UndoStateListener undoStateListener;
    public cut.undo.UndoRedoListener undoClickListener;

    public EraserView(Context context, Bitmap editBitmap, Boolean blur) {
        this(context, editBitmap, null, blur.booleanValue());
    }

    public EraserView(Context context, Bitmap editBitmap, Bitmap overlayBitmap) {
        this(context, editBitmap, overlayBitmap, false);
    }

    private EraserView(Context context, Bitmap editBitmap, Bitmap overlayBitmap, boolean blur) {
        // The sticker eraser works on a white mask of the photo's size rather than on the photo,
        // so its strokes are kept in the photo's pixels. -1 and null say the mask came from no
        // resource or file.
        super(context, new StickerView(context, createMask(editBitmap), null, null, null, -1, null));
        this.photoBitmap = editBitmap;
        this.overlayBitmap = overlayBitmap;
        this.blurMode = blur;
        // keepBitmap and outputBitmap have the photo's size, so the mask, the photo and the effect
        // all line up when drawn at 0,0.
        keepBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        keepCanvas = new Canvas(keepBitmap);
        outputBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        outputCanvas = new Canvas(outputBitmap);
        replayCanvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The effect goes under the kept photo.
        dstOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        if (blur) {
            // The first blurred copy uses blurValue (10). setBlurBitmap makes each later copy.
            effectBitmap = processor.process(context, editBitmap, blurValue);
        }
        undoClickListener = new cut.undo.UndoRedoListener() {
            @Override
            public void onUndo() {
                undo();
                updateUndoState();
            }

            @Override
            public void onRedo() {
                redo();
                updateUndoState();
            }
        };
    }

    public static Bitmap createMask(Bitmap photo) {
        Bitmap mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        return mask;
    }

    /**
     * Replays the strokes and makes outputBitmap: the photo where keepBitmap has alpha, the effect
     * under it.
     */
    public final void render() {
        // This replays the strokes into resultBitmap, so it has to run before resultBitmap is read
        // below.
        super.onDraw(replayCanvas);
        // Cleared each time because a drawBitmap with no paint blends over what is already there.
        // Without the clear, an undone stroke would keep its alpha in keepBitmap.
        keepCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mode == 1) {
            keepCanvas.drawBitmap(resultBitmap, 0.0f, 0.0f, null);
        } else {
            // White everywhere, then DST_OUT cuts away what is left of the mask, which gives the
            // inverse alpha.
            keepCanvas.drawColor(Color.WHITE);
            keepCanvas.drawBitmap(resultBitmap, 0.0f, 0.0f, dstOutPaint);
        }
        outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        outputCanvas.drawBitmap(photoBitmap, 0.0f, 0.0f, null);
        // DST_IN keeps the photo only where keepBitmap has alpha.
        outputCanvas.drawBitmap(keepBitmap, 0.0f, 0.0f, dstInPaint);
        if (effectBitmap != null) {
            // Where the photo was cut away, the blur shows through. In eraser mode there is no
            // effect, so those pixels stay transparent and the overlay drawn before shows through.
            outputCanvas.drawBitmap(effectBitmap, 0.0f, 0.0f, dstOverPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        render();
        canvas.save();
        // The overlay and the output are drawn under the same matrix, so they stay aligned when
        // zoomed.
        canvas.concat(canvasMatrix);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, null);
        }
        canvas.drawBitmap(outputBitmap, 0.0f, 0.0f, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomState) {
            return zoom(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A redraw stroke keeps the paint of the last draw, which may be older than the
            // brush size or hardness now.
            initStrokePaint();
        }
        // Touches arrive in view pixels, and the inverse matrix maps them into the photo's pixels.
        // If canvasMatrix cannot be inverted (a scale of 0), invert returns false and touchMatrix
        // keeps its last value.
        canvasMatrix.invert(touchMatrix);
        // The stroke gets a copy, so the caller's event stays in view pixels. The copy is recycled
        // once it has been used.
        MotionEvent photoEvent = MotionEvent.obtain(event);
        photoEvent.transform(touchMatrix);
        boolean handled = super.onTouchEvent(photoEvent);
        photoEvent.recycle();
        // Any touch may add a stroke or clear the redo list, so the buttons are refreshed after
        // each one.
        updateUndoState();
        return handled;
    }

    /**
     * The zoom tool pans and zooms the photo instead of painting.
     */
    public final boolean zoom(MotionEvent event) {
        // The event is always consumed, and the view redraws only when the gesture changed the
        // matrix.
        if (zoomGesture.apply(event, canvasMatrix)) {
            invalidate();
        }
        return true;
    }

    /**
     * Undo follows the strokes that can be taken back in the brush in use, redo those taken back.
     */
    public final void updateUndoState() {
        if (undoStateListener == null) {
            return;
        }
        // The undo and redo buttons follow the lists of whichever brush, erase or restore, is in
        // use.
        undoStateListener.setUndoEnabled(!(restoreMode ? restoreUndoPaths : undoPaths).isEmpty());
        undoStateListener.setRedoEnabled(!(restoreMode ? restoreRedoPaths : redoPaths).isEmpty());
    }

    public void setOnUndoStateListener(UndoStateListener listener) {
        this.undoStateListener = listener;
        // A new listener gets the current state at once, not only after the next touch.
        updateUndoState();
    }

    public cut.undo.UndoRedoListener getOnUndoClick() {
        return undoClickListener;
    }

    /**
     * The sticker eraser bakes the strokes into the mask on each switch, so picking the brush in
     * use again would leave its strokes no longer undoable; only a change is passed on.
     */
    public void setRestore(boolean restore) {
        if (restore != restoreMode) {
            setIsRestore(restore);
        }
        updateUndoState();
    }

    /**
     * The panel shows its tools when painting; hiding them is the zoom tool.
     */
    public void setStateZoom(boolean toolsVisible) {
        zoomState = !toolsVisible;
    }

    /**
     * value is the blur radius in pixels (the slider's count); the eraser has nothing to blur.
     */
    public void setBlurBitmap(int value) {
        blurValue = value;
        if (blurMode) {
            Bitmap old = effectBitmap;
            // The new copy is made before the old one is recycled, so effectBitmap never points at
            // a recycled bitmap. blurValue is kept even in eraser mode.
            effectBitmap = processor.process(getContext(), photoBitmap, value);
            ImageUtils.recycle(old);
        }
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setScale(float scale) {
        // This replaces the whole matrix, dropping any pan, zoom or top offset set before.
        canvasMatrix.setScale(scale, scale);
        invalidate();
    }

    public void setTranslate(float x) {
        // Added after the scale, so x is in view pixels.
        canvasMatrix.postTranslate(x, 0.0f);
        invalidate();
    }

    /**
     * Places the photo top pixels down, at its own size.
     */
    public void setCanvasMatrix(float top) {
        canvasMatrix.setTranslate(0.0f, top);
        invalidate();
    }

    /**
     * Alpha where the photo is kept, in the photo's pixels.
     */
    public Bitmap getMaskBitmap() {
        render();
        // This is the view's own bitmap: the next render overwrites it and release() recycles it.
        return keepBitmap;
    }

    /**
     * The photo with the strokes' effect, a copy that outlives release().
     */
    public Bitmap getOriginalBitmap() {
        render();
        return outputBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Frees what the view made; the photo and overlay belong to the caller.
     */
    public void release() {
        // After this, render would draw into recycled bitmaps, so the view must not be drawn
        // again.
        processor.release();
        ImageUtils.recycle(effectBitmap);
        ImageUtils.recycle(keepBitmap);
        ImageUtils.recycle(outputBitmap);
        ImageUtils.recycle(eraserBitmap);
        ImageUtils.recycle(eraseMaskBitmap);
        ImageUtils.recycle(stickerCopyBitmap);
        ImageUtils.recycle(resultBitmap);
        ImageUtils.recycle(stickerBitmap);
    }
}
