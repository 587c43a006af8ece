/*
 * Runs a single-image editor. One bitmap is loaded from the intent extras or from assets and drawn
 * by the inner SquareEditView inside a crop window, over a blurred, patterned, solid-colour or
 * cascaded background. Sticker and text decorations sit in a container above it. Footer buttons
 * switch ViewFlipper panels, and the crop, blur and effect fragments edit sourceBitmap and hand
 * results back through listeners. Each change to the image's transformMatrix is pushed to the
 * decorations through applyMatrixToStickers, so they move with the image. SaveImageTask renders
 * the same layers, in the same order, into a scaled JPEG off the main thread, then finishes,
 * shares or opens the save screen depending on the mode.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.sticker.list.ColorAdapter;
import app.sticker.list.StickerAdapter;
import ads.core.AdController;
import ads.core.AdDoneCallback;
import app.blur.eraser.BlurEraserFragment;
import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import app.color.GridState;
import com.bramerel.collage.musically.grid.common.StorageUtils;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.decorate.DecorateData;
import com.bramerel.collage.musically.grid.decorate.DecorateManager;
import com.bramerel.collage.musically.grid.decorate.TextData;
import com.bramerel.collage.musically.grid.decorate.TextDecorView;
import com.bramerel.collage.musically.grid.decorate.TransformMatrix;
import collage.editor.shape.ImageUtils;
import com.bramerel.collage.musically.grid.editor.RotationDetector;
import com.bramerel.collage.musically.grid.effect.EffectFragment;
import com.bramerel.collage.musically.grid.effect.ImageProcessor;
import app.image.ImagePicker;
import app.pattern.PatternPicker;
import com.bramerel.collage.musically.grid.permission.request.PermissionHelper;
import app.sticker.StickerView;
import com.bramerel.collage.musically.grid.sticker.StickerData;
import app.sticker.StickerSource;
import app.sticker.StickerManager;
import app.util.ViewLayoutUtils;
import app.sticker.eraser.EraserBrush;
import app.sticker.eraser.EraserView;
import app.util.FileUtils;
import com.bramerel.collage.musically.grid.tools.RatingUtils;
import ads.core.AdSettings;
import com.bramerel.collage.musically.grid.util.BaseTask;

import live.face.fliters.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns sourceBitmap, the edit view and every panel. Most of its methods read and
 * write shared public fields rather than passing values, so the order of setup in onCreate
 * matters.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SquareArtActivity extends FragmentActivity {

    /**
     * Icons for the footer buttons when they are not selected, indexed like footerButtons in
     * selectMenuButton (0 layout through 7 pip). Both icon arrays must stay eight long and in the
     * same order as that button array.
     */
    public static final int[] pinkButtonIcons = new int[]{R.drawable.square_tools_pink, R.drawable.background_icon_pink, R.drawable.collage_blur_pink, R.drawable.lib_frame_pink, R.drawable.collage_blur_pink, R.drawable.collage_adjustment_pink, R.drawable.collage_cascade_pink, R.drawable.ic_background_pink};
    /**
     * Icons for the footer buttons when they are highlighted, used by selectMenuButton with the
     * same index as pinkButtonIcons.
     */
    public static final int[] buttonIcons = new int[]{R.drawable.square_tools, R.drawable.background_icon, R.drawable.collage_blur, R.drawable.lib_frame, R.drawable.collage_blur, R.drawable.collage_adjustment, R.drawable.collage_cascade, R.drawable.ic_background};

    /**
     * Operation codes passed to SquareEditView.applyTransform. ID_FIT_RATIO is 0, so
     * applyTransform(0) means fit the whole image inside the crop window.
     */
    public static final int ID_HORIZONTAL_FLIP = 4;
    public static final int ID_VERTICAL_FLIP = 5;
    public static final int ID_ROTATE_LEFT = 3;
    public static final int ID_ROTATE_RIGHT = 2;
    public static final int ID_FIT_RATIO = 0;
    public static final int ID_IGNORE_RATIO = 1;

    /**
     * Save modes passed to SaveImageTask.execute and compared in onPostExecute: save and finish,
     * share to the app package set there, or open the save screen.
     */
    public int saveOnlyMode = 4;
    public int instagramMode = 5;
    public int openSaveMode = 3;
    static {
        // Loads the native library once, when the class is first initialised, before any instance
        // exists. If the library is missing, the class fails to load.
        System.loadLibrary("NativeImageProcessor");
    }

    public Animation slideInLeft;
    public Animation slideOutLeft;
    public Animation slideInRight;
    public Animation slideOutRight;
    /**
     * The drawing surface created in onCreate. The constructor reads sourceBitmap, so it can only
     * be built once a bitmap has loaded.
     */
    public SquareEditView editCanvas;
    public RelativeLayout editContainer;
    public AlertDialog saveDialog;
    public Activity activity = this;
    public FragmentActivity fragmentActivity = this;
    public Context context = this;
    /**
     * The image being edited. The edit view draws it with transformMatrix, and crop, blur and
     * photo picks replace it.
     */
    public Bitmap sourceBitmap;
    /**
     * Holds the colour layer built by the last tintBitmap call, so onDestroy can recycle it.
     */
    public Bitmap tempBitmap;
    public RecyclerView patternRecycler;
    public StickerAdapter patternAdapter;
    public CropFragment cropFragment;
    public BlurEraserFragment blurFragment;
    public LinearLayout sponsorLayout;

    /**
     * Receives the crop fragment's result. Both paths remove the fragment, so showCropFragment
     * creates a new one on the next crop.
     */
    public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            // The crop rectangle is in bitmap pixels. cropBitmap clamps right and bottom to the
            // image size before cutting.
            editCanvas.cropBitmap(left, top, right, bottom);
            // Drops the fragment's reference to the bitmap it showed, because cropBitmap may have
            // recycled that bitmap.
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

    /**
     * Index of the highlighted footer button, written by selectMenuButton and tested by
     * resetToMainIfIdle.
     */
    public int menuState = 0;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener();
    /**
     * Height in pixels reserved above the crop window, set in onCreate from 92 dp. At density 2
     * this is 184 px.
     */
    public float headerOffset;
    /**
     * Height in pixels reserved for the footer, from 140 dp. The edit view subtracts it from the
     * screen height to get usableHeight.
     */
    public float footerHeight;
    public boolean overlayVisible = false;
    public ViewFlipper viewFlipper;
    public View overlayView;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int fragmentContainerId = R.id.sticker_grid_fragment_container;
    public Button[] footerButtons;
    /**
     * Footer button that selectMenuButton currently shows as selected, or -1 when none is.
     */
    public int currentPanel = -1;
    public RecyclerView colorRecycler;
    /**
     * Picker for the image sent to the cut screen. It is reused for each pick, and its listener is
     * set again in onActivityResult.
     */
    public ImagePicker cutPicker = new ImagePicker(this);
    /**
     * Picker for a new base photo. It is created in handlePatternClick and read again when request
     * 2607 returns.
     */
    public ImagePicker photoPicker;
    /**
     * True while the pattern list shows one thumbnail per asset folder. False once a folder has
     * been opened and its images are listed.
     */
    public boolean firstPatternPending = true;
    public FrameLayout stickerContainer;
    public DecorateManager textEditHelper;
    public StickerManager stickerModeHelper;
    public LinearLayout colorContainer;
    public RelativeLayout focalZoomOptions;
    public TextView blurTextView;
    public SeekBar blurSeekBar;
    /**
     * Folder names under the "cut" asset directory, filled by findDefaultCutPath and
     * listCutPatterns. handlePatternClick reads entry position-1, because position 0 is the
     * add-photo item.
     */
    public String[] cutAssetNames;
    public PatternPicker patternLoader;
    /**
     * EXIF orientation of the last picked photo, read in onActivityResult. It is 0 when reading
     * fails.
     */
    public int imageOrientation = 0;
    /**
     * GPUImage instance created in initHairColorList. tintBitmap depends on it, so tinting only
     * works after that call.
     */
    public jp.co.cyberagent.android.gpuimage.GPUImage filterProcessor;
    public EffectFragment effectFragment;
    public ScaleGestureDetector scaleDetector;
    public int orientation;
    public int normalColor;
    public int selectedColor;
    public Button screenModeButton;
    public SeekBar cascadeBlurSeekBar;
    public SeekBar cascadeNumberSeekBar;
    public FrameLayout fl_sticker_edit;
    public FrameLayout fl_eraser_sticker;
    public LinearLayout ll_sticker_edit_option;
    public LinearLayout ll_sticker_edit_eraser;
    public LinearLayout ll_sticker_edit_transparent;
    public RelativeLayout ll_sticker_edit_motion_blur;
    public EraserView eraserView;
    public SeekBar opacitySeekBar;
    public StickerView stickerView;
    public ImageView backFrameView;
public LinearLayout hairColorPanel;
public ColorAdapter hairColorAdapter;

/**
 * Keeps the eraser's undo and redo buttons enabled only while the EraserView reports steps to undo
 * or redo.
 */
public EraserView.UndoRedoListener eraserUndoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoFinished() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoStep() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onHistoryCleared() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoStep() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };

/**
 * Highlights, in the hair colour list, the colour index stored on the sticker being edited.
 * Nothing happens before both the sticker and the adapter exist.
 */
public final void syncHairColorSelection() {
        if (stickerView != null && hairColorAdapter != null) {
            hairColorAdapter.setSelectedIndex(stickerView.getColorStickerIndex());
        }
    }


    public LinearLayout ll_sticker_edit_blur;
    public SeekBar motionAngleSeekBar;
    public SeekBar motionDistanceSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public SeekBar focalVerticalSeekBar;
    public SeekBar stickerBlurSeekBar;
    /**
     * Tracks which sticker is being edited. Starting an edit shows the sticker option row with all
     * its sub-panels closed. Ending it clears stickerView, and later seek bar and colour handlers
     * check or use that field.
     */
    public StickerView.EditModeListener stickerEditListener = new StickerView.EditModeListener() {
        @Override
        public void onEditStart(StickerView config) {
            // Switches to the main panel first, so no footer panel stays open under the sticker
            // options.
            showPanel(6);
hairColorPanel.setVisibility(View.GONE);
            // Every sticker option handler works on this field, so it must be set before the
            // option row can be used.
            stickerView = config;
            fl_sticker_edit.setVisibility(View.VISIBLE);
            ll_sticker_edit_option.setVisibility(View.VISIBLE);
            ll_sticker_edit_eraser.setVisibility(View.GONE);
            ll_sticker_edit_transparent.setVisibility(View.GONE);
            ll_sticker_edit_motion_blur.setVisibility(View.GONE);
            ll_sticker_edit_blur.setVisibility(View.GONE);
            focalZoomOptions.setVisibility(View.GONE);
            syncHairColorSelection();
            fl_sticker_edit.bringToFront();
        }

        @Override
        public void onEditEnd(StickerView config) {
            // Later seek bar events see null and are ignored.
            stickerView = null;
            fl_sticker_edit.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the blur and eraser fragment over the editor. An existing fragment found by tag is
     * reused, and the callback and bitmap are given to it again either way.
     */
    public final void showBlurFragment() {
        FrameLayout fl=(FrameLayout)findViewById(R.id.blur_fragment_container);
        fl.bringToFront();
        // Looking the fragment up by tag finds the instance the fragment manager restores after
        // recreation, so a second one is not added on top.
        blurFragment = (BlurEraserFragment)getSupportFragmentManager().findFragmentByTag("blur_fragment");

        if(blurFragment==null){
            blurFragment = BlurEraserFragment.newInstance("blur");
            blurFragment.setCallback(blurResultListener);
            // The plain source bitmap is edited: replaceSourceBitmap lays the effect overlay over
            // the result again, so an edited overlay would carry the effect twice.
            blurFragment.setEditBitmap(sourceBitmap);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container,blurFragment,"blur_fragment").commitAllowingStateLoss();
        }else{
            blurFragment.setCallback(blurResultListener);
            blurFragment.setEditBitmap(sourceBitmap);
        }
    }

    /**
     * Takes the blurred result as the new source image, or simply closes the blur fragment on
     * cancel.
     */
    public BlurEraserFragment.EditorCallback blurResultListener = new BlurEraserFragment.EditorCallback() {
        @Override
        public void onSave(Bitmap bmp) {
            editCanvas.replaceSourceBitmap(bmp);
            // The fragment releases its bitmap reference before it is removed.
            blurFragment.setEditBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();
        }

        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commit();

        }
    };

    /**
     * Opens the crop fragment over the editor with the current source bitmap. An existing instance
     * found by tag is reused the same way as in showBlurFragment.
     */
    public void showCropFragment() {
        FrameLayout fl=(FrameLayout)findViewById(R.id.crop_fragment_container);
        fl.bringToFront();
        cropFragment = (CropFragment)getSupportFragmentManager()
                .findFragmentByTag("crop_fragment");
        if(cropFragment==null){
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            cropFragment.setBitmap(sourceBitmap);

            cropFragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container,cropFragment,"crop_fragment").commitAllowingStateLoss();
        }else{
            cropFragment.setListener(cropListener);
            cropFragment.setBitmap(sourceBitmap);
        }
    }

    /**
     * Attaches the effect fragment once per activity instance. It reports filtered results through
     * ResultBitmapListener, and the edit view draws them over the source.
     */
    public void showEffectFragment(){
        // Once the field is set, later calls do nothing, so the fragment keeps the bitmap it was
        // given until replaceSourceBitmap or cropBitmap updates it.
        if(effectFragment==null){
            effectFragment  = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if(effectFragment==null){
                effectFragment = new EffectFragment();
                effectFragment.setFullscreen(true);
                effectFragment.setAnimated(false);
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.setArguments(this.getIntent().getExtras());
                // Collage mode use square_effect_fragment_container ID
                getSupportFragmentManager().beginTransaction().add(R.id.square_effect_fragment_container,effectFragment,"MY_FRAGMENT").commit();
            }else{
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.setAnimated(false);
                effectFragment.setCurrentTab(0);
            }
            // The listener is set on both a new and a restored fragment, because a restored
            // fragment has no listener from this activity instance.
            effectFragment.setResultListener(new ResultBitmapListener());
        }
    }

    /**
     * Stores the effect output as the edit view's overlay, drawn over sourceBitmap with the same
     * transformMatrix and also written into the saved image.
     */
    public class ResultBitmapListener implements EffectFragment.ResultListener{

        @Override
        public void onBitmapChanged(Bitmap bmp) {
            editCanvas.overlayBitmap = bmp;
            editCanvas.postInvalidate();
        }

    }


    /**
     * Recolours a sticker bitmap with a palette entry. A full-size bitmap filled with the colour
     * is blended with the input by the GPUImage colour blend filter, and the result is brightened
     * by 50 with a brightness sub-filter.
     */
    public Bitmap tintBitmap(Bitmap bitmap, int position) {
        // Position 0 returns the input untouched. This is the entry the hair colour adapter adds
        // with setShowNoneOption(true).
        if(position==0)
            return bitmap;

        // Palette lookup is shifted by one: position 3 uses GridState.colors[2].
        int selectedColor =GridState.colors[position-1];
        filterProcessor.setImage(bitmap);
        // The colour layer matches the input's size, so the blend lines up pixel for pixel. The
        // field keeps the newest one for onDestroy.
        tempBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);

        jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter();
        filter.setBitmap(tempBitmap);
        filterProcessor.setFilter(filter);

        // Fills the second filter input with the chosen colour before the filtered bitmap is
        // requested.
        canvas.drawColor(selectedColor);
        Bitmap bmp = filterProcessor.getBitmapWithFilterApplied();
        Bitmap b1 = bmp.copy(Bitmap.Config.ARGB_8888,true);
        Bitmap b2 = b1.copy(Bitmap.Config.ARGB_8888,true);
        // The brightness pass runs on a mutable ARGB_8888 copy of the blended output, and the
        // returned bitmap becomes the sticker's colour bitmap.
        com.zomato.photofilters.imageprocessors.Filter bl = new com.zomato.photofilters.imageprocessors.Filter();
        bl.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(50));
        return bl.processFilter(b2.copy(Bitmap.Config.ARGB_8888,true));
    }

