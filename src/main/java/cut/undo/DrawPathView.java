/*
 * A touch-driven view that erases from or restores a sticker bitmap, keeping a separate bitmap
 * history for erase strokes and for restore strokes. onTouchEvent maps each touch through the
 * inverse of CutActivity.drawMatrix into bitmap coordinates and extends erasePath or restorePath.
 * onDraw paints the active path and, once a stroke has ended, appends a snapshot to undoBitmaps or
 * restoreBitmaps. Restore strokes go into mCacheBitmap, are filled with CutActivity.sourceCopy and
 * are then composited onto eraserBitmap, which is drawn and passed to changeListener.
 * undoClickListener moves undoIndex or restoreIndex and reloads stickerBitmap or restoreStep,
 * while setRestore switches mode and empties both histories; changeListener and undoStateListener
 * must be set before the first draw.
 */
package cut.undo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import app.sticker.StickerView;

import app.sticker.eraser.EraserView;

import collage.editor.shape.ImageUtils;

import com.bramerel.collage.musically.grid.cut.CutActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawPathView extends EraserView {


    /**
     * Base erase step, stored at index 0 of undoBitmaps until setRestore clears that list.
     */
    public Bitmap firstBitmap;
    /**
     * Erase history: each entry is built from eraserBitmap after a finished erase stroke, and
     * undoIndex marks the step on screen.
     */
    public List<Bitmap> undoBitmaps = new ArrayList<>();
    /**
     * Restore history of mCacheBitmap layers, starting with a transparent bitmap; restoreIndex
     * marks the layer held in restoreStep.
     */
    public List<Bitmap> restoreBitmaps = new ArrayList<>();
    public boolean restoreMode = false;
    public int undoIndex = 0;
    /**
     * Set on ACTION_UP so the next onDraw commits the stroke to history; onDraw clears it again.
     */
    public boolean strokeFinished = false;
    public int restoreIndex = 0;
    /**
     * Filled from cropPath clipped to clipRegion, the saved sticker's bounds, when a center is
     * computed.
     */
    public Region region;
    public Region clipRegion;
    /**
     * Inverse of CutActivity.drawMatrix, refreshed each draw, turning screen touches into bitmap
     * coordinates.
     */
    public Matrix matrix = new Matrix();
    public final Canvas mCanvas;
    /**
     * Restore layer: restoreStep plus the live restore stroke, masked with the source image.
     */
    public Bitmap mCacheBitmap;
    public Path erasePath;
    public Path restorePath;
    /**
     * Bitmap coordinates of the current touch; both zero means no touch circle is drawn.
     */
    public float touchX;
    public float touchY;
    public OnBitmapChangeListener changeListener;
    public Bitmap savedStickerBitmap;
    public Path cropPath;
    public Paint touchCirclePaint;
    public Bitmap restoreStep;
    public UndoStateListener undoStateListener;
    public Paint maskPaint;
    public Paint restorePaint;
    public cut.undo.UndoRedoListener undoClickListener;

    public DrawPathView(Context context, StickerView sticker) {
        super(context, sticker);
        savedStickerBitmap = sticker.getSavedStickerBitmap();
        region = new Region();
        clipRegion = new Region(0, 0, savedStickerBitmap.getWidth(), savedStickerBitmap.getHeight());
        // Set here so touches that arrive before the first onDraw already map into bitmap space.
        CutActivity.drawMatrix.invert(matrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        // mCacheBitmap and restoreStep share stickerBitmap's size and config so they can be drawn at
        // 0,0 over eraserBitmap.
        mCacheBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        this.restoreStep = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        mCanvas = new Canvas(mCacheBitmap);
        initPaints();
        // Seeds both histories from stickerBitmap, so it must run after the superclass
        // constructor.
        initBitmaps();
    }


    public DrawPathView(Context context, StickerView sticker, Path path) {
        super(context, sticker);
        // Assigned before the center getters run so they measure the crop path's bounds.
        this.cropPath = path;

        this.savedStickerBitmap = sticker.getSavedStickerBitmap();
        this.region = new Region();
        this.clipRegion = new Region(0, 0, savedStickerBitmap.getWidth(), savedStickerBitmap.getHeight());
        CutActivity.drawMatrix.invert(this.matrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        mCacheBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        mCanvas = new Canvas(mCacheBitmap);
        this.restoreStep = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        initPaints();
        initBitmaps();
    }

    /**
     * Called on every onDraw, so new strokeWidth or blurRadius values take effect on the next
     * frame.
     */
    private void initPaints() {

        restorePaint = new Paint();
        restorePaint.setAntiAlias(true);
        restorePaint.setColor(Color.BLACK);
        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeJoin(Paint.Join.BEVEL);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeWidth(strokeWidth);
        // Softer edges for lower blur values; no blur at 100 or for an empty stroke
        if (blurRadius >= 100.0F || strokeWidth <= 0.0F) {
            restorePaint.setMaskFilter(null);
        } else if (blurRadius > 0.0F) {
            // With strokeWidth 40 and blurRadius 50 this is 40 × 50 × 1.8 / 200 = 18; the branch
            // below gives 40 × 1.8 / 2 = 36, the same value this formula yields at radius 0, and
            // also takes negative radii.
            float width = strokeWidth * (100.0F - blurRadius) * 1.8F / 200.0F;
            restorePaint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.NORMAL));
        } else {
            restorePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8F / 2.0F, BlurMaskFilter.Blur.NORMAL));
        }

        this.maskPaint = new Paint();
        // SRC_IN keeps the source image only where mCacheBitmap already has alpha, that is, the
        // restore stroke and earlier restored area.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.touchCirclePaint = new Paint();
        this.touchCirclePaint.setStyle(Paint.Style.STROKE);
        this.touchCirclePaint.setColor(Color.RED);
        this.touchCirclePaint.setStrokeWidth(5.0F);
    }

    private void clearCanvas() {
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mCanvas.setMatrix(null);
    }

    @Override
    public float getBlurRadius() {
        return this.blurRadius;
    }

    /**
     * Rounds down to whole pixels: with a crop path, bounds left 10 and right 25 give (25 + 10) /
     * 2 = 17.
     */
    public float getCenterX() {
        if (this.cropPath != null) {
            region.setPath(cropPath, clipRegion);
            Rect bounds = region.getBounds();
            return (bounds.right + bounds.left) / 2;
        }
        return savedStickerBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        if (this.cropPath != null) {
            region.setPath(cropPath, clipRegion);
            Rect bounds = region.getBounds();
            return (bounds.bottom + bounds.top) / 2;
        }
        return savedStickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return eraserBitmap;
    }

    public cut.undo.UndoRedoListener getOnUndoClickListener() {
        return this.undoClickListener;
    }

    @Override
    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints are rebuilt before drawing so the stroke uses the current width and blur.
        initEraserPaint();
        initPaints();

        // The view draws through drawMatrix, and its inverse is refreshed so later touches match
        // the current transform.
        canvas.setMatrix(CutActivity.drawMatrix);
        CutActivity.drawMatrix.invert(matrix);
        clearCanvas();
        restoreBase();

        // Clears the cache again after restoreBase so each frame starts from restoreStep alone.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // restoreStep is the restore step on screen; the current restore stroke is drawn on top of
        // it.
        mCanvas.drawBitmap(restoreStep, 0.0F, 0.0F, null);

        // Restored areas show the source image through the restore stroke
        if (restorePath != null) {
            mCanvas.setMatrix(null);
            mCanvas.drawPath(restorePath, restorePaint);
            // Drawn after the path so SRC_IN fills only the restored area with the source image.
            mCanvas.drawBitmap(CutActivity.sourceCopy, 0.0F, 0.0F, maskPaint);
        }

        if (erasePath != null) {
            eraserCanvas.setMatrix(null);
            // No matrix is needed because the path's points are already in bitmap coordinates.
            eraserCanvas.drawPath(this.erasePath, eraserPaint);
        }

        // A finished stroke is stored as a new history step
        if (strokeFinished) {
            if (restoreMode) {
                // restoreStep is replaced so later frames start from the committed layer, and
                // restoreIndex points at the new last entry.
                Bitmap b = Bitmap.createBitmap(mCacheBitmap);
                restoreStep = Bitmap.createBitmap(b);
                restoreBitmaps.add(b);
                restoreIndex = restoreBitmaps.size() - 1;
                restorePath = null;
            } else {
                // Taken before mCacheBitmap is drawn onto eraserBitmap below, so this step holds
                // eraserBitmap with the erase stroke applied.
                Bitmap b = Bitmap.createBitmap(eraserBitmap);
                stickerBitmap = Bitmap.createBitmap(b);
                undoBitmaps.add(b);
                undoIndex = undoBitmaps.size() - 1;
                erasePath = null;
            }

            strokeFinished = false;
        }

        // Lays the restore layer over the erased bitmap before it is shown and reported.
        eraserCanvas.drawBitmap(mCacheBitmap, 0.0F, 0.0F, null);
        canvas.drawBitmap(eraserBitmap,0.0f,0.0f,bitmapPaint);
        // Called unconditionally, so changeListener must be set before the view first draws.
        changeListener.onBitmapChanged(eraserBitmap);
        // Only the history of the active mode drives the undo and redo buttons.
        updateUndoState(restoreMode ? restoreBitmaps : undoBitmaps, restoreMode ? restoreIndex:undoIndex);
        // ACTION_UP zeroes both coordinates, which hides the circle between strokes.
        if (touchX != 0.0F && touchY != 0.0F)
            canvas.drawCircle(touchX, touchY, strokeWidth / 2, this.touchCirclePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] dst = new float[2];
        // Maps the screen point through the inverse draw matrix, so path points land in bitmap
        // pixels.
        matrix.mapPoints(dst, new float[]{event.getX(), event.getY()});
        touchX = dst[0];
        touchY = dst[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A stroke begun after an undo discards the redo steps first, so the new step
                // follows the current one.
                trimHistory();
                if (restoreMode) {
                    // Only starts a path if none is pending; onDraw nulls the path when it commits
                    // a stroke.
                    if (restorePath == null) {
                        restorePath = new Path();
                        restorePath.moveTo(touchX, touchY);
                    }
                } else {
                    if (erasePath == null) {
                        erasePath = new Path();
                        erasePath.moveTo(touchX, touchY);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (restoreMode) {
                    // Relies on ACTION_DOWN having created the path for this mode.
                    restorePath.lineTo(touchX, touchY);
                } else {
                    erasePath.lineTo(touchX, touchY);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (restoreMode) {
                    restorePath.lineTo(touchX, touchY);
                } else {
                    erasePath.lineTo(touchX, touchY);
                }

                // The stroke is committed by the onDraw that invalidate triggers below.
                strokeFinished = true;
                touchX = 0.0F;
                touchY = 0.0F;
                break;
            }

            default:
                // Other actions neither redraw nor consume the event.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Index 0 of each history is its base, which undo never goes below.
     */
    public final void initBitmaps() {
        firstBitmap = Bitmap.createBitmap(stickerBitmap);
        undoBitmaps.add(firstBitmap);
        Bitmap emptyBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());
        // A bitmap created with only a size and config is fully transparent, so restore starts
        // with nothing restored.
        restoreBitmaps.add(emptyBitmap);
    }

    // Drops the redo steps beyond the current index before a new stroke starts
    public final void trimHistory() {
        if(restoreMode){
            // With 5 entries and index 2, entries 0 to 2 are kept and the next stroke becomes
            // entry 3.
            if(restoreIndex < restoreBitmaps.size() - 1) {
                List<Bitmap> newList = new ArrayList<>();
                for (int i = 0; i <= restoreIndex; i++) {
                    newList.add(restoreBitmaps.get(i));
                }

                // Refilled in place, so the field keeps the same list object.
                restoreBitmaps.clear();
                for (Bitmap b:newList) {
                    restoreBitmaps.add(b);
                }
            }
        }else{
            if(undoIndex < undoBitmaps.size() - 1) {
                List<Bitmap> newList = new ArrayList<>();
                for (int i = 0; i <= undoIndex; i++) {
                    newList.add(undoBitmaps.get(i));
                }

                undoBitmaps.clear();
                for (Bitmap b:newList) {
                    undoBitmaps.add(b);
                }
            }
        }
    }

    /**
     * Recycles only the cache and sticker bitmaps; the history lists keep their bitmaps.
     */
    public void recycleBitmaps(){
        ImageUtils.recycle(mCacheBitmap);
        ImageUtils.recycle(stickerBitmap);
    }

    /**
     * With 3 entries and index 1, redo and undo are both enabled; with index 2 redo is off; with
     * index 0 undo is off.
     */
    public final void updateUndoState(List<Bitmap> list, int index) {
        if (list.size() > 0) {
            if (index < list.size() - 1) {
                undoStateListener.setRedoEnabled(true);
            } else {
                undoStateListener.setRedoEnabled(false);
            }

            undoStateListener.setUndoEnabled(true);
        } else {
            // An empty list, as after setRestore, turns undo off and leaves redo as it was.
            undoStateListener.setUndoEnabled(false);
        }
        if (index == 0) {
            undoStateListener.setUndoEnabled(false);
        }
    }

    @Override
    public void setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
    }

    public void setOnEraserChange(OnBitmapChangeListener listener) {
        this.changeListener = listener;
        invalidate();
    }

    /**
     * A null listener is ignored; a new one starts with both buttons disabled.
     */
    public void setOnUndoStateListener(UndoStateListener listener) {
        if (listener != null) {
            undoStateListener = listener;
            undoStateListener.setUndoEnabled(false);
            undoStateListener.setRedoEnabled(false);
        }
    }

    public void setPath(Path path) {
        this.cropPath = path;
    }

    public void setRestore(boolean restore) {
        restoreMode = restore;
        // Scaling to the same size builds a new base bitmap from the current result for the next
        // mode.
        stickerBitmap = Bitmap.createScaledBitmap(eraserBitmap, eraserBitmap.getWidth(), eraserBitmap.getHeight(), false);
        restoreStep = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        // Both histories are left empty with no base entry re-added, so undo cannot cross a mode
        // switch.
        restoreBitmaps.clear();
        undoBitmaps.clear();
        undoIndex = 0;
        restoreIndex = 0;
        invalidate();
    }

    @Override
    public void setStrokeWidth(float size) {
        strokeWidth = size;
        invalidate();
    }

    public final void initUndoListener() {
        // Redo and undo move the active index by one and clamp it to the list's range, then reload
        // that step.
        undoClickListener = new cut.undo.UndoRedoListener() {
            @Override
            public void onRedo() {
                if (!restoreMode) {
                    if (undoBitmaps.size() > 0) {
                        undoIndex++;

                        if (undoIndex == undoBitmaps.size()) {
                            undoIndex = undoBitmaps.size() - 1;
                        }
                        // The chosen erase step becomes stickerBitmap for the next draw.
                        stickerBitmap = Bitmap.createBitmap(undoBitmaps.get(undoIndex));
                        // Any unfinished stroke is discarded so it is not drawn over the reloaded
                        // step.
                        erasePath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else {
                    if (restoreBitmaps.size() > 0) {
                        restoreIndex++;
                        if (restoreIndex == restoreBitmaps.size()) {
                            restoreIndex = restoreBitmaps.size() - 1;
                        }
                        restoreStep = Bitmap.createBitmap(restoreBitmaps.get(restoreIndex));
                        erasePath = null;
                        restorePath = null;
                        invalidate();
                    }
                }
                invalidate();
            }
            @Override
            public void onUndo() {
                if (!restoreMode) {
                    if (undoBitmaps.size() > 0) {
                        undoIndex--;
                        if (undoIndex < 0) {
                            undoIndex = 0;
                        }
                        stickerBitmap = Bitmap.createBitmap(undoBitmaps.get(undoIndex));
                        erasePath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else {
                    if (restoreBitmaps.size() > 0) {
                        restoreIndex--;
                        if (restoreIndex < 0) {
                            restoreIndex = 0;
                        }
                        // The chosen restore layer becomes the base that onDraw paints into the
                        // cache.
                        restoreStep = Bitmap.createBitmap(restoreBitmaps.get(restoreIndex));
                        erasePath = null;
                        restorePath = null;
                        invalidate();
                    }
                }
                invalidate();
            }
        };
    }

    public interface OnBitmapChangeListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    /**
     * Returns the same stroke width as getStrokeWidth.
     */
    public float getSize() {
        return strokeWidth;
    }
}
