/*
 * An editing view over one sticker's bitmap: erase mode cuts pixels away with feathered strokes,
 * and restore mode paints pixels back from a copy of the sticker taken when the view was built.
 * Each finished touch stroke is stored as a Path with its Paint in the current mode's undo stacks.
 * Once more than historyLimit strokes are stored, the oldest moves into history stacks that undo
 * no longer reaches. onDraw rebuilds everything from scratch on each frame: it resets the working
 * bitmap to stickerBitmap, replays every stored erase stroke and every restore stroke, composites
 * the result, and draws it with the sticker's matrix and alpha. setIsRestore switches modes by
 * baking the current result into stickerBitmap and dropping the other mode's strokes.
 */
package app.sticker.eraser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import app.sticker.StickerView;

import java.util.Stack;

import live.face.fliters.R;

public class EraserView extends View {

    /**
     * Source of the transform matrix and position read by the constructor and on every draw.
     */
    public StickerView sticker;

    /**
     * A cache of the eraser bitmap, used to perform the eraser function using Canvas.
     */
    public Bitmap eraserBitmap;
    /**
     * A canvas for drawing the current eraser path onto the bitmap.
     */
    public Canvas eraserCanvas = new Canvas();
    /**
     * Internal {@link android.graphics.Paint} used to draw the eraser onto {@link #eraserCanvas}.
     */
    public Paint eraserPaint = new Paint();

    public Paint bitmapPaint = new Paint(); // draws the result with the sticker's alpha
    /**
     * Used to render the eraser path onto {@link #eraserCanvas}.
     */
    public Path currentPath = new Path();

    /**
     * Scratch path refilled on each draw with an offset copy of a stored path, so stored paths
     * stay in view touch coordinates.
     */
    public Path tempPath = new Path();

    public Paint strokePaint; // for restore drawing

    public Canvas maskCanvas; //copy behavior of eraserCanvas, but for mask instead of data

    public Bitmap eraseMaskBitmap; //copy erase pattern to mask for applying restoring
    public Bitmap stickerCopyBitmap; // copy of the sticker, painted through the restore mask

    /**
     * Composite of the erased bitmap with the restored mask, rebuilt on every onDraw;
     * getSourceBitmap returns it, and leaving restore mode bakes it into stickerBitmap.
     */
    public Bitmap resultBitmap;
    public Canvas resultCanvas;

    public Paint maskPaint; // for restore drawing

    /**
     * Base image each frame starts from; setIsRestore replaces it.
     */
    public Bitmap stickerBitmap;

    /**
     * Brush diameter in pixels from the "size" setting; it sets the width of erase and restore
     * strokes and the radius of the touch circle.
     */
    public float strokeWidth;

    /**
     * The three stacks for each mode are parallel by index: history holds strokes past the undo
     * limit, undo holds strokes that can still be undone, and redo holds undone strokes. The Paint
     * is stored per stroke so each stroke keeps its own width and blur.
     */
    public Stack<Path> historyPaths = new Stack<>();
    public Stack<Paint> historyPaints = new Stack<>();
    public Stack<Path> undoPaths = new Stack<>();
    public Stack<Paint> undoPaints = new Stack<>();
    public Stack<Path> redoPaths = new Stack<>();
    public Stack<Paint> redoPaints = new Stack<>();

    /**
     * Same three-level layout as the erase stacks above, used only while restoreMode is true.
     */
    public Stack<Path> restoreHistoryPaths = new Stack<>();
    public Stack<Paint> restoreHistoryPaints = new Stack<>();
    public Stack<Path> restoreUndoPaths = new Stack<>();
    public Stack<Paint> restoreUndoPaints = new Stack<>();
    public Stack<Path> restoreRedoPaths = new Stack<>();
    public Stack<Paint> restoreRedoPaints = new Stack<>();