/**
     * The onCreate method is used to perform initial setup such as setting the layout and
     * obtaining references to the initial image set for editing.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras decide where the image comes from. fromFrame -3 uses the first bundled cut
        // asset and later adds the app's temp.png as a sticker. Any other non-zero fromFrame
        // decodes the "background" path. Zero decodes "selectedImagePath" with MAX_SIZE and
        // orientation.
        super.onCreate(savedInstanceState);

        // Requesting no title must happen before setContentView, or the window feature call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        normalColor = ContextCompat.getColor(this, R.color.item_view_flipper_background);
        selectedColor = ContextCompat.getColor(this, R.color.red_main);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics=this.getResources().getDisplayMetrics();
        int width = display.getWidth();
        int height = display.getHeight();
        float density = metrics.density;
        // Example: at density 2.0, headerOffset is 184 px and footerHeight is 280 px.
        headerOffset = 92*density;
        footerHeight = 140*density;

        setContentView(R.layout.activity_square_art);

        // The launching intent must carry extras, because the bundle is read without a null check.
        Bundle extras = getIntent().getExtras();
        int fromFrame = extras.getInt("fromFrame",0);
        int openTab = extras.getInt("OpenTab",-1);
        if (fromFrame!=0){
            if (fromFrame==-3) {

                String path = findDefaultCutPath();
                sourceBitmap = loadAssetBitmap(path);
            }else{
                sourceBitmap = BitmapFactory.decodeFile(extras.getString("background"));
            }
        }else {
            orientation = extras.getInt("orientationImage");
            sourceBitmap = ImageUtils.decodeFile(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"), orientation);
        }

        // Stopping here matters: the SquareEditView constructor reads sourceBitmap's width and
        // height, so building it without a bitmap would fail.
        if(sourceBitmap==null){

            Toast toast = Toast.makeText(context, R.string.square_lib_load_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            this.finish();
            return;
        }
        //Set up the containers and the edit view.
        editContainer = (RelativeLayout) findViewById(R.id.nocrop_main_layout);
        // The view is sized from the full display, and it subtracts footerHeight itself to get the
        // usable height.
        editCanvas = new SquareEditView(this,width,height);
        editContainer.addView(editCanvas);

        viewFlipper=(ViewFlipper)findViewById(R.id.square_view_flipper);
        // Child 6 of the flipper is the main menu state, used as the home panel by showPanel(6)
        // and showMainMenu.
        viewFlipper.setDisplayedChild(6);

        stickerContainer = (FrameLayout)findViewById(R.id.sticker_view_container);
        // Each decoration added to the container is hooked up for touch-up rebasing by
        // StickerHierarchyListener.
        stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());


        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorContainer=(LinearLayout)findViewById(R.id.color_container);

        recyclerView.setLayoutManager(layoutManager);
        // initPatternLoader needs colorContainer, which was found just above. The category adapter
        // set on the next line comes from the loader it creates.
        initPatternLoader();
        recyclerView.setAdapter(patternLoader.categoryAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        colorRecycler = (RecyclerView)findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);

        findViewById(R.id.rlt_square_decoration_line).bringToFront();
        final HorizontalScrollView footer=((HorizontalScrollView)findViewById(R.id.square_footer));
        footer.bringToFront();
        // Scroll the footer to its end, then back to the start.
        footer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the measured width of the footer's content, which
                // HorizontalScrollView clamps to its last scroll position. The 350 ms delay gives
                // the footer time to be measured.
                footer.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 350L);
        // A second post one second later returns the footer to its start, which completes the
        // end-and-back movement.
        footer.postDelayed(new Runnable() {
            @Override
            public void run() {
                footer.fullScroll(View.FOCUS_LEFT);
            }
        }, 1350L);

        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        // The effect fragment is attached before any panel or sticker code calls showPanel(3) or
        // showPanel(7), which use effectFragment directly.
        showEffectFragment();

        // The banner goes into ll_square_sp. The calls that follow raise views in order, so the
        // last view brought to the front ends up on top.
        AdController.showBannerDefault(this,sponsorLayout=(LinearLayout)findViewById(R.id.ll_square_sp),1);
        sponsorLayout.bringToFront();
        viewFlipper=(ViewFlipper)findViewById(R.id.square_view_flipper);
        viewFlipper.bringToFront();
        blurTextView=(TextView)findViewById(R.id.square_blur_text_view);
        (blurSeekBar = (SeekBar)findViewById(R.id.nocrop_blur_seek_bar)).setOnSeekBarChangeListener(seekBarListener);
        (cascadeBlurSeekBar = (SeekBar)findViewById(R.id.seekbar_square_cascade_blur)).setOnSeekBarChangeListener(seekBarListener);
        (cascadeNumberSeekBar = (SeekBar)findViewById(R.id.seekbar_square_cascade_number)).setOnSeekBarChangeListener(seekBarListener);
        // The sticker container goes under the header, footer, flipper and fragment containers
        // that are raised after it, so panels stay visible over decorations.
        stickerContainer.bringToFront();
        findViewById(R.id.square_header).bringToFront();
        findViewById(R.id.rlt_square_decoration_line_header).bringToFront();
        footer.bringToFront();
        viewFlipper.bringToFront();
        findViewById(fragmentContainerId).bringToFront();
        // fragmentContainerId and stickerContainerId name the same container, so text editors and
        // the sticker picker share it.
        textEditHelper = new DecorateManager();
        findViewById(stickerContainerId).bringToFront();
        stickerModeHelper = new StickerManager();
        // After recreation, existing text and sticker layers are rebuilt in the container.
        if (savedInstanceState != null){
            if (textEditHelper != null) {
                textEditHelper.restoreTexts(fragmentActivity, stickerContainer, fragmentContainerId);
            }
            if (stickerModeHelper != null) {
                stickerModeHelper.refreshStickers(fragmentActivity, stickerContainer);
            }
        }
        // Builds the first background. When the pattern loader has no usable last bitmap, this is
        // the source blurred at the default level.
        if (editCanvas != null){
            editCanvas.applyEffect(editCanvas.blurLevel,false);
        }
        fl_sticker_edit=(FrameLayout)findViewById(R.id.fl_sticker_edit);
        fl_eraser_sticker=(FrameLayout)findViewById(R.id.fl_eraser_sticker);
        ll_sticker_edit_option=(LinearLayout)findViewById(R.id.ll_sticker_edit_option);
        ll_sticker_edit_eraser=(LinearLayout)findViewById(R.id.ll_sticker_edit_eraser);
        ll_sticker_edit_transparent=(LinearLayout)findViewById(R.id.ll_sticker_edit_transparent);
        ll_sticker_edit_motion_blur=(RelativeLayout)findViewById(R.id.ll_sticker_edit_motion_blur);
        ll_sticker_edit_blur=(LinearLayout)findViewById(R.id.ll_sticker_edit_blur);
        focalZoomOptions=(RelativeLayout)findViewById(R.id.ll_sticker_edit_focal_zoom);
        (opacitySeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_opacity)).setOnSeekBarChangeListener(seekBarListener);
        (motionDistanceSeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_motion_blur_distance)).setOnSeekBarChangeListener(seekBarListener);
        (motionAngleSeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_motion_blur_angle)).setOnSeekBarChangeListener(seekBarListener);
        (focalHorizontalSeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_focal_zoom_horizontal)).setOnSeekBarChangeListener(seekBarListener);
        (focalVerticalSeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_focal_zoom_vertical)).setOnSeekBarChangeListener(seekBarListener);
        (stickerBlurSeekBar = (SeekBar)findViewById(R.id.seekbar_sticker_blur)).setOnSeekBarChangeListener(seekBarListener);

// initHairColorList also creates filterProcessor, which the colour list callbacks need through
// tintBitmap.
hairColorPanel=(LinearLayout)findViewById(R.id.ll_sticker_hair_color);
initHairColorList();

        // OpenTab 1 opens straight into the blur fragment. OpenTab 2 opens the cut-pattern panel
        // with its back button. Any other value counts a launch.
        if(openTab==1){
        showPanel(6);

        showBlurFragment();
        }else if(openTab==2){
        // The back frame returns from a folder's images to the folder list: it sets
        // firstPatternPending back to true and reloads the folder thumbnails.
        backFrameView=(ImageView)findViewById(R.id.back_frame);
        findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
        findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);
        backFrameView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
firstPatternPending=true;
showPatterns(listCutPatterns(),true);
}
});
        showPatterns(listCutPatterns(),true);
        showPanel(5);
        }else {
        // While the stored count is below 5, each launch raises it by one and opens the sticker
        // picker. From the fifth counted launch on, the editor opens on the main menu.
        int ratingCount = RatingUtils.getRatingCount(this);
        if (ratingCount < 5) {
        RatingUtils.setRatingCount(this, ratingCount + 1);
        startStickerMode();
        }
        }

        // For fromFrame -3 the cut result the caller wrote to temp.png in app storage is added as
        // a sticker. A missing file only prints the error.
        if(fromFrame==-3){
        try (InputStream in = openFileInput("temp.png")) {

        Bitmap cutBitmap = BitmapFactory.decodeStream(in);
        addStickerView(cutBitmap,false);

        } catch (IOException e) {
        e.printStackTrace();
        }
        }
        }

        /**
         * Neutral choice in the leave dialog: closes the editor without saving.
         */
        public class ExitDialogListener implements DialogInterface.OnClickListener  {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }

        /**
         * Offers saving before leaving. The positive button saves in saveOnlyMode, which finishes
         * after the save, and the negative button only closes the dialog.
         */
        public final void showCancelDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.square_lib_save_message);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.positive_dialog_button),new SaveListener());
            builder.setNegativeButton(getString(R.string.negative_dialog_button),new NegativeClickListener());
            builder.setNeutralButton(R.string.square_lib_save_no, new ExitDialogListener());
            saveDialog = builder.create();
            saveDialog.show();
        }

        private class NegativeClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If Cancelled, leave the dialog
            }
        }

        /**
         * Runs the save in saveOnlyMode, so the activity finishes once the file is written.
         */
        private class SaveListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog,  int which) {
                new SaveImageTask().execute(saveOnlyMode);
            }
        }

    /**
     * Saves the text layers of the sticker container into the instance state.
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The manager is created here if needed, because the state may be saved before onCreate
        // has finished setting it up.
        if (textEditHelper == null) {
            textEditHelper = new DecorateManager();
        }
        if (textEditHelper != null) {
            textEditHelper.saveState(savedInstanceState, stickerContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores text layers only. Sticker views were already refreshed in onCreate when the
        // state bundle was present.
        super.onRestoreInstanceState(savedInstanceState);

        if (textEditHelper == null) {
            textEditHelper = new DecorateManager();
        }
        if (stickerModeHelper == null) {
            stickerModeHelper = new StickerManager();
        }
        // If the container is not yet known, it is found and the views are raised again in the
        // same order onCreate uses, so text restored into it is not hidden under the image.
        if (stickerContainer == null){
            stickerContainer = (FrameLayout)findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            View header = findViewById(R.id.square_header);
            if (header != null){ header.bringToFront(); }
            findViewById(R.id.rlt_square_decoration_line_header).bringToFront();
            findViewById(R.id.rlt_square_decoration_line).bringToFront();
            HorizontalScrollView footer = (HorizontalScrollView)findViewById(R.id.square_footer);
            if (footer != null){ footer.bringToFront(); }
            if (viewFlipper == null){ viewFlipper = (ViewFlipper)findViewById(R.id.square_view_flipper); }
            if (viewFlipper != null){ viewFlipper.bringToFront(); }
        }
        if (textEditHelper != null){
            textEditHelper.restoreState(fragmentActivity, savedInstanceState,
                    stickerContainer, fragmentContainerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a list in the cut-pattern recycler. With addButton true, the add-photo item is
     * inserted at position 0 of the caller's list, which shifts every other position by one.
     */
    public final void showPatterns(List<StickerSource> stickers, boolean addButton){
        if (addButton) {
            stickers.add(0, new StickerSource(R.drawable.add_photo));
        }
        // A new adapter is built each time, so the selected position does not carry over from the
        // previous list.
        patternAdapter = new StickerAdapter(stickers, this, R.layout.item_overlay_pattern);

        patternAdapter.setLocked(false);
        patternAdapter.setEditable(true);
        patternAdapter.setClickListener(new StickerAdapter.OnStickerItemClickListener() {
            @Override
            public void onStickerItemClick(StickerSource sticker, int position) {
                handlePatternClick(sticker, position);
            }
        });
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller =AnimationUtils.
                loadLayoutAnimation(this,R.anim.layout_animation_fall_down);
        patternRecycler = (RecyclerView)findViewById(R.id.recyclerView_pattern_cut);
        patternRecycler.setLayoutManager(patternLayoutManager);
        // The fall-down animation is used only when a folder's images are shown, not for the
        // folder list.
        if (!firstPatternPending){
            patternRecycler.setLayoutAnimation(controller);
        }

        patternRecycler.setAdapter(patternAdapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());
    }
    /**
     * Position handling depends on the list shown. In the folder list, 0 picks a photo and n opens
     * folder n-1. In a folder, any position loads that asset as the new base image.
     */
    public final void handlePatternClick(StickerSource sticker, int position) {
        if(firstPatternPending){
            if(position==0){
                photoPicker=new ImagePicker(this);
                photoPicker.setListener(new ImagePicker.PickerListener() {
                    @Override public void onReady() {
                        // Runs once the picker has a file path. The picked photo becomes the
                        // source, overlay and background at once, and refreshEditor then rebuilds
                        // the background and layout.
                        patternAdapter.setSelectedPosition(0);
                        try {

                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inMutable=true;
                            Bitmap photo = BitmapFactory.decodeFile(photoPicker.imagePath,bmOptions);

                            // Only images wider than 1500 px are shrunk. Narrower ones are used at
                            // full size.
                            if(photo.getWidth()>1500){

                                photo=ImageUtils.shrink(photo);

                            }
                            // Uses the orientation read from the picked file in onActivityResult,
                            // so the photo is upright before it becomes the base.
                            photo=ImageUtils.applyOrientation(photo,imageOrientation);
                            setBaseBitmap(photo);

                            // Position -1 is passed, but refreshEditor does not read its
                            // arguments. It only rebuilds the effect and layout.
                            refreshEditor(-1,null,null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Request code 2607 brings the result back to onActivityResult, which passes it to
                // photoPicker and so reaches onReady above.
                pickImage(2607);
            }else {
                // Leaving folder mode here means the next clicks in the new list load assets
                // rather than open folders.
                firstPatternPending=false;
                showPatterns(listPatternsIn(cutAssetNames[position-1]),false);
            }
        }else {
            // A missing asset gives a null bitmap here, and setBaseBitmap reads its width.
            Bitmap patternBitmap= loadAssetBitmap(sticker.getAssetPath());
            setBaseBitmap(patternBitmap);
            patternAdapter.setSelectedPosition(position);
            refreshEditor(position,null,null);

        }
    }

    /**
     * Returns the first image of the first readable folder under "cut", or null.
     */
    public final String findDefaultCutPath() {
        // Also refreshes cutAssetNames as a side effect, which later folder clicks depend on.
        try {
            final String[] files = getAssets().list("cut");
            cutAssetNames = files;
            if (files != null && files.length > 0) {
                int i = 0;
                while (i < cutAssetNames.length) {
                    try {
                        final String[] standardPatterns = getAssets().list("cut/" + cutAssetNames[i]);
                        // Returns at the first folder whose listing succeeds. An empty folder
                        // listing throws on index 0, which is not an IOException, so the outer
                        // catch ends the search with null.
                        return "cut/" + cutAssetNames[i] + "/" + standardPatterns[0];
                    } catch (IOException e) {
                        e.printStackTrace();
                        i++;
                    }
                }
            }
        } catch (Exception e) {
        }
        // A null path makes loadAssetBitmap fail, and onCreate then shows the load error and
        // finishes.
        return null;
    }

    /**
     * Decodes an asset into a bitmap and closes the stream in every case. It returns null when the
     * asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String path) {
        AssetManager assets = context.getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = assets.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // the bitmap stays null
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public final List<StickerSource> listPatternsIn(String fileName){
        backFrameView.setVisibility(View.VISIBLE);
List<StickerSource> res = new ArrayList<>();
try {
for (String pattern : getAssets().list("cut/" + fileName)) {
res.add(new StickerSource("cut/" + fileName + "/" + pattern));
        }
        } catch (IOException e) {
        e.printStackTrace();
        }
        return res;
        }
/**
 * Builds the folder list: one item per folder under "cut", shown by its first image, with the back
 * frame hidden. An empty folder throws outside the inner catch, so the outer catch returns only
 * the folders added before it.
 */
public final List<StickerSource> listCutPatterns(){
        backFrameView.setVisibility(View.GONE);
List<StickerSource> res = new ArrayList<>();
try {
final String[] files = getAssets().list("cut");
        cutAssetNames=files;
        if (files!= null && files.length>0) {
        for (int i = 0; i < cutAssetNames.length; i++) { // List all files
        try {
final String[] standardPatterns = getAssets().list("cut/" + cutAssetNames[i]);

        res.add(new StickerSource("cut/" + cutAssetNames[i] + "/" + standardPatterns[0]));
        } catch (final IOException e) {
        e.printStackTrace();
        }
        }
        }
        }
catch (final Exception e) {

        }
        return res;
        }
/**
 * Wraps a bitmap in a StickerView with remove and scale handle icons and adds it to the sticker
 * container. The hierarchy listener then hooks it up for rebasing.
 */
public final void addStickerView(Bitmap bitmap, boolean replace){
        if (bitmap != null) {
            Bitmap removeBM = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
            Bitmap scaleBM = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
            StickerView sticker = new StickerView(this, bitmap,null,removeBM, scaleBM, -1, null);
            // Selecting the sticker raises it within the container, so the selected one draws over
            // the others.
            sticker.setTextAndStickerSelectedListener(StickerManager.createBringToFrontListener(stickerContainer));
            sticker.setStickerViewEditModeListener(stickerEditListener);
            // For the cut result returned to onActivityResult, replace is true and
            // ViewLayoutUtils.attachToGroup is called with the sticker and container before
            // addView.
            if(replace)
            ViewLayoutUtils.attachToGroup(sticker,stickerContainer);
            stickerContainer.addView(sticker);


        } else {
            Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Opens a system chooser for any image type. Without an app to handle it, a short toast is
     * shown instead.
     */
    public void pickImage(int requestCode){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent,
                    "Select Picture"),requestCode);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the background pattern and colour picker. The colour recycler is created here if
     * onCreate has not set it up yet, because PatternPicker receives it in its constructor.
     */
    public void initPatternLoader(){
        if (colorRecycler == null) {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
            LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
            colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(colorLayoutManager);
        }
        patternLoader = new PatternPicker(this,new PatternListener(),
                colorContainer, colorRecycler,normalColor,selectedColor);
        patternLoader.setup(this,normalColor,selectedColor);
    }

    /**
     * Sets up the hair colour strip and the GPUImage instance that tintBitmap uses.
     */
    public final void initHairColorList(){ filterProcessor = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
RecyclerView colorList=(RecyclerView)findViewById(R.id.rcv_frame_hair_color);

hairColorAdapter = new ColorAdapter(this);
        hairColorAdapter.setShowNoneOption(true);
        hairColorAdapter.setListener(new ColorAdapter.OnColorSelectListener() {
@Override
public void onColorSelected(int position) {
// The selected index is stored on the sticker, so syncHairColorSelection can show it again when
// that sticker is edited later.
stickerView.setColorStickerIndex(position);
// The tint always starts from the sticker's baseBitmap, so choosing colours one after another does
// not stack tints.
stickerView.setColorBitmap(tintBitmap(stickerView.baseBitmap, position));
}
});

colorList.setAdapter(hairColorAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        colorList.setLayoutManager(manager);
        colorList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        colorList.setVerticalFadingEdgeEnabled(true);
        }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which acts on the request code it used, such as
        // the image pick started from the cut button.
        PermissionHelper.onPermissionResult(this,requestCode,grantResults);
    }

/**
 * Closes the eraser. With keep true, the sticker takes the erased bitmap as its new source and its
 * effects are reset to zero. In every case the sticker's alpha is taken back from the eraser view.
 */
public final void finishEraser(boolean keep) {
        // With no eraser open this returns at once. myClickHandler relies on that, because it
        // calls finishEraser(false) on every click.
        if (eraserView==null) return;

        if (keep){
        stickerView.setStickerSource(eraserView.getSourceBitmap());
        stickerView.setEffects(0f,0f,0,0,0);

        }
        // startStickerEraser set the sticker's alpha to 0 while the eraser view draws, so this
        // restores the alpha the eraser reports.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        fl_eraser_sticker.removeView(eraserView);
        eraserView=null;
        ll_sticker_edit_eraser.setVisibility(View.GONE);
        ll_sticker_edit_option.setVisibility(View.VISIBLE);
        }

/**
 * Opens the eraser on the sticker being edited. stickerView must be set, so this is reached only
 * from the option row.
 */
public final void startStickerEraser() {
        eraserView=new EraserView(this,stickerView);

        eraserView.setUndoRedoStateChangeListener(eraserUndoListener);
        fl_eraser_sticker.addView(eraserView);

        // Hides the sticker itself so only the eraser view's copy is visible while erasing.
        stickerView.setBitmapAlpha(0);
        ll_sticker_edit_eraser.setVisibility(View.VISIBLE);
        ll_sticker_edit_option.setVisibility(View.GONE);
        // Both history buttons start disabled, and eraserUndoListener enables them as steps are
        // recorded.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }


/**
 * Handles the sticker option buttons by swapping the option row with one sub-panel and loading
 * that panel's seek bars from the sticker.
 */
public void onEditStickerBtnClick(View v) {
        switch (v.getId()) {

        case R.id.btn_sticker_blur:
        ll_sticker_edit_option.setVisibility(View.GONE);
        ll_sticker_edit_blur.setVisibility(View.VISIBLE);
        // The blur seek bar runs 0 to 100 for blur values 0 to 25. A stored blur of 10 shows as
        // progress 40.
        stickerBlurSeekBar.setProgress(valueToProgress(stickerView.getBlurSticker()));
        break;
        case R.id.btn_blur_sticker_done:
        ll_sticker_edit_option.setVisibility(View.VISIBLE);
        ll_sticker_edit_blur.setVisibility(View.GONE);
        break;
        case R.id.btn_frame_hair_color:
        ll_sticker_edit_option.setVisibility(View.GONE);
        hairColorPanel.setVisibility(View.VISIBLE);
        break;
        case R.id.btn_frame_hair_color_back:
        ll_sticker_edit_option.setVisibility(View.VISIBLE);
hairColorPanel.setVisibility(View.GONE);

        break;
        case R.id.btn_transparent_sticker_done:
        ll_sticker_edit_option.setVisibility(View.VISIBLE);
        ll_sticker_edit_transparent.setVisibility(View.GONE);
        break;
        case R.id.btn_eraser_sticker_done:
        finishEraser(true);
        break;
            // Undo, redo and the brush dialogs use eraserView and need the eraser opened first.
            case R.id.btn_sticker_eraser:
                startStickerEraser();
                break;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserView.redo();

                break;
            // The current stroke width is passed as the dialog's starting value, and the picked
            // value is applied to the eraser.
            case R.id.btn_sticker_eraser_size:
                EraserBrush.showBrushDialog(this, EraserBrush.BrushMode.SIZE, (int)eraserView.getStrokeWidth(),
                        new EraserBrush.BrushValueListener() {
                            @Override
                            public void onValueSelected(int value) {
                                eraserView.setStrokeWidth(value);
                            }
                        }
                );
                break;
            case R.id.btn_sticker_eraser_hardness:
                EraserBrush.showBrushDialog(this, EraserBrush.BrushMode.HARDNESS, (int)eraserView.getBlurRadius(),
                        new EraserBrush.BrushValueListener() {
                            @Override
                            public void onValueSelected(int value) {
                                eraserView.setBlurRadius(value);
                            }
                        }
                );
                break;
            case R.id.btn_focal_zoom_sticker_done:
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                focalZoomOptions.setVisibility(View.GONE);
                break;
            case R.id.btn_motion_blur_sticker_done:
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                ll_sticker_edit_motion_blur.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_focal_zoom:
                ll_sticker_edit_option.setVisibility(View.GONE);
                focalZoomOptions.setVisibility(View.VISIBLE);
                focalHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalVerticalSeekBar.setProgress(stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_transparent:
                ll_sticker_edit_option.setVisibility(View.GONE);
                ll_sticker_edit_transparent.setVisibility(View.VISIBLE);
                // Opacity progress is applied directly as the sticker's alpha in
                // SeekBarChangeListener, so the two use the same scale.
                opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
                break;
            case R.id.btn_sticker_motion_blur:
                ll_sticker_edit_option.setVisibility(View.GONE);
                ll_sticker_edit_motion_blur.setVisibility(View.VISIBLE);
                // Motion blur is stored as a float and shown in tenths: a distance of 2.5 becomes
                // progress 25. The maximum of 50 allows values up to 5.0.
                int distance = (int) (stickerView.getMotionBlurDistance() * 10);
                motionDistanceSeekBar.setProgress(distance);
                motionDistanceSeekBar.setMax(50);
                int angle = (int) (stickerView.getMotionBlurAngle() * 10);
                motionAngleSeekBar.setProgress(angle);
                motionAngleSeekBar.setMax(50);

                break;
        }
    }



    /**
     * Closes the open sticker option panel, fragment or menu first; when nothing is
     * open, asks whether to save before leaving.
     */
    @Override
    public void onBackPressed(){

        // While the eraser frame is shown, back closes only the innermost open sticker sub-panel,
        // and the return below keeps it from going further.
        if(fl_eraser_sticker.isShown()){
            if(ll_sticker_edit_transparent.isShown()){
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                ll_sticker_edit_transparent.setVisibility(View.GONE);
            }else if(ll_sticker_edit_motion_blur.isShown()){
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                ll_sticker_edit_motion_blur.setVisibility(View.GONE);
            }else if(focalZoomOptions.isShown()){
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                focalZoomOptions.setVisibility(View.GONE);
            }else if(ll_sticker_edit_blur.isShown()){
                ll_sticker_edit_option.setVisibility(View.VISIBLE);
                ll_sticker_edit_blur.setVisibility(View.GONE);
            }else if(ll_sticker_edit_eraser.isShown()){
                // Leaving the eraser with back discards the erasing and restores the sticker's
                // alpha.
                finishEraser(false);

            }else if(ll_sticker_edit_option.isShown()){
                // With only the option row open, back deselects the sticker. That ends the edit
                // through the sticker's edit mode listener.
                if (stickerView != null) {
                    stickerView.setViewSelected(false);
                }
            }
else if(hairColorPanel.isShown()){
	                    // The hair colour panel is checked last, after the option row. The option
	                    // row is hidden while this panel is open, so that earlier branch does not
	                    // take the press.
	                    ll_sticker_edit_option.setVisibility(View.VISIBLE);
	                    hairColorPanel.setVisibility(View.GONE);
	                }
            // The press is consumed here even when none of the branches above matched.
            return;
        }


        // The managers are created here if missing, so the chain below can call them.
        if(stickerModeHelper==null){
            stickerModeHelper=new StickerManager();
        }
        if(textEditHelper==null){
            textEditHelper=new DecorateManager();
        }
        // each of the following handlers consumes the back press when it returns true
        if(cropFragment!=null&&cropFragment.isVisible()){
            // Cancelling goes through the crop fragment, which reports to cropListener.onCancel
            // and removes itself.
            this.cropFragment.cancelCrop();
        }
        else if(PatternPicker.removeDetailFragment(this)){}
        else if(textEditHelper.isEditingText(fragmentActivity)){}
        else if(textEditHelper != null && textEditHelper.closeTextEditor(fragmentActivity)) {
        } else if(stickerModeHelper != null && stickerModeHelper.handleBackPress()) {
        } else if(stickerContainer != null && DecorateManager.hasTextLayers(stickerContainer)) {
        }
        else if(viewFlipper.getDisplayedChild() == 3){
            // Child 3 is the effect panel. The menu resets only when the effect fragment is on tab
            // 0 or 1, and it returns to the main menu when the fragment is not at its root.
            resetToMainIfIdle();
            if (!effectFragment.isAtRoot())
                showMainMenu();
        }
        else if(blurFragment!=null&&blurFragment.isVisible()){
            // Cancelling goes through the blur fragment, which reports to
            // blurResultListener.onCancel.
            blurFragment.cancelEdit();
        }
        else if (this.colorContainer.getVisibility()==View.VISIBLE){hideColorContainer();}
        else if(this.overlayVisible){
            // Hides the overlay view and clears the flag that tracks it.
            overlayView.setVisibility(View.INVISIBLE);
            overlayVisible = false;
        }
        else if(viewFlipper != null && viewFlipper.getDisplayedChild() != 6){  showPanel(6);  }
        else{
           // Reached only from the main menu with nothing else open, so leaving the editor always
           // asks about saving first.
           showCancelDialog();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Highlights one footer button and restores the previous one. The buttons are found on first
     * use, and -1 means no highlighted button.
     */
    public final void selectMenuButton(int id) {
        // Stored even for -1, so resetToMainIfIdle sees the footer state that was last selected.
        this.menuState=id;
        // The array order must match pinkButtonIcons and buttonIcons, which selectMenuButton
        // indexes with the same number.
        if (footerButtons==null){
            footerButtons=new Button[8];
            footerButtons[0]=(Button)findViewById(R.id.button_square_layout);
            footerButtons[1]=(Button)findViewById(R.id.button_square_background);
            footerButtons[2]=(Button)findViewById(R.id.button_square_blur);
            footerButtons[3]=(Button)findViewById(R.id.button_square_frame);
            footerButtons[4]=(Button)findViewById(R.id.button_square_fx);
            footerButtons[5]=(Button)findViewById(R.id.button_square_adj);
            footerButtons[6]=(Button)findViewById(R.id.button_square_cascade);
            footerButtons[7]=(Button)findViewById(R.id.button_pip);
        }
        // Restores the previous button to the plain background, unselected icon and dimmed text.
        if (currentPanel>=0){
            Button button = footerButtons[currentPanel];
            button.setBackgroundResource(R.drawable.collage_footer_button);
            button.setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this, pinkButtonIcons[currentPanel]), null, null);
            button.setTextColor(ContextCompat.getColor(SquareArtActivity.this, R.color.black_30));
        }
        if (id>=0) {
            footerButtons[id].setBackgroundResource(R.color.red_main);
            footerButtons[id].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, buttonIcons[id]), null, null);
            footerButtons[id].setTextColor(ContextCompat.getColor(SquareArtActivity.this,R.color.white));
        }
        // Remembered so the next call can restore this button.
        currentPanel=id;
    }

    /**
     * Returns the flipper to the home child without a transition animation and clears the footer
     * highlight.
     */
    public void showMainMenu(){
        viewFlipper.setDisplayedChild(6);
        selectMenuButton(-1);
    }

    /**
     * Maps a panel id to a flipper child and a footer button: 0 to child 0 and button 0, 1 to 1
     * and 1, 2 to 2 and 2, 3 to 3 and 5, 4 to 4 and 6, 5 to 5 and 7, 7 to child 3 on effect tab 1
     * with button 3, and 6 to child 6 with no highlight. The slide direction depends on the child
     * shown before.
     */
    public void showPanel(int id){
        // Called before the flipper is set up, this does nothing at all.
        if (this.viewFlipper==null)return;

        // Button 0 is highlighted first, and each id branch below replaces the highlight with its
        // own button.
        selectMenuButton(0);
        int before=this.viewFlipper.getDisplayedChild();
        // The colour container belongs to panel 1, so it is hidden whenever panel 1 was not the
        // one shown.
        if(before!=1){
            this.hideColorContainer();
        }
        if (id==0){
            // Staying on the same child skips the animation and switch, but the button highlight
            // above has already been applied.
            if(before==0)return;
            this.viewFlipper.setInAnimation(this.slideInLeft);
            this.viewFlipper.setOutAnimation(this.slideOutRight);

            this.viewFlipper.setDisplayedChild(0);

        }
        if (id==1){
            selectMenuButton(1);
            if(before==1)return;
            if(before==0) {
                this.viewFlipper.setInAnimation(this.slideInRight);
                this.viewFlipper.setOutAnimation(this.slideOutLeft);
            }else{
                this.viewFlipper.setInAnimation(this.slideInLeft);
                this.viewFlipper.setOutAnimation(this.slideOutRight);
            }

            this.viewFlipper.setDisplayedChild(1);

        }
        if (id==2){
            selectMenuButton(2);
            if(before==2)return;
                this.viewFlipper.setInAnimation(this.slideInRight);
                this.viewFlipper.setOutAnimation(this.slideOutLeft);


            this.viewFlipper.setDisplayedChild(2);

        }
        if (id==3){
            selectMenuButton(5);
            // The effect fragment is refreshed even when the panel is already shown, so it works
            // on the current bitmap.
            effectFragment.refresh();
            if(before==3)return;


            this.viewFlipper.setInAnimation(this.slideInRight);
            this.viewFlipper.setOutAnimation(this.slideOutLeft);


            this.viewFlipper.setDisplayedChild(3);
        }
        if (id==4){
            selectMenuButton(6);
            if(before==4)return;


            this.viewFlipper.setInAnimation(this.slideInRight);
            this.viewFlipper.setOutAnimation(this.slideOutLeft);


            this.viewFlipper.setDisplayedChild(4);
        }
        if (id==5){
            selectMenuButton(7);
            if(before==5)return;
            // Panel 5 slides in from the left when coming from the main menu, and from the right
            // otherwise.
            if(before==6){
                this.viewFlipper.setInAnimation(this.slideInLeft);
                this.viewFlipper.setOutAnimation(this.slideOutRight);

            }else{
                this.viewFlipper.setInAnimation(this.slideInRight);
                this.viewFlipper.setOutAnimation(this.slideOutLeft);

            }

            this.viewFlipper.setDisplayedChild(5);
        }
        if (id==7){
            selectMenuButton(3);
            // Id 7 reuses the effect child 3 but switches the fragment to tab 1. When child 3 is
            // already showing, only the tab and highlight change.
            effectFragment.setCurrentTab(1);
            if(before==3)return;
            if(before==2){
                this.viewFlipper.setInAnimation(this.slideInLeft);
                this.viewFlipper.setOutAnimation(this.slideOutRight);

            }else{
                this.viewFlipper.setInAnimation(this.slideInRight);
                this.viewFlipper.setOutAnimation(this.slideOutLeft);

            }

            this.viewFlipper.setDisplayedChild(3);
        }
        // Returning home clears the highlight even when child 6 is already shown.
        if (id==6) {
            selectMenuButton(-1);
            if (before!=6) {
            this.viewFlipper.setInAnimation(this.slideInRight);
            this.viewFlipper.setOutAnimation(this.slideOutLeft);

            this.viewFlipper.setDisplayedChild(6);
            }
        }
    }


    /**
     * Connects the background pattern picker to the edit view: colour and pattern picks restyle
     * overlayPaint, and a ready bitmap is blurred into the background.
     */
    public class PatternListener implements PatternPicker.PatternPickerListener {


        /**
         * In EDIT_MODE the edit view fills the crop window with overlayPaint instead of drawing a
         * background bitmap.
         */
        @Override public void onImageRequested() {
            editCanvas.effectMode=SquareEditView.EDIT_MODE;
        }


        @Override public void onBitmapReady(Bitmap patternBitmap) {
            if (patternBitmap != null) {

                if(editCanvas!=null){
                    // The old background bitmap is recycled before applyEffect builds a new one
                    // from the pattern loader's last bitmap or from the source.
                    if (editCanvas.backgroundBitmap != null){
                        editCanvas.backgroundBitmap.recycle();
                    }
                }
                if (editCanvas!=null){
                    editCanvas.applyEffect(editCanvas.blurLevel,false);
                    editCanvas.effectMode = SquareEditView.COLORED_BG_MODE;
                    editCanvas.invalidate();
                }
            }
        }


        /**
         * Sets the pattern shader on the edit view, which then redraws the background.
         * @param position
         * Position of the pattern, -1 for none
         * @param bitmapBackup
         * Contains the bitmap used as the background for the shader
         */
        @Override
        public void onBitmapLoaded(int position, Bitmap bitmapBackup) {
            // Position -1 clears the shader back to plain white. A null or recycled bitmap leaves
            // the paint unchanged.
            editCanvas.setPatternShader(position,bitmapBackup);
        }




        /**
         * The argument is a colour value, not a list position. It replaces any pattern shader.
         */
        @Override
        public void onPositionChanged(int color) {
            editCanvas.setSolidColor(color);
        }
    }


    /**
     * Goes back to the main menu when the highlighted footer index is 3 or 4 and the effect
     * fragment is on tab 0 or 1.
     */
    public final void resetToMainIfIdle(){
        int currentTab=effectFragment.getCurrentTab();
        if (menuState==3||menuState==4){
            if  (currentTab==0||currentTab==1)
                showMainMenu();
        }
    }

    /**
     * Hides the background colour strip. It is found on demand in case this runs before onCreate
     * has set the field.
     */
    public final void hideColorContainer() {
        if (this.colorContainer==null)
            this.colorContainer=(LinearLayout)findViewById(R.id.color_container);
        this.colorContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Shared click handler for the editor buttons. It first closes any open eraser without keeping
     * changes and deselects the sticker being edited, then dispatches on the view id.
     */
    public void myClickHandler(View v) {
        finishEraser(false);
        StickerView sticker = stickerView;
        if (sticker != null) {
            sticker.setViewSelected(false);
        }

        // Two if chains follow. Ids matched in the first chain and not in the second also reach
        // the last else of the second chain and are passed to effectFragment.onMenuClicked.
        int id=v.getId();
        // Fit scales the whole image into the crop window, while nocrop_center uses
        // ID_IGNORE_RATIO, which scales it to cover the window.
        if (id==R.id.nocrop_fit){ editCanvas.applyTransform(ID_FIT_RATIO); }
        else if (id==R.id.nocrop_center){ editCanvas.applyTransform(ID_IGNORE_RATIO); }
        else if (id==R.id.button_straighten_rotate_left){ editCanvas.applyTransform(ID_ROTATE_LEFT); }
        else if (id==R.id.button_straighten_rotate_right){ editCanvas.applyTransform(ID_ROTATE_RIGHT); }
        else if (id==R.id.button_straighten_flip_horizontal){ editCanvas.applyTransform(ID_HORIZONTAL_FLIP); }
        else if (id==R.id.button_straighten_flip_vertical){ editCanvas.applyTransform(ID_VERTICAL_FLIP); }
        else if (id==R.id.button_crop) { showCropFragment(); }
        else if (id==R.id.button_square_blur){
            showPanel(6);
            showBlurFragment();
        }
        else if (id==R.id.button_square_cascade){
            // Builds the cascade background from the current blur level before the cascade panel
            // is shown.
            editCanvas.applyEffect(editCanvas.blurLevel,true);

            showPanel(4);

        }
        else if (id==R.id.button_save_square_image){
            // openSaveMode ends in openSaveActivity with the interstitial shown before the save
            // screen.
            new SaveImageTask().execute(this.openSaveMode);
        }
        else if (id==R.id.button_cancel_square_image){ showCancelDialog(); }
        else if (id==R.id.hide_color_container){ hideColorContainer(); }
        else if (id==R.id.button_mirror_text){
            // The main panel is shown before the text layer is added, so its editor is not covered
            // by an open footer panel.
            showPanel(6);
            if(textEditHelper != null) {
                textEditHelper.addTextLayer(fragmentActivity, stickerContainer, fragmentContainerId);
            }
            showMainMenu();
        }
        else if (id==R.id.button_mirror_sticker) {
            startStickerMode();
        }
        else if (id==R.id.button_square_background) {
                    showPanel(1);
               }
        // This second chain repeats button_square_background, so that id calls showPanel(1) from
        // both chains.
        if (id==R.id.button_square_layout){ showPanel(0);  }
        else if (id==R.id.button_square_background){
            showPanel(1);
        }
        else if (id==R.id.button_square_adj){ showPanel(3); }
        else if (id==R.id.button_square_fx){ showPanel(6); }
        else if (id==R.id.button_square_frame){ showPanel(7); }
        else if (id==R.id.button_save_square_instagram){  new SaveImageTask().execute(instagramMode);  }
        else if (id==R.id.button_square_screen_mode){
            // toggleOrientation switches cropMode and resets the layout. The button and toast then
            // describe the mode now active.
            editCanvas.toggleOrientation();
            String message;
            if (this.screenModeButton==null){
                this.screenModeButton=(Button)findViewById(R.id.button_square_screen_mode);
            }
            // cropMode 0 is the square window. The button offers the original ratio, and the toast
            // reads the instagram string followed by " 1:1".
            if (editCanvas.cropMode==0) {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collage_mode_original_pink, 0, 0);
                message=this.getString(R.string.instagram);
                this.screenModeButton.setText(R.string.hdr_fx_original);
                message+=" 1:1";
            }else{
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.square_mode_instagram,0,0);
                message=this.getString(R.string.hdr_fx_original);
                this.screenModeButton.setText(R.string.instagram);

            }
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }else if (id==R.id.button_square_pattern_download){
            // The loader is only created here when none exists yet.
            if (patternLoader == null) { initPatternLoader(); }
        }else if (id==R.id.button_collage_pattern_image){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The loader is told to expect a picked image before the chooser opens. Request 244
            // brings the result back to patternLoader.onActivityResult.
            patternLoader.initImagePicker();
            startActivityForResult(Intent.createChooser(intent,
                    "Select Picture"),244);

        }
        else if (id==R.id.button_pip_cut) {
            showPanel(6);
            // Request code 2407 comes back to onActivityResult, which sends the picked image on to
            // CutActivity.
            PermissionHelper.launchImagePicker(this, 2407);

        }



        else if (id==R.id.button_pip) {
            showPanel(5);
        }
        else {
            // Any id not matched above goes to the effect fragment. Cancel and apply also return
            // to the main menu when the effect panel is idle.
            if (effectFragment!=null) {
                effectFragment.onMenuClicked(id);
            }
            if (id==R.id.button_lib_cancel||id==R.id.button_apply_filter){
                resetToMainIfIdle();
            }
        }

    }

    /**
     * Shows the sticker picker in the shared fragment container. Stickers it adds get
     * stickerEditListener, so tapping them opens the option row.
     */
    public final void startStickerMode() {
        showPanel(6);
        stickerModeHelper.addStickerFragment(fragmentActivity, stickerContainer, stickerContainerId, stickerEditListener);
    }

    /**
     * One listener serves every seek bar and branches on the view id. Live updates happen during
     * dragging, and heavier work waits until the touch ends.
     */
    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {



        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.nocrop_blur_seek_bar||id == R.id.seekbar_square_cascade_blur) {
                // Shows the blur level while dragging: progress 56 shows 14. The blur itself is
                // applied only in onStopTrackingTouch.
                blurTextView.setText("" + (int) (progress / 4f));

            } else if (id == R.id.seekbar_square_cascade_number) {
                // Progress 0 gives one cascade layer and progress 3 gives four. onDraw indexes the
                // four-entry cellRects with i below cascadeCount, so the seek bar must keep
                // progress+1 at or below 4.
                editCanvas.cascadeCount=progress+1;
                editCanvas.invalidate();
            }else if (id == R.id.seekbar_sticker_blur) {
                // The sticker blur uses the same scale as the main blur: progress 40 sets blur 10.
                if (stickerView != null)
                    stickerView.setBlurSticker((int)progressToValue(progress));
            }else if (id == R.id.seekbar_sticker_opacity) {
                if (stickerView != null)
                    stickerView.setBitmapAlpha(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Work that rebuilds bitmaps or matrices runs here, once the finger lifts, rather than on
         * each progress step.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id == R.id.nocrop_blur_seek_bar||id == R.id.seekbar_square_cascade_blur) {
                int progress = seekBar.getProgress();
                // Example: progress 56 gives a blur value of 14.0, and progress 100 gives the cap
                // of 25.
                float value=progressToValue(progress);
                boolean isCascade=id == R.id.seekbar_square_cascade_blur;
                // The plain and cascade blur bars are kept at the same progress, so switching
                // between the two panels shows the same level.
                if (isCascade){blurSeekBar.setProgress(progress);}
                else{
                    cascadeBlurSeekBar.setProgress(progress);
                    blurTextView.setText("" + (int) (value));

                }
                // isCascade decides whether the edit view switches to CASCADE_MODE or
                // COLORED_BG_MODE along with the new blur.
                editCanvas.applyEffect((int)value,isCascade);

            } else if ((id == R.id.seekbar_sticker_motion_blur_distance) ||
                    (id == R.id.seekbar_sticker_motion_blur_angle)) {
                if (stickerView == null){ return; }
                // The bars hold tenths: progress 25 and 10 give a distance of 2.5 and an angle of
                // 1.0.
                float distance = motionDistanceSeekBar.getProgress() / 10f;
                float angle = motionAngleSeekBar.getProgress() / 10f;
                stickerView.setMotionBlur(distance, angle);
            } else if ((id == R.id.seekbar_sticker_focal_zoom_vertical) ||
                    (id == R.id.seekbar_sticker_focal_zoom_horizontal)) {
                if (stickerView == null){ return; }
                // Both focal zoom values are sent together, whichever bar moved, so the sticker
                // always gets a matching pair.
                stickerView.setFocalZoom(focalHorizontalSeekBar.getProgress(),
                        focalVerticalSeekBar.getProgress());
            }

        }
    }


/**
 * Converts seek bar progress to a blur value by dividing by 4 and clamping to 0 to 25. For
 * example, 60 gives 15.0 and 120 gives 25.
 */
public final float progressToValue(int progress){
        float value=progress/4f;
        if(value>25)
        value=25;
        if(value<0)
        value=0;
        return value;
        }
/**
 * Inverse of progressToValue for whole values: 15 gives 60, and any value of 25 or more gives 100.
 */
public final int valueToProgress(int value){
        if(value>=25)
        return 100;
        if(value<=0)
        return 0;
        return value*4;
        }

/**
 * Hooks each decoration added to the sticker container to the image transform. Every child is cast
 * to DecorateView, so the container must hold only DecorateView children.
 */
public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public void onChildViewAdded(View parent, View child) {
        final DecorateView decorateView = (DecorateView)child;
        decorateView.setOnDecorateViewTouchUp(new TouchUpListener());
        // Until it is first touched, a decoration follows the image from where it is placed: its
        // base is taken once it has been laid out, as a touch up would take it.
        decorateView.post(new Runnable() {
            @Override
            public void run() {
                // applyMatrix runs with the image transform after the view has been laid out, so
                // the decoration's base is set relative to the current image position.
                decorateView.getData().applyMatrix(editCanvas.transformMatrix);
            }
        });
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

    /**
     * After each touch gesture on a decoration, its data is rebased on the image's current
     * transform, so later image moves shift it from the spot where it was dropped.
     */
    public class TouchUpListener implements DecorateView.TouchUpListener {

        @Override
        public void onTouchUp(DecorateData data) {
            data.applyMatrix(editCanvas.transformMatrix);

        }
    }
}


    /**
     * Draws the crop window: a background bitmap, colour or pattern, the transformed source and
     * effect overlay, optional rotation guides, and a border mask over everything outside the
     * window. It also handles drag, pinch and rotate gestures on the image and renders the final
     * image for saving.
     */
    public class SquareEditView extends View {
        /**
         * Background modes: EDIT_MODE fills the window with overlayPaint, COLORED_BG_MODE draws
         * the blurred background bitmap, and CASCADE_MODE adds nested copies of it.
         */
        private static final int EDIT_MODE=0;
        private static final int COLORED_BG_MODE=1;
        private static final int CASCADE_MODE=2;

        /**
         * Top-left corner of the crop window in view pixels, set by resetLayout. Saving subtracts
         * it so the window's corner becomes the output's origin.
         */
        public int offsetX;
        public int offsetY;
        /**
         * Effect result from the effect fragment, drawn over sourceBitmap with transformMatrix.
         */
        public Bitmap overlayBitmap;
        public Bitmap patternBitmap;
        /**
         * Blurred copy of a pattern or the source, drawn with bitmapMatrix to cover the crop
         * window.
         */
        public Bitmap backgroundBitmap;
        public int effectMode=EDIT_MODE;
        /**
         * 0 makes the crop window a square, and 1 gives it the image's own aspect ratio.
         */
        public int cropMode = 0;


        /**
         * Last blur level set by applyEffect. It starts at 14 and is later replaced with the
         * processor's default after each blurred rebuild.
         */
        public int blurLevel=14;
        /**
         * Region of backgroundBitmap drawn into each cascade cell, computed by computeCropRect.
         */
        public Rect cropRect=new Rect();
        public int cascadeCount=4;
        public float cellWidth=120;
        public float cellHeight=120;
        /**
         * Destination rectangles for the cascade copies, recomputed in every onDraw. Only four
         * exist, which limits cascadeCount to 4.
         */
        public RectF[] cellRects=new RectF[]{new RectF(),new RectF(),new RectF(),new RectF()};
        /**
         * Last position of the active pointer. Each move translates the image by the difference
         * from it.
         */
        public float touchX, touchY;
        public PointF centerPoint=new PointF();
        public Paint strokePaint=new Paint();

        /**
         * Centre guide lines in image coordinates. The transformed copies hold them mapped through
         * transformMatrix for drawing.
         */
        public Path guideHorizontal, guideVertical;
        public Path guideHorizontalTransformed=new Path(), guideVerticalTransformed=new Path();
        /**
         * Angle in degrees within which rotation snaps to a multiple of 90.
         */
        public float snapAngle = 4;
        /**
         * Reused point buffer for getCenterPoint, so no array is allocated per gesture event.
         */
        public float[] pointBuffer=new float[2];
        public int viewWidth;
        /**
         * Screen height minus footerHeight. The crop window is fitted into this height.
         */
        public int usableHeight;
        public int totalHeight;
        public RotationDetector rotationDetector;
        /**
         * Gesture rotation already applied during the current two-finger gesture. It is reset to 0
         * when a pointer lifts.
         */
        public float rotationAngle = 0;
        /**
         * True while a rotation sits at a snapped angle, which makes onDraw show the guides. It is
         * cleared when a finger lifts.
         */
        public boolean rotating=false;
        public Paint fillPaint;
        public Paint overlayPaint;
        public Paint accentPaint;
        public Paint borderPaint;
        /**
         * Places backgroundBitmap so it covers the crop window, set by centerMatrix.
         */
        public Matrix bitmapMatrix;
        /**
         * Pointer whose motion drags the image. INVALID_POINTER_ID means no drag is in progress.
         */
        public int activePointerId = MotionEvent.INVALID_POINTER_ID;
        public float scaleFactor = 1.f;
        public float imageWidth, imageHeight;
        /**
         * Maps sourceBitmap pixels to view pixels. Decorations are kept in step with it through
         * applyMatrixToStickers.
         */
        public Matrix transformMatrix;
        /**
         * Crop window size in view pixels, set by resetLayout.
         */
        public int cropWidth;
        public int cropHeight;


        /**
         * Switches between the square and original-ratio windows, refits the image, and moves
         * decorations with the new transform.
         */
        public void toggleOrientation(){
            cropMode=cropMode==0?1:0;
            resetLayout();
            applyMatrixToStickers(transformMatrix);
        }

        /**
         * Maps the image's centre through transformMatrix to view coordinates. The same PointF is
         * returned and overwritten on each call, so callers use it at once.
         */
        public PointF getCenterPoint(){
            if (centerPoint==null) centerPoint=new PointF();
            if (pointBuffer==null) pointBuffer=new float[2];


            float x=imageWidth/2,y=imageHeight/2;
                    pointBuffer[0]=x;
                    pointBuffer[1]=y;
                    transformMatrix.mapPoints(pointBuffer);
                    centerPoint.set(pointBuffer[0], pointBuffer[1]);
                    return centerPoint;
        }


        public float[] matrixValues = new float[9];
        /**
         * Reads the rotation from a matrix as whole degrees using atan2 of MSKEW_X over MSCALE_X.
         * Because MSKEW_X holds minus the sine, a postRotate(30) image reads -30 here.
         */
        public float getRotation(Matrix matrix) {
            matrix.getValues(matrixValues);
            float rotation = (float) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X],
                    matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
            return rotation;
        }
        public float[] containsBuffer = new float[2];
        public RectF cropBounds = new RectF();
        /**
         * Tests a view point against the axis-aligned bounds of the transformed image. On a
         * rotated image, corners of that bounding box outside the picture still count as inside.
         */
        public boolean containsPoint(float x, float y){
            cropBounds.set(0, 0, imageWidth, imageHeight);
            containsBuffer[0] = x;
            containsBuffer[1] = y;
            transformMatrix.mapRect(cropBounds);
            if (cropBounds.contains(x, y)) {
                return true;
            }
            return false;
        }

        /**
         * Renders the saved image off screen in the same layer order as onDraw, without the guides
         * and the border mask. Each layer is shifted by the window offset and scaled by ratio. It
         * returns the JPEG's path, or null when writing fails.
         */
        public final String saveResultImage() {

            // The output is scaled so that its longer side equals ImageUtils.calculateMaxSize(context, 1,
            // 2048f). For example, with a 1080x1080 crop and a size of 2048, ratio is about 1.896
            // and the result is 2048x2048.
            float max = Math.max(cropHeight, cropWidth);
            float ratio = ImageUtils.calculateMaxSize(context, 1, 2048f) / max;

            int targetWidth = (int) (cropWidth * ratio);
            int targetHeight = (int) (cropHeight * ratio);

            // A zero target size falls back to the on-screen crop size, so createBitmap always
            // gets positive dimensions.
            Bitmap result = Bitmap.createBitmap(targetWidth > 0 ? targetWidth : cropWidth,
                    targetHeight > 0 ? targetHeight : cropHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas combineCanvas = new Canvas(result);

            Matrix combineMatrix=new Matrix();
            combineMatrix.reset();
            // Translating before scaling maps the window's corner, offsetX and offsetY, to the
            // output's origin, and then enlarges everything by ratio.
            combineMatrix.postTranslate(-offsetX,-offsetY);
            combineMatrix.postScale(ratio,ratio);
            combineCanvas.setMatrix(combineMatrix);
            // In EDIT_MODE the pattern or colour fill is drawn over the window area, as on screen.
            if (effectMode==EDIT_MODE)
                combineCanvas.drawRect(offsetX,offsetY,offsetX+cropWidth,offsetY+cropHeight,overlayPaint);
            // The cascade layers use the cellRects computed in the last onDraw, so the saved
            // result matches what was last drawn.
            if (backgroundBitmap!=null &&!backgroundBitmap.isRecycled()){
                if (effectMode==COLORED_BG_MODE || effectMode==CASCADE_MODE ){
                    combineCanvas.drawBitmap(backgroundBitmap,bitmapMatrix,fillPaint);

                    if (effectMode==CASCADE_MODE){
                        for (int i=0;i<cascadeCount;i++){
                            combineCanvas.drawBitmap(backgroundBitmap,cropRect,cellRects[i],fillPaint);
                        }
                    }
                }
            }
            // Source and overlay share transformMatrix, so the effect result stays exactly over
            // the image.
            combineCanvas.drawBitmap(sourceBitmap, transformMatrix, fillPaint);
            if (overlayBitmap!=null&&!overlayBitmap.isRecycled()){
                combineCanvas.drawBitmap(overlayBitmap,transformMatrix,fillPaint);
            }



                // Decorations are drawn in child order, so later children cover earlier ones,
                // matching their stacking on screen.
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix childMatrix = new Matrix();

                    View child=stickerContainer.getChildAt(i);


                        if(child instanceof StickerView){
                        StickerView sticker = (StickerView)child;
                            //sticker matrix
                    StickerData stickerData = sticker.getStickerData();
                    // Each sticker is drawn with its own matrix, plus the same offset shift and
                    // scale used for the image.
                    childMatrix.set(stickerData.matrix);
                    childMatrix.postTranslate(-offsetX,-offsetY);
                    childMatrix.postScale(ratio,ratio);
                    combineCanvas.setMatrix(childMatrix);

                    // draw sticker
                        Bitmap stickerBitmap=sticker.getSavedStickerBitmap();
                    // A sticker without a saved bitmap, or with a recycled one, is left out of the
                    // output.
                    if(stickerBitmap!=null&&!stickerBitmap.isRecycled())
                        combineCanvas.drawBitmap(stickerBitmap,
                                stickerData.positionX,
                                stickerData.positionY, sticker.paint);
                    }else if(child instanceof TextDecorView) {





                        TextDecorView textRenderer = (TextDecorView)child;
                        TextData textData = textRenderer.getTextData();
                        // An identity text matrix leaves childMatrix as the fresh identity. Only the crop
                        // translate and scale are then applied.
                        if (!textData.isIdentity()){
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-offsetX,-offsetY);
                        childMatrix.postScale(ratio,ratio);
                        combineCanvas.setMatrix(childMatrix);
                        DecorateManager.drawText(combineCanvas, textData, viewWidth);

                    }


                    }

            // save ordinary file
            final String filename = String.valueOf(System.currentTimeMillis());
            // File names come from the current time in milliseconds, so saves a moment apart get
            // different names.
            String outputFilePath = StorageUtils.getOutputDirectory(SquareArtActivity.this)
                    + filename + ".jpg";

            File outputFile = new File(outputFilePath);
            // Creates the output directory if it does not exist yet.
            outputFile.getParentFile().mkdirs();
            try (OutputStream fOut = new FileOutputStream(outputFilePath)) {

                // JPEG at quality 90 has no alpha channel, so any transparent area in the render
                // loses its transparency in the file.
                result.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                fOut.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A null path tells SaveImageTask that the save failed.
                outputFilePath = null;
            } catch (IOException e) {
                e.printStackTrace();
                outputFilePath = null;
            }

            // The render is recycled whether or not the write succeeded, since only the file is
            // used afterwards.
            result.recycle();
            return outputFilePath;
        }
        public ImageProcessor imageProcessor;
        /**
         * Rebuilds backgroundBitmap and sets the mode to cascade or coloured background. A level
         * of 0 with a usable pattern bitmap uses that bitmap unblurred. Otherwise the pattern
         * bitmap, or the source when there is none, is blurred by ImageProcessor.
         */
        public void applyEffect(int blurLevel,boolean isCascade) {
            if (imageProcessor==null) imageProcessor=new ImageProcessor();
            // The mode changes before the bitmap is built, so even an EDIT_MODE view leaves the
            // pattern fill and shows the background.
            effectMode=isCascade?CASCADE_MODE:COLORED_BG_MODE;

            // Only the unblurred pattern path keeps blurLevel at 0. The blurred paths store the
            // processor's default instead of the argument.
            if (patternLoader!=null&&patternLoader.lastBitmap!=null&&!patternLoader.lastBitmap.isRecycled() &&blurLevel==0) {
                backgroundBitmap=patternLoader.lastBitmap;
                this.blurLevel =0;
            }else{
                if (patternLoader!=null&&patternLoader.lastBitmap!=null&&!patternLoader.lastBitmap.isRecycled())
                    backgroundBitmap = imageProcessor.process(SquareArtActivity.this, patternLoader.lastBitmap,blurLevel);
                else
                    backgroundBitmap = imageProcessor.process(SquareArtActivity.this, sourceBitmap,blurLevel);
                this.blurLevel = imageProcessor.getDefaultBlur();
            }
            // Both are recomputed for the new bitmap's size: bitmapMatrix covers the window, and
            // cropRect picks the part drawn into cascade cells.
            centerMatrix(bitmapMatrix,backgroundBitmap.getWidth(),backgroundBitmap.getHeight());
            computeCropRect(backgroundBitmap.getWidth(),backgroundBitmap.getHeight());

            this.postInvalidate();
        }

        /**
         * Installs a bitmap returned by the blur fragment. The effect fragment gets the new image,
         * the size fields follow it, and applyTransform(0) fits it inside the window.
         */
        public void replaceSourceBitmap(Bitmap editBitmap) {
            sourceBitmap = editBitmap;
            effectFragment.setBitmap(editBitmap);
            effectFragment.refreshPreview();

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            // Operation 0 is ID_FIT_RATIO, so any earlier drag, zoom or rotation is discarded.
            applyTransform(0);

        }
        /**
         * Chooses the part of the background drawn into each cascade cell. In square mode it takes
         * the largest centred square. Otherwise it takes the largest centred rectangle with the
         * image's aspect ratio.
         */
        public void computeCropRect(float width,float height){
            // Example: an 800 by 600 background gives d = 600, l = 100 and t = 0, so the rect is
            // 100,0 to 700,600.
            if (cropMode==0){
                float d= Math.min(width, height);
                int l=(int)((width-d)/2);
                int t=(int)((height-d)/2);
                cropRect.set(l, t, (int)(l+d), (int)(t+d));
            }else {

                float rawRate=imageWidth/imageHeight,destRate=width/height;
                int l, t, r, b;


                // Example: a 400 by 300 image (rate 1.33) on a 1000 by 500 background (rate 2)
                // takes the first branch. fd is about 666.7, l = 166 and r = 832, with the full
                // height 0 to 500.
                if (rawRate < destRate) {
                    float fd = rawRate * height;
                    l = (int) ((width - fd) / 2);
                    t = 0;
                    r = (int) (l + fd);
                    b = (int) height;
                } else {
                    float fd = width / rawRate;
                    l = 0;
                    t = (int) ((height - fd) / 2);
                    r = (int) width;
                    b = (int) (t + fd);
                }
                cropRect.set(l, t, r, b);
            }

        }
        /**
         * Replaces the source with the given region in bitmap pixels, updates the effect fragment,
         * and refits the layout. Right and bottom are clamped to the image, and an empty or
         * inverted region changes nothing.
         */
        public void cropBitmap(int left,int top,int right,int bottom){
            Bitmap tempCopy=sourceBitmap;
            if (right > imageWidth) right = (int) imageWidth;
            if (bottom > imageHeight) bottom = (int) imageHeight;
            if (right - left > 0 && bottom - top > 0) {

                // Before HONEYCOMB_MR1, cropping goes through ImageProcessor.cropCompat. Later
                // versions use Bitmap.createBitmap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
                    sourceBitmap = ImageProcessor.cropCompat(tempCopy,left, top, right - left, bottom - top,false);
                else
                    sourceBitmap = Bitmap.createBitmap(tempCopy, left, top, right - left, bottom - top);
                effectFragment.setBitmap(sourceBitmap);
                effectFragment.refreshPreview();

                // createBitmap can return the same bitmap for a full-size region, so the old one
                // is recycled only when a new object was made.
                if (tempCopy!=sourceBitmap){tempCopy.recycle();}

                imageHeight = sourceBitmap.getHeight();
                imageWidth = sourceBitmap.getWidth();
                cropBounds.set(0,0,imageWidth,imageHeight);
                // resetLayout recomputes the window for the new size. updateGuides and
                // applyTransform(0) then re-centre the guides and fit the image.
                resetLayout();
                updateGuides();
                applyTransform(0);

            }

        }

        //position the 2 guide lines
        public final void updateGuides(){
            // Guides are kept in image pixels, so onDraw only has to transform them. Example: for
            // a 1000 by 500 image, the vertical guide runs from 500,-100 to 500,600.
            guideVertical.reset();
            guideHorizontal.reset();
            //these go over the edge of the image
            guideVertical.moveTo(imageWidth / 2, (-imageHeight/5));
            guideVertical.lineTo(imageWidth / 2, (imageHeight*6/5));
            guideHorizontal.moveTo((-imageWidth/5), imageHeight / 2);
            guideHorizontal.lineTo((imageWidth*6/5), imageHeight / 2);
        }

        /**
         * Makes the crop window fill tile a pattern bitmap, or plain white for index -1. This fill
         * is visible in EDIT_MODE and is also drawn in the saved image in that mode.
         */
        public void setPatternShader(int index,Bitmap newBitmap){


            if (overlayPaint==null) {
                overlayPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
                overlayPaint.setColor(Color.WHITE);
            }

            if (index==-1){//none option
                overlayPaint.setShader(null);
                overlayPaint.setColor(Color.WHITE);
            }else{

                // A null or recycled bitmap leaves the current shader in place and skips the
                // redraw.
                if(newBitmap==null||newBitmap.isRecycled())
                    return;
                patternBitmap=newBitmap;
                // REPEAT tiles the pattern in both directions across the window instead of
                // stretching it.
                overlayPaint.setShader(
                        new BitmapShader(patternBitmap,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT)
                );
            }
            postInvalidate();


        }

        /**
         * Replaces the background shader with a solid colour.
         * @param color
         * An integer containing the colour to be used for the background
         */
        public void setSolidColor(int color) {
            if (overlayPaint==null) overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setShader(null);
            overlayPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Requires sourceBitmap to be loaded already. The window starts as a square of the shorter
         * screen side, and resetLayout then refits it to the usable height.
         */
        public SquareEditView(Context context,int screenWidth,int screenHeight) {
            super(context);
            rotating = false;

            viewWidth = screenWidth;
            // Example: a 1920 px screen with a 280 px footer gives usableHeight 1640.
            usableHeight=(int)(screenHeight- footerHeight);//screen height minus the footer height

            totalHeight=screenHeight;
            fillPaint = new Paint();
            transformMatrix = new Matrix();
            cropWidth=Math.min( screenWidth,screenHeight);
            cropHeight=cropWidth;

            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            cropBounds.set(0,0,imageWidth,imageHeight);

            //the dash length is relative to the view width (higher divisor = shorter dashes)
            float lineWeight = (float)viewWidth / 40f;
            // Dash and stroke sizes follow the view width: 1080 px gives 27 px dashes and gaps
            // with a 4.5 px stroke. The fallbacks of 5 only apply for a zero or negative width.
            if (lineWeight <= 0){
                lineWeight = 5f;
            }
            float pathInterval = lineWeight / 6;
            if (pathInterval <= 0){
                pathInterval = 5f;
            }
            strokePaint.setStrokeWidth(pathInterval);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{lineWeight, lineWeight}, 0));
            guideVertical = new Path();
            guideHorizontal = new Path();
            // Runs before bitmapMatrix exists. This only works because backgroundBitmap is still
            // null here, so resetLayout skips the background placement.
            resetLayout();


            //the gesture detector for zooming in and out
            scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener());
            //rotation detector listens for touches and rotations
            rotationDetector = new RotationDetector(rotationListener);


            // Colour of the mask drawn over everything outside the crop window.
            borderPaint =new Paint();


            borderPaint.setColor(ContextCompat.getColor(SquareArtActivity.this,R.color.background_main));
            accentPaint = new Paint();
            accentPaint.setColor(Color.YELLOW);
            accentPaint.setStrokeWidth(20);

            // Created before applyEffect is first called from onCreate, which writes into it
            // through centerMatrix.
            bitmapMatrix=new Matrix();

            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setColor(Color.WHITE);




            // The dashed guides need stroke style, or the path effect would apply to filled
            // shapes.
            strokePaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Cascade insets are based on a quarter of the window. With a 1000 px window,
            // cellWidth is 250.
            cellWidth= cropWidth/4;
            cellHeight= cropHeight/4;
            if (effectMode==EDIT_MODE) {
                canvas.drawRect(offsetX, offsetY, offsetX + cropWidth, offsetY + cropHeight, overlayPaint);
            }
            if (effectMode==CASCADE_MODE){

                // Layer i is inset by (i+1) times cell/(cascadeCount+1) on each side. With 4
                // layers and a 250 px cell, the insets are 50, 100, 150 and 200 px, so each layer
                // is smaller than the last and drawn over it.
                float cWidth=cellWidth/(cascadeCount+1),cHeight=cellHeight/(cascadeCount+1);
                for (int i=0;i<cascadeCount;i++){
                    RectF r=cellRects[i];
                    float cw=cWidth*(i+1);
                    float ch=cHeight*(i+1);
                    r.set(offsetX+cw,offsetY+ch,offsetX+cropWidth-cw,offsetY+cropHeight-ch);
                }
            }
            // Background layers come first, so the image and overlay are drawn above them.
            if (backgroundBitmap!=null &&!backgroundBitmap.isRecycled()){
                if (effectMode==COLORED_BG_MODE || effectMode==CASCADE_MODE ){
                    canvas.drawBitmap(backgroundBitmap,bitmapMatrix,fillPaint);

                    if (effectMode==CASCADE_MODE){
                        for (int i=0;i<cascadeCount;i++){
                            canvas.drawBitmap(backgroundBitmap,cropRect,cellRects[i],fillPaint);
                        }
                    }
                }
            }
            //draw bitmap
            canvas.drawBitmap(sourceBitmap, transformMatrix, fillPaint);
            if (overlayBitmap!=null&&!overlayBitmap.isRecycled())
            canvas.drawBitmap(overlayBitmap,transformMatrix,fillPaint);

            // Guides appear only while a rotation is snapped, mapped through the current transform
            // so they turn with the image.
            if(rotating) {
                guideVertical.transform(transformMatrix, guideVerticalTransformed);
                guideHorizontal.transform(transformMatrix, guideHorizontalTransformed);
                canvas.drawPath(guideVerticalTransformed, strokePaint);
                canvas.drawPath(guideHorizontalTransformed, strokePaint);
            }


            //cover everything outside the selection rectangle
            canvas.drawRect(0,0,viewWidth,offsetY,borderPaint);
            // The four mask rectangles come last and cover the header, footer and sides, so any
            // part of the image or background outside the window is hidden.
            canvas.drawRect(offsetX,offsetY+cropHeight,viewWidth,totalHeight,borderPaint);
            canvas.drawRect(0,0,offsetX,totalHeight,borderPaint);
            canvas.drawRect(offsetX+cropWidth,offsetY,viewWidth,totalHeight,borderPaint);


        }

        /**
         * Both detectors see every event before the drag logic. After each event the decorations
         * are moved to match the image, and a redraw is requested.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);

            rotationDetector.handleTouch(event);
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Returning false for a touch outside the image means the view receives no
                    // further events of that gesture.
                    if (!containsPoint(x,y)) return false;
                    touchX = x;
                    touchY = y;
                    activePointerId = event.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // The drag follows the tracked pointer, which stays correct when a second
                    // finger goes down or lifts.
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    //translate with finger
                    transformMatrix.postTranslate(x - touchX, y - touchY);


                    // The base position is updated after each step, so the image moves by the
                    // change since the last event.
                    touchX = x;
                    touchY = y;


                    break;
                }

                case MotionEvent.ACTION_UP:{
                    rotating = false;
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    rotating = false;
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                // Lifting one of two fingers ends the rotation and resets its running angle, so
                // the next rotation starts from 0.
                case MotionEvent.ACTION_POINTER_UP: {
                    rotating = false;
                    rotationAngle = 0;


                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    // If the dragging finger lifted, the other finger takes over, with its
                    // position as the new base so the image does not jump.
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchX = event.getX(newPointerIndex);
                        touchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

            // Runs for every handled event, pinch and rotation included, since those detectors
            // only change transformMatrix.
            applyMatrixToStickers(transformMatrix);
            postInvalidate();

            return true;
        }

        /**
         * Applies one of the ID_ operations to transformMatrix. Rotations and flips turn about the
         * image's current centre, and fit and cover rebuild the matrix from scratch.
         */
        public void applyTransform(int operation){
            // Taken before any change, so rotations and flips pivot on where the centre is now.
            PointF  pivot = getCenterPoint();

            // Example: a 2000 by 1000 image in a 1000 px window scales by 0.5 to 1000 by 500 and
            // is moved down 250 px inside the window.
            if (operation==ID_FIT_RATIO){
                transformMatrix.reset();
                float mScale = Math.min(cropWidth / imageWidth, cropHeight/ imageHeight);
                float tX = offsetX + (cropWidth - (imageWidth * mScale)) / 2;
                float tY = offsetY + (cropHeight - (imageHeight * mScale)) / 2;
                transformMatrix.postScale(mScale, mScale);
                transformMatrix.postTranslate(tX, tY);

            }else if (operation==ID_IGNORE_RATIO){
                // Cover scaling fills the whole window and crops the longer side.
                centerMatrix(transformMatrix,imageWidth,imageHeight);
            }else if (operation==ID_ROTATE_LEFT){
                transformMatrix.postRotate(-90, pivot.x, pivot.y);
            }else if (operation==ID_ROTATE_RIGHT){
                transformMatrix.postRotate(90, pivot.x, pivot.y);
            }else if (operation==ID_HORIZONTAL_FLIP){
                // A negative scale about the centre mirrors the image in place.
                transformMatrix.postScale(-1, 1, pivot.x, pivot.y);
            }else if (operation==ID_VERTICAL_FLIP){
                transformMatrix.postScale(1, -1,  pivot.x, pivot.y);
            }
            applyMatrixToStickers(transformMatrix);
            postInvalidate();
        }

        /**
         * Resets the matrix to scale the given size so it covers the whole crop window, centred on
         * it. Example: a 2000 by 1000 image in a 1000 px window uses scale 1 and is shifted left
         * by 500 px.
         */
        public void centerMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            float sx = (float) cropWidth / width;
            float sy = (float) cropHeight / height;
            // The larger factor makes both sides reach the window, so no background shows at its
            // edges.
            float scale = Math.max(sx, sy);
            float dw = cropWidth - width * scale;
            float dh = cropHeight - height * scale;
            float dx = offsetX + dw / 2;
            float dy = offsetY + dh / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }

        /**
         * Recomputes the window size and position for the current mode, then refits the image and
         * background. Every earlier drag, zoom and rotation is discarded.
         */
        public void resetLayout(){
            if (cropMode==0){
                // Example: width 1080 and usable height 1640 give a 1080 px square.
                cropWidth=cropHeight=Math.min(viewWidth, usableHeight);

            }else if (cropMode==1){
                // The window gets the image's aspect ratio at the largest size that fits. A 2000
                // by 1000 image on 1080 by 1640 gives 1080 by 540.
                float ratio=Math.min(viewWidth/imageWidth, usableHeight/imageHeight);
                cropWidth=(int)(imageWidth*ratio);
                cropHeight=(int)(imageHeight*ratio);
            }
            // With a 1080 px square on a 1080 by 1640 area, offsetX is 0 and offsetY is
            // headerOffset plus 280. The half-difference uses integer division.
            offsetX =Math.abs(viewWidth - cropWidth)/2;
            offsetY =(int)(headerOffset + Math.abs(usableHeight - cropHeight)/2);

            // The image is fitted, not cropped, so it starts fully visible inside the window.
            float mScale = Math.min(cropWidth / imageWidth, cropHeight/ imageHeight);
            float tX = offsetX + (cropWidth - (imageWidth * mScale)) / 2;
            float tY = offsetY + (cropHeight - (imageHeight * mScale)) / 2;

            transformMatrix.reset();
            transformMatrix.postScale(mScale, mScale);
            transformMatrix.postTranslate(tX, tY);

            updateGuides();
            // The background only needs placing once applyEffect has built one.
            if (backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
                centerMatrix(bitmapMatrix,backgroundBitmap.getWidth(),backgroundBitmap.getHeight());
                computeCropRect(backgroundBitmap.getWidth(),backgroundBitmap.getHeight());
            }
            this.invalidate();
        }

        /**
         * Pinch zoom about the image's centre rather than the fingers' focus point.
         */
        public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                detector.isInProgress();
                // Each event's factor is clamped to between 0.1 and 5 before it is applied. The
                // total zoom over many events has no limit.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                PointF pivot = getCenterPoint();
                transformMatrix.postScale(scaleFactor, scaleFactor, pivot.x, pivot.y);
                invalidate();
                return true;
            }
        }

        /**
         * Receives two-finger rotation from the RotationDetector created in the constructor.
         */
        public RotationDetector.OnRotationListener rotationListener =new RotationListener();

        // Snaps the rotation to the nearest multiple of 90 degrees while the gesture is close to it.
        public class RotationListener implements RotationDetector.OnRotationListener{
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                float detectedAngle = rotationDetector.getRotation();
                float angle = getRotation(transformMatrix);
                // The first case applies when the matrix already sits on a multiple of 90 degrees
                // and the gesture has moved less than snapAngle (4 degrees) since the last
                // event; the rotation is held and only the guides are shown.
                if ((angle == 0 || angle == 90 || angle == 180 || angle == -180 || angle == -90)
                        && (Math.abs(rotationAngle - detectedAngle) < snapAngle)) {
                    rotating = true;
                    return;
                }
                // When no snap applies, rotation is the raw gesture angle. postRotate then turns
                // the image by the difference from the last applied gesture angle.
                float rotation = detectedAngle;
                // Each branch tests whether the rotation that would result, angle - rotationAngle
                // + detectedAngle, falls within snapAngle of 0, 90, 180, -180 or -90 degrees.
                // If it does, rotation is set so that the postRotate below lands exactly on that
                // multiple.
                if (Math.abs(angle - rotationAngle + detectedAngle) < snapAngle) {
                    rotation = rotationAngle - angle;
                    rotating = true;
                } else if (Math.abs(90 - (angle - rotationAngle + detectedAngle)) < snapAngle) {
                    rotation = rotationAngle + 90 - angle;
                    rotating = true;
                } else if (Math.abs(180 - (angle - rotationAngle + detectedAngle)) < snapAngle) {
                    rotation = rotationAngle + 180 - angle;
                    rotating = true;
                } else if (Math.abs(-180 - (angle - rotationAngle + detectedAngle)) < snapAngle) {
                    rotation = rotationAngle - 180 - angle;
                    rotating = true;
                } else if (Math.abs(-90 - (angle - rotationAngle + detectedAngle)) < snapAngle) {
                    rotation = rotationAngle - 90 - angle;
                    rotating = true;
                } else {
                    rotating = false;
                }
                PointF pivot = getCenterPoint();
                // The turn uses rotationAngle minus rotation, the opposite sign of the gesture
                // delta, in line with getRotation reading minus the angle.
                transformMatrix.postRotate(rotationAngle - rotation, pivot.x, pivot.y);
                // Stored so the next event turns only by the new difference.
                rotationAngle = rotation;
                invalidate();

            }
        }


    }

