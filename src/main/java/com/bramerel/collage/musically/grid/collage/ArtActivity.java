/*
 * Shows the picked photos as a square collage editor. onCreate reads the media ids and
 * orientations from the intent, decodes them once into photos, and lays out the first template.
 * Cells are point lists in a square of COLLAGE_SIZE units. CollageView scales that square to fit,
 * draws it through drawCollage, and passes drags on inner edges to ShapeEditor. Saving draws the
 * same cells into a full-size bitmap with no scaling.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.common.StorageUtils;

import app.collage.layout.CollageRegion;
import app.collage.layout.CollageTemplates;
import app.util.FileUtils;
import collage.editor.shape.CollageIconAdapter;
import collage.editor.shape.ImageUtils;
import collage.editor.shape.ShapeEdge;
import collage.editor.shape.ShapeEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import live.face.fliters.R;

/**
 * The collage editor: lays the picked photos into the cells of a CollageTemplates template, one
 * photo a cell in turn. The row below picks the template, a drag moves an inner edge that cells
 * share (ShapeEditor), and save writes the collage into the app's folder and opens SaveActivity.
 */
public class ArtActivity extends AppCompatActivity {
    /**
     * Templates are built and saved at this size; the view scales them to its own.
     */
    public static final int COLLAGE_SIZE = 1500;
    /**
     * How near, in collage units, a touch must come to an edge's midpoint to take it.
     */
    public static final float EDGE_TOUCH_RADIUS = 120f;
    /**
     * One icon for each template of CollageTemplates, in its order.
     */
    public static final int[] TEMPLATE_ICONS = {
            R.drawable.collage_template_0, R.drawable.collage_template_1, R.drawable.collage_template_2,
            R.drawable.collage_template_3, R.drawable.collage_template_4, R.drawable.collage_template_5,
            R.drawable.collage_template_6, R.drawable.collage_template_7, R.drawable.collage_template_8,
            R.drawable.collage_template_9
    };