    /**
     * Maximum number of undoable strokes per mode, read from resources.
     */
    public final int historyLimit;
    /**
     * Feather setting where 100 or more means no blur and lower values blur more.
     */
    public float blurRadius = 50.0f;
    public Matrix inverseMatrix = new Matrix();
    /**
     * Together with inverseMatrix, maps a view touch point to bitmap pixel coordinates, that is,
     * the sticker-local point minus the sticker position at which the bitmap is drawn.
     */
    public Matrix offsetMatrix = new Matrix();
    /**
     * Last touch point, used only to draw the brush circle while a stroke is in progress.
     */
    public float lastTouchX = 0;
    public float lastTouchY = 0;
    /**
     * Chooses which stacks a finished stroke joins and whether the live stroke erases or restores.
     */
    public boolean restoreMode = false;


    /**
     * Needs a sticker whose saved bitmap is non-null, since every buffer is sized from it. The
     * brush width is read from the same preferences key that EraserBrush writes, with a default of
     * 50.
     */
    public EraserView(Context context, StickerView sticker) {
        super(context);

        stickerBitmap = sticker.getSavedStickerBitmap();
        this.sticker = sticker;
        sticker.transform.matrix.invert(inverseMatrix);

        float[] values = new float[9];
        sticker.transform.matrix.getValues(values);

        float[] bitmapOrigin = new float[2];
        bitmapOrigin[0] = sticker.transform.positionX;
        bitmapOrigin[1] = sticker.transform.positionY;
        sticker.transform.matrix.mapPoints(bitmapOrigin);

        // Example: with scale 2, translation (10,20) and position (5,5), the mapped origin is
        // (20,30), so the offset is (-10,-10). A touch at (30,40) then becomes (20,30), and the
        // inverse maps that to (5,5), which is the local point (10,10) minus the position.
        offsetMatrix.postTranslate(values[2] - bitmapOrigin[0], values[5] - bitmapOrigin[1]);

        bitmapPaint.setAlpha(sticker.getBitmapAlpha());

        SharedPreferences settings = context.getSharedPreferences("setting", 0);
        strokeWidth = settings.getInt("size", 50);
        historyLimit = context.getResources().getInteger(R.integer.eraser_sticker_history_max);

        // resetBitmap needs stickerBitmap, assigned above, so this order matters.
        resetBitmap();
        initEraserPaint();

        eraseMaskBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        // Restore strokes paint from this copy of the sticker as it was when the view was built,
        // so they bring back original pixels even after stickerBitmap has been rebaked.
        stickerCopyBitmap = Bitmap.createBitmap(stickerBitmap);
        resultBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        resultCanvas = new Canvas(resultBitmap);
        maskCanvas = new Canvas(eraseMaskBitmap);
        // Starts untransformed; onDraw switches it to the inverse matrix while replaying strokes.
        maskCanvas.setMatrix(null);


    }