/**
 * Moves every decoration with the image by setting its matrix to its own base matrix followed by
 * the image transform. A decoration placed at the image centre therefore stays there when the
 * image is dragged, rotated or zoomed.
 */
public void applyMatrixToStickers(Matrix matrix){
        if(matrix!=null&&stickerContainer!=null&&stickerContainer.getChildCount()>0){
        final int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
        // Every child is cast to DecorateView, so the container must hold no other kind of view.
        final DecorateView childView = (DecorateView)stickerContainer.getChildAt(i);
        final DecorateData childData = childView.getData();
        TransformMatrix curMatrix = childData.getTransform();
        // Decorations whose data has no transform are left where they are.
        if (curMatrix != null) {
        childView.setMatrix(curMatrix);
        // Starting from the base, not the current matrix, keeps successive calls from stacking the
        // same image transform on top of each other.
        TransformMatrix modMatrix = new TransformMatrix(childData.getBaseMatrix());
        modMatrix.postConcat(matrix);
        childView.setMatrix(modMatrix);
        childView.postInvalidate();
        }
        }
        }
        }


    /**
     * Saves in the background with a progress dialog, then acts on the mode passed to execute:
     * finish after saving, share to one app, or open the save screen.
     */
    public class SaveImageTask extends BaseTask<Object, Object, Object> {
        public ProgressDialog progressDialog;
        public int saveMode = 0;
        public String savedPath = null;

        /**
         * Runs on the main thread before doInBackground, so the dialog shows for the whole save.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... vo) {
            // The first argument must be one of the mode fields as an Integer. With no argument
            // array the mode stays 0, which matches none of them.
            if (vo!=null){
                this.saveMode=(Integer) vo[0];
            }
            // Rendering runs on the background thread and reads the view's fields and bitmaps
            // while the user cannot interact through the dialog.
            savedPath =editCanvas.saveResultImage();
            return null;
        }

        @Override
        public void onPostExecute(Object unused) {
            try {
                if (progressDialog!=null&&progressDialog.isShowing()) progressDialog.cancel();
            } catch (Exception e) {
            }

            // Frees memory before the next screen opens, whether or not the save worked.
            ImageUtils.releaseMemory(context);
            // A save that failed left no file: the editor says so and stays open.
            if (savedPath == null) {
                Toast.makeText(context, R.string.save_image_lib_save_failed_message, Toast.LENGTH_LONG).show();
                return;
            }
            // Saving only: shows where the image went and closes the editor.
            if (saveMode == saveOnlyMode) {
                super.onPostExecute(unused);
                Toast toast = Toast.makeText(context,String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (saveMode == instagramMode) {
                try {
                    // Shares the saved file with the app package set below. The result comes back
                    // to onActivityResult with request code 470.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");

                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.hashtag_twitter) + " ");
                    intent.setPackage("com.instagram.android");

                    startActivityForResult(intent, 470);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.no_instagram_app),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    // When that app is not installed, starting the activity throws, and the save
                    // screen opens instead.
                    openSaveActivity(savedPath,false);
                }
            } else if (saveMode == openSaveMode) {

                // Opens the save screen, which first shows the interstitial through
                // openSaveActivity.
                openSaveActivity(savedPath,true);
            }

            // scanFile is static, so the scan starts at once. The client's own connection is
            // disconnected when the scan completes.
            new MediaScanClient(activity, new File(savedPath), "image/jpeg").onMediaScannerConnected();
        }
    }

    /**
     * Opens the save screen with the image path, folder name, share text and ad flags. An
     * interstitial is shown first, and the screen starts only from its done callback. A null path
     * does nothing.
     */
    public void openSaveActivity(String imagePath, boolean showAd){
        final Intent i = new Intent(context, SaveActivity.class);
        if (imagePath!=null) {

            // show ads for users without the ad-free option
            i.putExtra("imagePath", imagePath);
            i.putExtra("folder",
                    getString(R.string.directory));
            i.putExtra("twitter_message",
                    getString(R.string.hashtag_twitter) + " ");

            // Both ad flags are the inverse of the ad-free setting.
            i.putExtra("should_show_ads", !AdSettings.isAdFree(context));

            i.putExtra("show_inter_ad", !AdSettings.isAdFree(context));
            // Starting the save screen from the callback means it only opens after the
            // interstitial has closed or failed.
            AdController.showInterstitialWithCallback(SquareArtActivity.this,new AdDoneCallback() {
                @Override
                public void onDone() {
                    startActivityForResult(i, 1346);
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the share app shows an interstitial without a follow-up action.
        if(requestCode==470){
            AdController.showInterstitialWithCallback(activity,null);

        }

        // 244: pattern image, 2407: image to cut, 2507: cut result, 2607: base image
        if (requestCode == 244 && resultCode== Activity.RESULT_OK){
            // The loader may not exist yet if the picker returned after recreation, so it is built
            // before the result is handed over.
            if(this.patternLoader==null){
                this.initPatternLoader();
            }
            if(this.patternLoader!=null){
                this.patternLoader.onActivityResult(resultCode,data);
                showPanel(2);
            }
        }
        else if (requestCode == 2407 && resultCode == Activity.RESULT_OK) {
// Orientation is read from the file path before the cut picker runs. A failed read uses 0, which
// means no rotation.
if(data!=null&&data.getData()!=null){
	String path=FileUtils.getPathFromUri(this,data.getData());
	try {
		imageOrientation=ImageUtils.readOrientation(path);
	} catch (IOException e) {
		e.printStackTrace();
		imageOrientation=0;
	}
}
            // Once the picker has the image path, the cut screen opens with the path, the
            // orientation and a from value of -2. Its result returns as request 2507.
            cutPicker.setListener(new ImagePicker.PickerListener() {
                @Override
                public void onReady() {
                    Intent i = new Intent(getApplicationContext(), CutActivity.class);
                    i.putExtra("path", cutPicker.imagePath);
                    i.putExtra("orientationImage",imageOrientation);
                    i.putExtra("from", -2);
                            startActivityForResult(i, 2507);

                }
            });

            cutPicker.handleResult(data);
        } else if (requestCode == 2507 && resultCode == Activity.RESULT_OK) {
            // The cut screen leaves its result as temp.png in app storage, and it is added as a
            // sticker here.
            try (InputStream in = openFileInput("temp.png")) {

                 Bitmap cutBitmap = BitmapFactory.decodeStream(in);
                addStickerView(cutBitmap,true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == 2607 && resultCode == Activity.RESULT_OK) {
// Same orientation read as for the cut image. handlePatternClick's listener then applies it to the
// new base photo.
if(data!=null&&data.getData()!=null){

	String path=FileUtils.getPathFromUri(this,data.getData());
	try {
		imageOrientation=ImageUtils.readOrientation(path);
	} catch (IOException e) {
		e.printStackTrace();
		imageOrientation=0;
	}
}
            photoPicker.handleResult(data);
        }

    }

    /**
     * Recycles the bitmaps held by the activity and its edit view and releases the image processor.
     */
    @Override
    public void onDestroy(){
        // Bitmaps are recycled only after the superclass has torn down the views that draw them.
        super.onDestroy();

        if(sourceBitmap!=null)
            sourceBitmap.recycle();

        if(editCanvas!=null&&editCanvas.overlayBitmap!=null)
            editCanvas.overlayBitmap.recycle();


        if(editCanvas!=null&&editCanvas.backgroundBitmap!=null)
            editCanvas.backgroundBitmap.recycle();


        // The pattern loader's last bitmap can also be the background itself when blur is 0, and
        // both fields are recycled here.
        if(patternLoader!=null&&patternLoader.lastBitmap!=null)
            patternLoader.lastBitmap.recycle();


        if(editCanvas!=null&&editCanvas.imageProcessor!=null)
            editCanvas.imageProcessor.release();

        if(tempBitmap!=null)
            tempBitmap.recycle();
    }


    /**
     * Rebuilds the background from the current blur level, refits the layout, and frees memory.
     * Position and both bitmaps are accepted but not read.
     */
    public final void refreshEditor(int position,Bitmap cropImage, Bitmap maskImage){
        if(editCanvas!=null){
            editCanvas.applyEffect(editCanvas.blurLevel,false);
            editCanvas.resetLayout();
            editCanvas.invalidate();
        }
        ImageUtils.releaseMemory(context);
    }

    /**
     * Makes one bitmap the source, overlay and background at the same time, and sizes the view
     * from it. Call refreshEditor afterwards to rebuild the background and layout.
     */
    public final void setBaseBitmap(Bitmap imageBitmap) {

        sourceBitmap=imageBitmap;
        editCanvas.overlayBitmap=imageBitmap;
        editCanvas.backgroundBitmap=imageBitmap;
        // The image size must follow the new bitmap, because fitting and cropping read these
        // fields rather than the bitmap.
        editCanvas.imageWidth=imageBitmap.getWidth();
        editCanvas.imageHeight=sourceBitmap.getHeight();

    }




    /**
     * Holds a MediaScannerConnection for one saved file so the gallery indexes it. The connection
     * is closed when the scan reports completion.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            // Connecting starts here in the constructor. onMediaScannerConnected can also be
            // called directly, because it uses the static scanFile.
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }


        @Override
        public void onMediaScannerConnected() {
            // The completion callback disconnects the client's connection, which ends it whichever
            // way the scan was started.
            MediaScannerConnection.scanFile(SquareArtActivity.this, new String[]{this.filePath},
                    new String[]{this.mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            MediaScanClient.this.scanner.disconnect();
                        }
                    }
            );
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            scanner.disconnect();
        }
    }
}
