/*
 * An Android screen that loads a picture, lets the user trace an outline on it, refines the cut
 * with an eraser/restore brush and a blur edge, then crops the bitmap to the outline's bounds and
 * saves it as a PNG. The picture comes from a path in the intent or from the internal file
 * temp.png, depending on the "from" extra kept in fromSource. The same value later picks how the
 * result is saved and where control goes next. A CropView (trace and blur) and a DrawPathView
 * (brush) share currentBitmap, clipPath and the static drawMatrix. onCreate must read fromSource
 * before loading and build the listeners before the tabs, and the tabs before any editor.
 */
package com.bramerel.collage.musically.grid.cut;

import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cut.undo.CropView;
import cut.undo.DrawPathView;
import cut.undo.PathTouchListener;
import cut.undo.UndoStateListener;
import app.blur.eraser.BlurSeekFragment;
import app.blur.eraser.CutEraserFragment;
import app.image.ImagePicker;
import app.sticker.StickerView;
import app.tabs.TabResources;
import collage.editor.shape.ImageUtils;

import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import live.face.fliters.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * All fields are public and are read and written by the anonymous listeners, the tab callbacks and
 * the background save task, so one field can be changed from several places.
 */
public class CutActivity extends AppCompatActivity {

    /**
     * Set only after a save succeeds; the image picker's onReady passes it on as
     * "selectedImagePath".
     */
    public String savedPath;
    public DrawPathView.OnBitmapChangeListener eraserListener;
    public UndoStateListener undoState;
    /**
     * Offsets from the intent that are subtracted from every traced point, so the clip path is
     * measured from the image's top-left corner.
     */
    public int boundLeft, boundTop;
    /**
     * Built in onCreate only when fromSource is 999, and then shown by showImage in place of a
     * CropView.
     */
    public DrawPathView defaultEditor;
    /**
     * When true, back closes the screen. initFromBitmap clears it so that back returns to tracing.
     * A save sets it again.
     */
    public boolean canExit = true;
    public int[] tabIconsOn = TabResources.SELECTED_ICONS;
    public int[] tabIconsOff = TabResources.NORMAL_ICONS;
    public ImageButton backButton, saveButton;
    public RelativeLayout container;
    public ImageView brushPreview;
    public FrameLayout headerLayout;
    public TabLayout tabLayout;
    /**
     * Lets the global layout listener compute scale and offsets only once, on the first layout
     * after a CropView exists.
     */
    public boolean firstLayout = true;
    /**
     * Stay 0 until the first layout pass fills them in; resetMatrix reads them.
     */
    public float scale, offsetX, offsetY;
    /**
     * Read from the "from" extra and defaulting to 0. It selects the loading branch, the display
     * branch and the route taken after saving.
     */
    public int screenWidth, screenHeight, imageWidth, imageHeight, fromSource;
    public double aspectRatio;
    public Bitmap originalBitmap;
    public Bitmap currentBitmap;
    public CropView cropView;
    public DrawPathView editor;
    /**
     * Each flag makes the next matching slider callback be dropped and then clears itself.
     * switchMode(1) sets all three. A hardness change is dropped twice: the first call clears
     * ignoreBlurChange and the second clears ignoreBlurRestore.
     */
    public boolean ignoreStrokeChange = false;
    public boolean ignoreBlurChange = false;
    public boolean ignoreBlurRestore = false;
    /**
     * Filled by loadPathFromIntent or setClipPath. It is given to every new CropView, and a save
     * uses it when cropView has no path.
     */
    public Path clipPath;
    public BlurSeekFragment blurFragment;
    public CutEraserFragment brushFragment;
    public BlurSeekFragment.BlurProgressListener blurListener;
    public CutEraserFragment.EraserPresenter brushListener;
    public PathTouchListener sliderControl;
    /**
     * Longest side, in pixels, that a saved image may have; limitBitmapSize scales larger images
     * down to it.
     */
    private static final int TEMP_BITMAP_SIZE = 1000;
    public ImagePicker imagePicker;

    /**
     * Static, so it outlives this instance. It is written by initBitmap (source 999) and by
     * initFromBitmap.
     */
    public static Bitmap sourceCopy;
    /**
     * Shared static transform that resetMatrix rebuilds and onDestroy resets.
     */
    public static Matrix drawMatrix = new Matrix();

    /**
     * The brush preview is layered over whatever is already shown. Any other view
     * replaces the whole container.
     */
    public final void showView(View view) {
        if (view != brushPreview) {
            container.removeAllViews();
        }
        container.addView(view);
    }