    /**
     * Creates a fresh ARGB_8888 working bitmap the size of stickerBitmap, with the sticker drawn
     * into it at the origin.
     */
    public final void resetBitmap() {
        if (stickerBitmap != null) {
            eraserBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        eraserCanvas.setBitmap(eraserBitmap);
        eraserCanvas.setMatrix(null);
        eraserCanvas.drawBitmap(stickerBitmap, 0, 0, null);
    }

    /**
     * With alpha 0 and SRC_OUT, the stroke leaves fully transparent pixels wherever it lands.
     * Called on every ACTION_DOWN, so each stroke picks up the current width and feather and keeps
     * its own Paint in the stacks.
     */
    public void initEraserPaint() {
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        BlurMaskFilter blur = null;
        // for smooth bitmap edgy with feathering effect
        if (!(blurRadius >= 100.0f)) {
            if (!(strokeWidth <= 0.0f)) {
                if (!(blurRadius <= 0.0f)) {
                    blur = new BlurMaskFilter(((100.0f - blurRadius) * strokeWidth
                            * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL);
                } else {
                    blur = new BlurMaskFilter(strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL);
                }
            }
        }
        eraserPaint.setMaskFilter(blur);
    }

    /**
     * Builds the opaque black, feathered restore stroke that marks the mask, and maskPaint with
     * SRC_IN, which keeps the sticker copy only where the mask already has alpha. Runs at the
     * start of every onDraw, so a restore stroke stored on ACTION_UP keeps the paint built in the
     * last frame.
     */
    public final void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);

        BlurMaskFilter blur = null;
        // for smooth bitmap edgy with feathering effect
        if (!(blurRadius >= 100.0f)) {
            if (!(strokeWidth <= 0.0f)) {
                if (!(blurRadius <= 0.0f)) {
                    blur = new BlurMaskFilter(((100.0f - blurRadius) * strokeWidth
                            * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL);
                } else {
                    blur = new BlurMaskFilter(strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL);
                }
            }
        }
        strokePaint.setMaskFilter(blur);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Redo moves the top stroke from the redo stack back to the undo stack. Listeners hear
     * onHistoryCleared once the redo stack is empty.
     */
    public void redo() {
        if (restoreMode) {
            if (restoreRedoPaths.isEmpty()) return;

            // onDraw rebuilds the bitmap from the stacks, so moving the stroke back onto the undo
            // stack is what makes it show again.
            resetBitmap();
            restoreUndoPaths.push(restoreRedoPaths.pop());
            restoreUndoPaints.push(restoreRedoPaints.pop());

            invalidate();
            if (undoRedoListener == null) return;

            // After a redo, undo is available again, which is why onUndoStep is reported.
            undoRedoListener.onUndoStep();
            if (restoreRedoPaths.isEmpty()) {
                undoRedoListener.onHistoryCleared();
            }
        } else {
            if (redoPaths.isEmpty()) return;

            resetBitmap();
            undoPaths.push(redoPaths.pop());
            undoPaints.push(redoPaints.pop());

            invalidate();
            if (undoRedoListener == null) return;

            undoRedoListener.onUndoStep();
            if (redoPaths.isEmpty()) {
                undoRedoListener.onHistoryCleared();
            }
        }
    }

    /**
     * Moves the newest stroke of the current mode from undo to redo; history strokes stay in
     * place. The listener hears onRedoStep, then onUndoFinished once the undo stack is empty.
     */
    public void undo() {
        if (restoreMode) {
            if (restoreUndoPaths.isEmpty()) return;

            restoreRedoPaths.push(restoreUndoPaths.pop());
            restoreRedoPaints.push(restoreUndoPaints.pop());

            invalidate();
            if (undoRedoListener == null) return;

            undoRedoListener.onRedoStep();
            if (restoreUndoPaths.isEmpty()) {
                undoRedoListener.onUndoFinished();
            }
        } else {
            if (undoPaths.isEmpty()) return;

            resetBitmap();
            redoPaths.push(undoPaths.pop());
            redoPaints.push(undoPaints.pop());

            invalidate();
            if (undoRedoListener == null) return;

            undoRedoListener.onRedoStep();
            if (undoPaths.isEmpty()) {
                undoRedoListener.onUndoFinished();
            }
        }
    }

    /**
     * Empties the mask to full transparency so each frame replays restore strokes from nothing.
     */
    public final void clearMask() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Clears first so semi-transparent sticker pixels are not drawn over the previous frame and
     * darkened; the canvas is left with an identity matrix.
     */
    public void restoreBase() {
        eraserCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        eraserCanvas.setMatrix(null);
        eraserCanvas.drawBitmap(stickerBitmap, 0, 0, null);


    }

    @Override
    public void onDraw(Canvas canvas) {

        // Each frame starts from a clean base and mask, with a restore paint reflecting the
        // current width and feather.
        restoreBase();
        clearMask();
        initStrokePaint();

        sticker.transform.matrix.invert(inverseMatrix);
        // Output is drawn in the sticker's own space so it lands where the sticker appears on
        // screen.
        canvas.setMatrix(sticker.transform.matrix);

        //eraserBitmap is result of eraser behavior

        // unscale/unmove canvas before get screen touch event
        eraserCanvas.setMatrix(inverseMatrix);
        maskCanvas.setMatrix(inverseMatrix);

        // Each restore stroke marks the mask, then the sticker copy is stamped through it with an
        // identity matrix in bitmap coordinates before the inverse matrix is reapplied for the
        // next path. The paint is found by the path's index in its parallel stack.
        for (Path path : restoreHistoryPaths) {
            tempPath.reset();
            tempPath.addPath(path, offsetMatrix);
            maskCanvas.drawPath(tempPath, restoreHistoryPaints.elementAt(restoreHistoryPaths.indexOf(path)));
            maskCanvas.setMatrix(null);
            maskCanvas.drawBitmap(stickerCopyBitmap, 0, 0, maskPaint);
            maskCanvas.setMatrix(inverseMatrix);
        }

        for (Path path : restoreUndoPaths) {
            tempPath.reset();
            tempPath.addPath(path, offsetMatrix);
            maskCanvas.drawPath(tempPath, restoreUndoPaints.elementAt(restoreUndoPaths.indexOf(path)));
            maskCanvas.setMatrix(null);
            maskCanvas.drawBitmap(stickerCopyBitmap, 0, 0, maskPaint);
            maskCanvas.setMatrix(inverseMatrix);
        }

        // History and then undo strokes are replayed oldest first; redo strokes are skipped, which
        // is how an undone stroke disappears.
        for (Path path : historyPaths) {
            tempPath.reset();
            tempPath.addPath(path, offsetMatrix);
            eraserCanvas.drawPath(tempPath, historyPaints.elementAt(historyPaths.indexOf(path)));
        }

        for (Path path : undoPaths) {
            tempPath.reset();
            tempPath.addPath(path, offsetMatrix);
            eraserCanvas.drawPath(tempPath, undoPaints.elementAt(undoPaths.indexOf(path)));
        }

        // Non-null only from ACTION_DOWN until ACTION_UP.
        if (currentPath != null) {

            if (restoreMode) {
                tempPath.reset();
                tempPath.addPath(currentPath, offsetMatrix);
                maskCanvas.drawPath(tempPath, strokePaint);
                maskCanvas.setMatrix(null);
                maskCanvas.drawBitmap(stickerCopyBitmap, 0, 0, maskPaint);
                maskCanvas.setMatrix(inverseMatrix);
            } else {
                tempPath.reset();
                tempPath.addPath(currentPath, offsetMatrix);
                eraserCanvas.drawPath(tempPath, eraserPaint);
            }

            // show the touch area
            float touchPoint[] = {lastTouchX, lastTouchY};
            Paint touchPaint = new Paint();
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setColor(Color.RED);
            touchPaint.setStrokeWidth(5);
            offsetMatrix.mapPoints(touchPoint);
            eraserCanvas.drawCircle(touchPoint[0], touchPoint[1], strokeWidth / 2f, touchPaint);
        }

        // finally draw the bitmap on the canvas
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        resultCanvas.drawBitmap(eraserBitmap, 0, 0, null);
        resultCanvas.drawBitmap(eraseMaskBitmap, 0, 0, null);


        // The bitmap is placed at the sticker position under the sticker matrix, matching the
        // offset used for strokes.
        canvas.drawBitmap(resultBitmap, sticker.transform.positionX, sticker.transform.positionY, bitmapPaint);
        super.onDraw(canvas);
    }

    /**
     * ACTION_DOWN rebuilds the erase paint and starts a path. ACTION_MOVE extends the path and
     * redraws. ACTION_UP completes the stroke, clears the current mode's redo stacks and stores
     * the stroke. Any other action returns false without consuming the event and leaves the stroke
     * as it is.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float posX = event.getX();
        float posY = event.getY();

        lastTouchX = posX;
        lastTouchY = posY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initEraserPaint();
                currentPath = new Path();
                break;

            case MotionEvent.ACTION_MOVE:
                // The first move anchors the path at the touch point instead of the origin.
                if (currentPath.isEmpty()) {
                    currentPath.moveTo(posX, posY);
                }
                currentPath.lineTo(posX, posY);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A tap with no move starts here too; an empty path would begin at (0,0).
                if (currentPath.isEmpty()) {
                    currentPath.moveTo(posX, posY);
                }
                currentPath.lineTo(posX, posY);
                if (restoreMode) {
                    restoreRedoPaths.clear();
                    restoreRedoPaints.clear();
                    // Redo is gone and undo is available, reported in that order.
                    if (undoRedoListener != null) {
                        undoRedoListener.onHistoryCleared();
                        undoRedoListener.onUndoStep();
                    }

                    restoreUndoPaths.push(currentPath);
                    restoreUndoPaints.push(strokePaint);
                    // Example: with a limit of 10, the eleventh stroke pushes the oldest one into
                    // history, where undo can no longer reach it.
                    if (restoreUndoPaths.size() > historyLimit) {
                        restoreHistoryPaths.push(restoreUndoPaths.firstElement());
                        restoreHistoryPaints.push(restoreUndoPaints.firstElement());
                        restoreUndoPaths.remove(0);
                        restoreUndoPaints.remove(0);
                    }

                } else {
                    redoPaths.clear();
                    redoPaints.clear();
                    if (undoRedoListener != null) {
                        undoRedoListener.onHistoryCleared();
                        undoRedoListener.onUndoStep();
                    }

                    undoPaths.push(currentPath);
                    // A new eraserPaint is created on the next ACTION_DOWN, so the Paint stored
                    // here is not changed afterwards.
                    undoPaints.push(eraserPaint);
                    if (undoPaths.size() > historyLimit) {
                        historyPaths.push(undoPaths.firstElement());
                        historyPaints.push(undoPaints.firstElement());
                        undoPaths.remove(0);
                        undoPaints.remove(0);
                    }
                }

                invalidate();
                // Clearing this stops onDraw from drawing the live stroke and the touch circle.
                currentPath = null;

                break;

            default:
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Reflects the composite from the most recent onDraw.
     */
    public Bitmap getSourceBitmap() {
        return resultBitmap;
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * The erase paint picks up the new width on the next ACTION_DOWN, and the restore paint on the
     * next draw.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        invalidate();
    }

    /**
     * Entering restore mode rebuilds stickerBitmap from the erased bitmap and drops every erase
     * stack; leaving it rebuilds stickerBitmap from the composite and drops every restore stack.
     * Strokes from the mode being left are therefore baked in and can no longer be undone.
     */
    public void setIsRestore(boolean isRestore) {
        restoreMode = isRestore;
        if (isRestore) {
            stickerBitmap = Bitmap.createScaledBitmap(eraserBitmap, eraserBitmap.getWidth(), eraserBitmap.getHeight(), false);
            historyPaths.clear();
            historyPaints.clear();
            undoPaths.clear();
            undoPaints.clear();
            redoPaths.clear();
            redoPaints.clear();
        } else {
            stickerBitmap = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), false);
            restoreHistoryPaths.clear();
            restoreHistoryPaints.clear();
            restoreUndoPaths.clear();
            restoreUndoPaints.clear();
            restoreRedoPaths.clear();
            restoreRedoPaints.clear();
        }
        invalidate();
    }

    /**
     * May be null; every notification checks it first.
     */
    public UndoRedoListener undoRedoListener;

    public void setUndoRedoStateChangeListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /**
     * Listener calls report availability: onUndoStep follows a new stroke or a redo, onRedoStep
     * follows an undo, onHistoryCleared means redo is empty, and onUndoFinished means undo is
     * empty.
     */
    public interface UndoRedoListener {
        void onUndoFinished();

        void onRedoStep();

        void onHistoryCleared();

        void onUndoStep();
    }

}