    /**
     * Parallel to photoOrientations: loadPhotos reads photoOrientations[i] for each id, so that
     * array must be at least as long.
     */
    public long[] photoIds;
    public int[] photoOrientations;
    public boolean isScrapBook;
    public boolean isShape;
    /**
     * Index i holds the photo for photoIds[i]; an entry stays null when no file path was found for
     * it.
     */
    public Bitmap[] photos;
    public int templateIndex;
    /**
     * One polygon per cell, in collage units. selectTemplate builds a fresh CollageTemplates on
     * every call, so points moved under one selection never carry over when a template is picked
     * again.
     */
    public ArrayList<ArrayList<PointF>> cells;
    /**
     * Replaced on every template change, together with cells.
     */
    public ShapeEditor shapeEditor;
    public CollageView collageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);
        Bundle extras = getIntent().getExtras();
        photoIds = extras.getLongArray("photo_id_list");
        photoOrientations = extras.getIntArray("photo_orientation_list");
        isScrapBook = extras.getBoolean("is_scrap_book");
        isShape = extras.getBoolean("is_shape");
        // loadPhotos must run before any drawing, because drawCollage indexes photos.
        loadPhotos();

        collageView = new CollageView(this);
        ((ViewGroup) findViewById(R.id.art_collage_container)).addView(collageView);
        // The view must exist first, because selectTemplate invalidates it.
        selectTemplate(0);

        RecyclerView templateList = (RecyclerView) findViewById(R.id.art_template_list);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Positions in this row match both TEMPLATE_ICONS and the order of CollageTemplates
        // regions.
        templateList.setAdapter(new CollageIconAdapter(TEMPLATE_ICONS, new CollageIconAdapter.OnIconSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectTemplate(position);
            }
        }, Color.TRANSPARENT, getResources().getColor(R.color.art_template_selected), false, true));

        findViewById(R.id.art_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.art_button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole render, compress and write happens inside this click, on the main
                // thread.
                String path = saveCollage();
                if (path == null) {
                    Toast.makeText(ArtActivity.this, R.string.art_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ArtActivity.this, SaveActivity.class);
                intent.putExtra("imagePath", path);
                startActivity(intent);
            }
        });
    }

    /**
     * Decodes each picked photo from the media store, turned by its orientation. A photo that does
     * not decode leaves its cells empty.
     */
    public void loadPhotos() {
        photos = new Bitmap[photoIds.length];
        int maxSize = ImageUtils.calculateMaxSize(this, photoIds.length, COLLAGE_SIZE);
        for (int i = 0; i < photoIds.length; i++) {
            // Turns the media id into a content URI under the external images table, then into a
            // file path.
            String path = FileUtils.getPathFromUri(this, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoIds[i]));
            if (path != null) {
                photos[i] = ImageUtils.decodeFile(path, maxSize, photoOrientations[i]);
            }
        }
    }

    /**
     * Lays the photos into the template's cells afresh; its edges can then be dragged.
     */
    public void selectTemplate(int index) {
        templateIndex = index;
        // regions.get throws for an index past the end, so the template list must hold at least as
        // many regions as TEMPLATE_ICONS has icons.
        CollageRegion region = new CollageTemplates(COLLAGE_SIZE, COLLAGE_SIZE).regions.get(index);
        cells = new ArrayList<>();
        for (PointF[] cell : region.cells) {
            cells.add(new ArrayList<>(Arrays.asList(cell)));
        }
        // ShapeEditor is given this same list. CollageView's drag calls the editor and then only
        // redraws, and drawCollage reads cells, so the editor's changes to these points are what
        // the user sees move.
        shapeEditor = new ShapeEditor(this, cells, COLLAGE_SIZE, COLLAGE_SIZE, true);
        // Edges must exist before the first touch, because onTouchEvent scans shapeEditor.edges.
        shapeEditor.buildEdges();
        collageView.invalidate();
    }

    /**
     * Draws each cell with its photo, centre-cropped to the cell's bounds and clipped to its shape.
     */
    public void drawCollage(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < cells.size(); i++) {
            // Photos repeat in turn when there are more cells than photos. With 2 photos and 5
            // cells, the cells take photos 0, 1, 0, 1, 0. With no photos, every cell stays white.
            Bitmap photo = photos.length == 0 ? null : photos[i % photos.length];
            if (photo == null) {
                continue;
            }
            Path path = new Path();
            ArrayList<PointF> cell = cells.get(i);
            path.moveTo(cell.get(0).x, cell.get(0).y);
            for (int j = 1; j < cell.size(); j++) {
                path.lineTo(cell.get(j).x, cell.get(j).y);
            }
            path.close();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Picks the larger ratio so the photo covers the cell. A 500×750 cell and a 1000×1000
            // photo give max(0.5, 0.75) = 0.75, so the photo draws at 750×750, centred, and the
            // clip trims 125 from each side.
            float scale = Math.max(bounds.width() / photo.getWidth(), bounds.height() / photo.getHeight());
            float width = photo.getWidth() * scale;
            float height = photo.getHeight() * scale;
            // Saving and restoring around each clip keeps one cell's clip from cutting into the
            // next cell.
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(photo, null, new RectF(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                    bounds.centerX() + width / 2, bounds.centerY() + height / 2), bitmapPaint);
            canvas.restore();
        }
        // Borders are drawn after every photo so they sit on top. The stroke is 1500/150 = 10
        // units wide. An edge shared by two cells is drawn twice in the same place.
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(COLLAGE_SIZE / 150f);
        for (ArrayList<PointF> cell : cells) {
            for (int j = 0; j < cell.size(); j++) {
                PointF a = cell.get(j);
                PointF b = cell.get((j + 1) % cell.size());
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
        }
    }

    /**
     * Writes the collage as a JPEG into the app's folder and tells the media store of it; the
     * file's path, or null when it could not be written.
     */
    public String saveCollage() {
        // Drawn straight at COLLAGE_SIZE with no scale, because drawCollage works in collage
        // units. The saved image does not depend on the view's size.
        Bitmap result = Bitmap.createBitmap(COLLAGE_SIZE, COLLAGE_SIZE, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(result));
        File folder = new File(StorageUtils.getOutputDirectory(this));
        folder.mkdirs();
        // A millisecond timestamp gives each save its own file name.
        File file = new File(folder, "collage_" + System.currentTimeMillis() + ".jpg");
        // If the folder could not be made, opening the stream throws, and the save returns null.
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both paths, including the early return in the catch, so the large bitmap is
            // always released.
            result.recycle();
        }
        // The media store is told only after a successful write.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }

    /**
     * Shows the collage at its own size; a drag that starts on an inner edge moves that edge and
     * the points of every cell it joins.
     */
    public class CollageView extends View {
        public float lastX;
        public float lastY;

        public CollageView(Context context) {
            super(context);
        }

        /**
         * Fits the shorter side. A 1080×1400 view gives 1080/1500 = 0.72, and the square is drawn
         * from the top-left corner.
         */
        public float getScale() {
            return Math.min(getWidth(), getHeight()) / (float) COLLAGE_SIZE;
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.save();
            canvas.scale(getScale(), getScale());
            drawCollage(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dividing by the scale puts the touch in collage units, the same space as cells and
            // EDGE_TOUCH_RADIUS. At scale 0.72, the 120-unit radius is about 86 px on screen.
            float x = event.getX() / getScale();
            float y = event.getY() / getScale();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first inner edge in range wins. Edges that touch the border are skipped,
                    // so the outer frame cannot be dragged.
                    shapeEditor.selectedEdge = -1;
                    for (int i = 0; i < shapeEditor.edges.size(); i++) {
                        ShapeEdge edge = shapeEditor.edges.get(i);
                        if (!edge.touchesBorder && edge.isWithinRadius(x, y, EDGE_TOUCH_RADIUS)) {
                            shapeEditor.selectedEdge = i;
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (shapeEditor.selectedEdge >= 0) {
                        // The delta is measured from the previous event in collage units.
                        shapeEditor.translateSelectedEdgePoints(x - lastX, y - lastY);
                        shapeEditor.syncEditorEdges();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    shapeEditor.selectedEdge = -1;
                    break;
            }
            // Updated for every action, so ACTION_DOWN seeds the first move's delta.
            lastX = x;
            lastY = y;
            // Claiming every event keeps the whole gesture coming to this view.
            return true;
        }
    }
}