    /**
     * The old preview is removed first, because adding a view that already has a parent throws. An
     * id of 0 gives a solid brush preview and any other id a blurred one. The preview is layered
     * over the current content by showView.
     */
    public final void showBrush(int id, int size) {
        removeView(brushPreview);
        Bitmap bitmap;
        if (id == 0) {
            bitmap = createSolidBrush(size);
        } else {
            bitmap = createBlurBrush(size);
        }
        brushPreview.setImageBitmap(bitmap);
        showView(brushPreview);
    }

    /**
     * Region.setPath clips the path to the bitmap's rectangle, and the bitmap is cut to that
     * region's bounding box, so pixels inside the box but outside the path remain. If createBitmap
     * throws, for example when the region is empty and the width is 0, the uncropped bitmap is
     * returned. A null bitmap falls back to originalBitmap.
     */
    public final Bitmap cropToPath(Bitmap bitmap, Path path) {
        if (bitmap == null) {
            bitmap = originalBitmap;
        }
        Region clipRegion = new Region();
        Region maxClip = new Region(0, 0, bitmap.getWidth(), bitmap.getHeight());
        clipRegion.setPath(path, maxClip);
        Rect rect = clipRegion.getBounds();
        try {
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    public Bitmap createBlurBrush(int strokeWidth) {
        // Maps the slider value to a hardness of at least 50. For example 40 gives 20, then 70, so
        // hardRatio = 30 × 0.001 = 0.03. Inputs of 0 or 1 give 4 and then 54.
        int hardness = strokeWidth / 2;
        if (hardness < 1) hardness = 4;
        hardness = hardness + 50;
        float hardRatio = (float) (100 - hardness) * 0.001f;

        // The preview is sized from the saved brush size, not from the hardness input. A saved
        // size of 50 gives a diameter of 100, a radius of 50 and a drawn radius of 50 − 1.5 =
        // 48.5.
        int diameter = getSavedSetting(0) * 2;
        int radius = diameter / 2;
        float scaledRadius = radius - (radius * hardRatio);
        Bitmap circle = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(circle);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        tempCanvas.drawCircle(radius, radius, scaledRadius, paint);
        Bitmap bitmapResult = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), circle.getConfig());
        Canvas canvasResult = new Canvas(bitmapResult);
        Path pathResult = new Path();
        pathResult.addCircle(radius, radius, scaledRadius, Path.Direction.CW);
        canvasResult.drawBitmap(circle, 0, 0, null);
        // With DST_IN the result keeps the filled circle's colour and takes its alpha from the
        // stroke, so only the band the blurred stroke covers changes.
        canvasResult.drawPath(pathResult, createBlurPaint(hardness));
        // Stores the value back on the slider's scale: hardness 70 is saved as 40, and an input of
        // 0 or 1 is saved as 8.
        saveSetting(1, (hardness - 50) * 2);
        return bitmapResult;
    }

    public Bitmap createSolidBrush(int strokeWidth) {
        // The size is raised to at least 5. The bitmap is 10 px wider than the circle, so a size
        // of 3 becomes 5 and draws a circle of radius 2.5 on a 15×15 bitmap.
        if (strokeWidth < 5) strokeWidth = 5;

        Bitmap bitmap = Bitmap.createBitmap(strokeWidth + 10, strokeWidth + 10,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, strokeWidth / 2f, paint);

        saveSetting(0, strokeWidth);
        return bitmap;
    }

    /**
     * When a CropView exists, the editor receives its traced path. Otherwise it edits the whole
     * bitmap. brushFragment, sliderControl and eraserListener must already exist, which is why
     * onCreate calls setListeners and setupTabs first. undoState is whatever the fragment has
     * attached so far.
     */
    public final DrawPathView createEditor(Bitmap bitmap) {
        Bitmap removeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.remove_text);
        Bitmap scaleIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.scale_text);
        StickerView config = new StickerView(this, bitmap, null, removeIcon, scaleIcon, -1, null);
        if (cropView != null) {
            editor = new DrawPathView(this, config, cropView.getPath());
        } else {
            editor = new DrawPathView(this, config);
        }
        editor.setOnEraserChange(eraserListener);
        editor.setOnUndoStateListener(undoState);
        brushFragment.setListener(editor.getOnUndoClickListener());
        // Pushes the new editor's stroke size and blur radius into the brush fragment, so its
        // controls start from the editor's values.
        sliderControl.onEnd((int) editor.getSize());
        sliderControl.onMove((int) editor.getBlurRadius());
        return editor;
    }

    public final Paint createBlurPaint(int hardness) {
        // The stroke width comes from the saved brush size, which defaults to 50.
        int size = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0x0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        BlurMaskFilter blurMaskFilter = null;
        // A hardness from 1 to 99 sets the blur radius to size × (100 − hardness) × 1.8 / 200.
        // Size 50 and hardness 70 give 50 × 30 × 1.8 / 200 = 13.5. Outside that range the mask
        // filter is null and the edge stays sharp.
        if (hardness < 100 && hardness > 0) {
            if (hardness > 0) {
                blurMaskFilter = new BlurMaskFilter(size * (100 - hardness) * 1.8f / 200f,
                        BlurMaskFilter.Blur.NORMAL);
            } else {
                blurMaskFilter = new BlurMaskFilter(
                        (float) size * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL);
            }
        }
        paint.setMaskFilter(blurMaskFilter);
        return paint;
    }

    /**
     * For source 999 the editor built in onCreate is shown together with the tabs. Any other
     * source starts tracing on a new CropView, and that bitmap becomes the one a save crops.
     */
    public final void showImage(Bitmap bitmap) {
        container.removeAllViews();

        if (fromSource == 999) {
            showView(defaultEditor);
            showContent();
        } else {
            cropView = new CropView(this, bitmap);
            currentBitmap = bitmap;
            showView(cropView);
        }
    }

    public final void initBitmap() {
        originalBitmap = loadSourceBitmap();
        // Without a picture there is nothing to cut: the screen says so and closes.
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.square_lib_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The width and height are read before scaling only to get the aspect ratio. They are read
        // again below, after any scaling.
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        aspectRatio = (double) imageWidth / (double) imageHeight;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        if (fromSource != 999) {
            Toast.makeText(this, getResources().getString(R.string.toast_draw), Toast.LENGTH_SHORT)
                    .show();
            // Scales the image to the screen width and keeps its aspect ratio. A 1000×2000 image
            // on a 1080-wide screen has a ratio of 0.5 and becomes 1080×2160.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, (int) ((double) screenWidth / aspectRatio), false);
        } else {
            currentBitmap = originalBitmap;
            sourceCopy = Bitmap.createBitmap(originalBitmap);
        }

        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();

        // Runs before layout, while scale and offsets are still 0. The layout listener in
        // bindViews runs it again with real values.
        resetMatrix();
    }

    public final Bitmap loadSourceBitmap() {
        // For sources -2 and -3 the file from the "path" extra is decoded as mutable. Images under
        // 500 px wide are enlarged and images over 1500 px wide are shrunk, then the
        // "orientationImage" rotation is applied. Any exception, such as a failed decode giving
        // null, leads to a null return, which initBitmap reports.
        if (fromSource == -2 || fromSource == -3) {
            String imagePath = getIntent().getStringExtra("path");
            int orientation = getIntent().getExtras().getInt("orientationImage", 0);
            try {
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap.getWidth() < 500) {
                    bitmap = ImageUtils.enlarge(bitmap);
                }

                if (bitmap.getWidth() > 1500) {
                    bitmap = ImageUtils.shrink(bitmap);
                }
                bitmap = ImageUtils.applyOrientation(bitmap, orientation);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FileInputStream fis = null;

            try {
                // Every other source reads temp.png from app-private storage; the orientation is
                // then read from that file's path and applied.
                fis = openFileInput("temp.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            int orientation = 0;
            String path = getFileStreamPath("temp.png").getAbsolutePath();
            try {
                if (fis != null) {
                    fis.close();
                }
                orientation = ImageUtils.readOrientation(path);
                bitmap = ImageUtils.applyOrientation(bitmap, orientation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Joins the "points" extra into an open polyline, with a moveTo for the first point and a
     * lineTo for each one after it. The result is then shifted by the bounds. With bounds (100,
     * 300), the point (120, 340) becomes (20, 40).
     */
    public final void loadPathFromIntent() {
        boundLeft = getIntent().getExtras().getInt("boundLeft");
        boundTop = getIntent().getExtras().getInt("boundTop");
        ArrayList<Point> points = getIntent().getExtras().getParcelableArrayList("points");
        Path path = new Path();
        Matrix matrix;
        for (int i = 0; i < points.size(); i++) {
            float x, y;
            x = points.get(i).x;
            y = points.get(i).y;

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        matrix = new Matrix();
        matrix.postTranslate(-boundLeft, -boundTop);
        this.clipPath = new Path();
        this.clipPath.addPath(path, matrix);
        showFragment(brushFragment);
    }

    // target 0 reads the brush size, any other value the hardness
    public final int getSavedSetting(final int target) {
        SharedPreferences prefs = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        // Both keys return 50 until saveSetting writes them.
        return prefs.getInt(target == 0 ? "size" : "hardness",
                50);
    }

    public final void startSaveActivity(String path) {
        Intent intent = new Intent(this.getApplicationContext(), SaveActivity.class);
        intent.putExtra("imagePath", path);
        startActivity(intent);
    }

    public final void setButtonListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap resultBitmap;
                // The crop uses the CropView's own traced path when it has one, and clipPath
                // otherwise.
                if (cropView != null && cropView.path != null) {
                    resultBitmap = cropToPath(currentBitmap, cropView.path);
                } else {
                    resultBitmap = cropToPath(currentBitmap, clipPath);
                }
                saveBitmap(resultBitmap);
                // Set as soon as the save starts, before the background write has finished.
                canExit = true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void setListeners() {
        brushListener = new CutEraserFragment.EraserPresenter() {
            @Override
            public void onHardnessChanged(int hardness) {
                // A hardness change updates the editor's blur radius and shows a blurred preview.
                // When the slider is committed the preview is removed. Size changes behave the
                // same way with a solid preview.
                if (!ignoreBlurChange) {
                    if (!ignoreBlurRestore) {
                        editor.setBlurRadius(hardness);
                        showBrush(1, hardness);
                    } else {
                        ignoreBlurRestore = false;
                    }
                } else {
                    ignoreBlurChange = false;
                }
            }

            @Override
            public void onHardnessCommitted() {
                removeView(brushPreview);
            }

            @Override
            public void onSizeChanged(int size) {
                if (!ignoreStrokeChange) {
                    editor.setStrokeWidth(size);
                    showBrush(0, size);
                } else {
                    ignoreStrokeChange = false;
                }
            }

            @Override
            public void onSizeCommitted() {
                removeView(brushPreview);
            }

            // The eraser and redraw choices switch the editor between removing pixels and
            // restoring them.
            @Override
            public void onEraserSelected() {
                editor.setRestore(false);
            }

            @Override
            public void onRedrawSelected() {
                editor.setRestore(true);
            }

            @Override
            public void setToolsVisible(boolean visibility) {
                showEditorOrCrop(visibility);
            }

            @Override
            public void attachView(final UndoStateListener undoStateListener) {
                // Stored so that the next createEditor hands it to the editor. Editors created
                // before this call get whatever value was stored earlier.
                undoState = undoStateListener;
            }
        };

        blurListener = new BlurSeekFragment.BlurProgressListener() {
            @Override
            public void onBlurValueChanged(int value) {
                cropView.setBlurValue(value);
            }
        };

        eraserListener = new DrawPathView.OnBitmapChangeListener() {
            @Override
            public void onBitmapChanged(Bitmap bitmap) {
                // Keeps currentBitmap in step with the editor's output, so a save crops the edited
                // image.
                currentBitmap = bitmap;
            }
        };
    }

    public final void hideContent() {
        tabLayout.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        saveButton = (ImageButton) findViewById(R.id.btnSave);
        container = (RelativeLayout) findViewById(R.id.linear);
        brushPreview = (ImageView) findViewById(R.id.copedImage);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_cut);
        headerLayout = (FrameLayout) findViewById(R.id.pip_header_cut);
        // Runs on every layout pass, but acts only once, after a CropView exists. It fits the
        // image to the height left below the header. With a screen height of 1920, a header of 160
        // and an image height of 2160, scale = 1760 / 2160 ≈ 0.815, and on a 1080-wide screen
        // offsetX ≈ (1080 − 880) / 2 = 100.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (cropView != null && firstLayout) {
                    scale = (float) (screenHeight - headerLayout.getHeight()) / (float) imageHeight;
                    offsetX = ((float) screenWidth - (imageWidth * scale)) / 2;
                    // offsetY centres the unscaled image in the space left by the header and tabs.
                    // resetMatrix uses it only when the image fits the screen height.
                    offsetY = ((float) screenHeight - (headerLayout.getHeight()) - tabLayout.getHeight() - imageHeight) / 2;
                    resetMatrix();
                    firstLayout = false;
                }
            }
        });

        // Read here because initBitmap, which onCreate calls next, branches on it.
        fromSource = getIntent().getIntExtra("from", 0);
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 999 matches onActivityResult, which hands the chosen image to
            // imagePicker. Its onReady then opens SquareArtActivity.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public final void resetMatrix() {
        drawMatrix.reset();
        // An image taller than the screen is scaled and centred horizontally. For source 999 a
        // smaller image is centred, with 200 px taken off the height: an 800×1000 image on a
        // 1080×1920 screen is moved by (140, 360). Any other smaller image is only moved down by
        // offsetY.
        if (imageHeight > screenHeight) {
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(offsetX, 0);
        } else {
            if (fromSource == 999) {
                drawMatrix.postTranslate((float) (screenWidth - imageWidth) / 2f, (float) (screenHeight - imageHeight - 200) / 2f);
            } else {
                drawMatrix.postTranslate(0, offsetY);
            }
        }
    }

    public final void removeView(View view) {
        container.removeView(view);
    }

    // target 0 stores the brush size, any other value the hardness
    public final void saveSetting(int target, int value) {
        SharedPreferences prefs = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(target == 0 ? "size" : "hardness",
                value);
        editor.apply();
    }
    /**
     * Keeps the aspect ratio while capping the longest side. A 2000×1500 image gives a scale of
     * 0.5 and becomes 1000×750, while a 900×600 image is returned unchanged.
     */
    public final Bitmap limitBitmapSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float max = Math.max(width, height);
        if (max > TEMP_BITMAP_SIZE) {
            float scale = TEMP_BITMAP_SIZE / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), false);
        }
        return bitmap;
    }
    public void saveBitmap(Bitmap bmp) {
        new AsyncTask<Bitmap, Void, String>() {
            public ProgressDialog progressDialog;

            @Override
            public String doInBackground(Bitmap... params) {
                // Writes to temp.png in app-private storage leave the path as an empty string,
                // which still counts as success. Only source -5 writes a timestamped file under
                // external storage and returns that file's path.
                String path = "";
                try {
                    FileOutputStream out;
                    if (fromSource != -5) {
                        out = openFileOutput("temp.png", Context.MODE_PRIVATE);
                    } else {
                        path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".png";
                        File file = new File(path);
                        out = new FileOutputStream(file);
                    }

                    // A write that fails hands on no path: onPostExecute says so and the screen stays.
                    try (out) {
                        limitBitmapSize(params[0]).compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                } catch (Exception e) {
                    // Any failure, whether opening, compressing or closing the stream, turns the
                    // result into null.
                    path = null;
                }
                return path;
            }

            @Override
            public void onPostExecute(String path) {
                super.onPostExecute(path);
                progressDialog.dismiss();
                if (path == null) {
                    Toast.makeText(CutActivity.this, R.string.save_image_lib_save_failed_message, Toast.LENGTH_LONG).show();
                    return;
                }
                savedPath = path;
                // After a successful save, source -2 returns RESULT_OK with no data, and -3 opens
                // SquareArtActivity with the path. Source -4 opens the gallery and keeps this
                // screen open. Source 999 returns the path under "bitmap", and every other source
                // opens SaveActivity.
                if (fromSource == -2) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                } else if (fromSource == -3) {
                    int size = ImageUtils.calculateMaxSize(CutActivity.this, 1, 1500f);
                    Intent intent = new Intent(CutActivity.this.getApplicationContext(), SquareArtActivity.class);
                    intent.putExtra("selectedImagePath", path);
                    intent.putExtra("MAX_SIZE", size);
                    intent.putExtra("fromFrame", -3);
                    intent.putExtra("OpenTab", 2);
                    ImageUtils.releaseMemory(CutActivity.this);
                    startActivity(intent);
                } else if (fromSource == -4) {
                    openGallery();
                    return;
                } else if (fromSource == 999) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("bitmap", path);
                    setResult(RESULT_OK, returnIntent);
                } else {
                    startSaveActivity(path);
                }
                finish();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(CutActivity.this);
                progressDialog.setMessage("Saving image ...");
                progressDialog.show();
            }
        }.execute(bmp);
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    /**
     * Both fields get their own copy of the bitmap. The screen then shows the tabs and enters
     * brush mode, and back now returns to tracing.
     */
    public void initFromBitmap(Bitmap bitmap) {
        currentBitmap = Bitmap.createBitmap(bitmap);
        sourceCopy = Bitmap.createBitmap(bitmap);
        showContent();
        switchMode(0);
        canExit = false;
    }

    /**
     * Tab 0 hides the CropView and builds a new editor on currentBitmap, following the CropView's
     * path. Tab 1 takes the editor's cropped bitmap and shows it in a new CropView in blur mode,
     * with clipPath applied. This case reads cropView and that case reads editor, so each one
     * expects the other view to exist already.
     */
    public final void switchMode(int position) {
        switch (position) {
            case 0:
                cropView.setStateBlur(false);
                removeView(cropView);
                editor = createEditor(currentBitmap);
                showView(editor);
                showFragment(brushFragment);
                break;
            case 1:
                currentBitmap = editor.getCropBitmap();
                cropView = new CropView(this, currentBitmap);
                cropView.setPath(clipPath);
                cropView.setStateBlur(true);
                removeView(editor);
                showView(cropView);
                showFragment(blurFragment);
                ignoreBlurChange = true;
                ignoreBlurRestore = true;
                ignoreStrokeChange = true;
                break;
        }
    }

    public final void setupTabs(TabLayout tabLayout) {
        // New fragments are created on every call and start from the saved size and hardness. That
        // is why onBackPressed can call this again to reset the tools.
        brushFragment = CutEraserFragment.newInstance(getSavedSetting(0), getSavedSetting(1));
        brushFragment.setPresenter(brushListener);
        sliderControl = brushFragment;
        blurFragment = new BlurSeekFragment();
        blurFragment.setListener(blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(tabIconsOff[tab.getPosition()]);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(tabIconsOn[tab.getPosition()]);
                // The tab position is passed straight to switchMode, so tab 0 must be the brush
                // and tab 1 the blur.
                switchMode(tab.getPosition());
            }
        });

        TabResources.applyIcons(tabIconsOff, tabIconsOn, tabLayout);

        // Tab 0 starts with its selected icon without a selection event, so switchMode is not
        // called here.
        tabLayout.getTabAt(0).setIcon(tabIconsOn[0]);
        tabLayout.getTabAt(1).setIcon(tabIconsOff[1]);
    }

    public final void showContent() {
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * True shows the editor again. False shows the editor's current cut in a new CropView with
     * clipPath and translation turned on.
     */
    public void showEditorOrCrop(boolean show) {
        View view;
        if (show) {
            container.removeAllViews();
            view = editor;
        } else {
            container.removeAllViews();
            currentBitmap = editor.getCropBitmap();
            cropView = new CropView(this, currentBitmap);
            cropView.setPath(clipPath);
            cropView.setTranslate(true);
            view = cropView;
        }
        showView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request started by openGallery is handled here.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            imagePicker.handleResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside the editing step, back closes the screen. During editing, back resets the matrix
        // and starts tracing on the original bitmap again, with the tabs hidden and the tab
        // fragments rebuilt.
        if (canExit) {
            finish();
        } else {
            resetMatrix();
            showImage(originalBitmap);
            sliderControl.onTouchStart();
            canExit = true;
            hideContent();
            tabLayout.setVisibility(View.GONE);
            setupTabs(tabLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        bindViews();
        // initBitmap calls finish when loading fails, so the rest of setup is skipped.
        initBitmap();
        if (originalBitmap == null) {
            return;
        }
        setButtonListeners();
        setListeners();
        setupTabs(tabLayout);
        hideContent();
        // For source 999 the outline comes from the intent, so the editor is built at once on the
        // original bitmap and showImage shows it.
        if (fromSource == 999) {
            loadPathFromIntent();
            defaultEditor = createEditor(originalBitmap);
        }
        showImage(originalBitmap);
        imagePicker = new ImagePicker(this);
        // Runs after a gallery pick made after a source -4 save. It sends the saved cut and the
        // picked background to SquareArtActivity and then closes this screen.
        imagePicker.setListener(new ImagePicker.PickerListener() {
            @Override
            public void onReady() {
                int size = ImageUtils.calculateMaxSize(CutActivity.this, 1, 1500f);
                Intent intent = new Intent(CutActivity.this.getApplicationContext(), SquareArtActivity.class);
                intent.putExtra("selectedImagePath", savedPath);
                intent.putExtra("background", imagePicker.imagePath);
                intent.putExtra("MAX_SIZE", size);
                intent.putExtra("fromFrame", -2);
                intent.putExtra("OpenTab", 2);

                ImageUtils.releaseMemory(CutActivity.this);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // drawMatrix is static, so it is reset here before another instance uses it.
        drawMatrix.reset();
        if (cropView != null) {
            cropView.release();
        }
        if (editor != null) {
            editor.recycleBitmaps();
        }
    }
}
