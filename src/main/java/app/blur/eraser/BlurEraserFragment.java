/*
 * Runs an image editor screen where the user erases or blurs parts of a bitmap. onCreateView
 * inflates the layout and finds the views. It builds a brush panel and a blur panel as two tabs,
 * scales the edit bitmap (and an optional overlay) to the screen width, and then adds an
 * EraserView built from them. The panels' callbacks pass stroke width, blur radius and blur level
 * to the EraserView, store size and hardness in the "setting" preferences, and show a preview of
 * the brush shape. Save returns a result bitmap through EditorCallback, and the mode argument
 * picks how that result is made. setEditBitmap must be called before the view is created.
 */
package app.blur.eraser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sticker.StickerView;
import app.tabs.TabResources;
import cut.undo.UndoStateListener;

import live.face.fliters.R;

public class BlurEraserFragment extends Fragment {
    public View rootView;
    public ImageButton backButton;
    public ImageButton saveButton;
    public LinearLayout toggleButton;
    public EraserView eraserView;
    public FrameLayout contentFrame;
    public RelativeLayout contentLayout;
    public EditorCallback callback;
    public TabLayout tabLayout;
    public CutEraserFragment brushPanel;
    public BlurSeekFragment seekFragment;
    public FragmentActivity activity;
    public BlurSeekFragment.BlurProgressListener blurListener;
    public CutEraserFragment.EraserPresenter brushPanelListener;
    /**
     * Indexed by tab position, so each array needs entries for positions 0 and 1.
     */
    public int[] tabIconsSelected;
    public int[] tabIconsNormal;
    /**
     * Set by selecting tab 1; the next brush-panel callback of the matching kind clears the flag
     * instead of applying its value.
     */
    public boolean strokeSkip;
    public boolean blurSkip;
    /**
     * "blur" builds a blur EraserView, and "eraser_sticker" makes save mask the sticker bitmap;
     * any other value uses the overlay constructor and the plain save path.
     */
    public String mode;
    /**
     * Must be set before onCreateView, which scales it and builds the EraserView from it.
     */
    public Bitmap editBitmap;
    /**
     * May be null; it is scaled only when present and is handed to the non-blur EraserView
     * constructor.
     */
    public Bitmap overlayBitmap;
    public StickerView stickerView;
    /**
     * Its inverse maps the eraser mask back into sticker coordinates on save.
     */
    public android.graphics.Matrix canvasMatrix;
    /**
     * A single ImageView reused for every brush preview, added to and removed from contentLayout.
     */
    public ImageView copiedImage;
    public Context context;

    /**
     * Stores mode in the arguments Bundle so that onCreate can read it back, also when the
     * fragment is recreated.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment instance = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        instance.setArguments(args);
        return instance;
    }

    public BlurEraserFragment() {
        strokeSkip = false;
        blurSkip = false;
        tabIconsSelected = TabResources.SELECTED_ICONS;
        tabIconsNormal = TabResources.NORMAL_ICONS;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.activity == null) {
            this.activity = (FragmentActivity) getActivity();
        }
    }

    /**
     * Scales to the display width and keeps the aspect ratio, truncating the height. For example,
     * 1000x500 on a 1080-pixel-wide display gives a ratio of 2.0 and a size of 1080x540. Passing
     * false turns off bilinear filtering.
     */
    public final void scaleBitmapsToScreen() {
        int width = this.editBitmap.getWidth();
        int height = this.editBitmap.getHeight();
        double aspectRatio = (double) width / height;
        int widthScreen = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.editBitmap = Bitmap.createScaledBitmap(this.editBitmap, widthScreen, (int) (widthScreen / aspectRatio), false);
        if (this.overlayBitmap != null) {
            int widthOverlay = this.overlayBitmap.getWidth();
            int heightOverlay = this.overlayBitmap.getHeight();
            aspectRatio = (double) widthOverlay / heightOverlay;
            widthOverlay = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, widthOverlay, (int) (widthOverlay / aspectRatio), false);
        }
        // Must run after initViews, because the EraserView is wired to brushPanel, which setupTabs
        // creates.
        setupEraserView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        // getSavedValue and savePreference read their preferences through this context.
        this.context = container.getContext();
        initViews();
        bindButtonClicks();
        // Scaling runs here, before layout. The global layout listener registered in initViews
        // therefore fits the already scaled editBitmap.
        scaleBitmapsToScreen();
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "null" string default keeps mode non-null when the key is absent, so the
            // mode.equals calls do not throw.
            this.mode = getArguments().getString("mode", "null");
        }
        if (this.activity == null) {
            this.activity = (FragmentActivity) getActivity();
        }
    }

    /**
     * A typeOfValue of 0 reads "size" and any other value reads "hardness". Both default to 50
     * until savePreference writes them.
     */
    public final int getSavedValue(int typeOfValue) {
        return this.context.getSharedPreferences("setting", 0).getInt(typeOfValue == 0 ? "size" : "hardness", 50);
    }

    public final void bindButtonClicks() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap result;
                // Draws the eraser mask through the inverse canvas matrix into a bitmap the size
                // of the sticker. It then paints the sticker with SRC_IN, so sticker pixels
                // survive only where the mask has alpha.
                if (BlurEraserFragment.this.mode.equals("eraser_sticker")) {
                    Bitmap bitmapOfEraser = BlurEraserFragment.this.eraserView.getMaskBitmap();
                    Bitmap savedStickerBitmap = BlurEraserFragment.this.stickerView.getSavedStickerBitmap();
                    Matrix invertMatrix = new Matrix();
                    BlurEraserFragment.this.canvasMatrix.invert(invertMatrix);
                    Bitmap maskedPip = Bitmap.createBitmap(savedStickerBitmap.getWidth(), savedStickerBitmap.getHeight(), savedStickerBitmap.getConfig());
                    Canvas canvas = new Canvas(maskedPip);
                    canvas.setMatrix(invertMatrix);
                    canvas.drawBitmap(bitmapOfEraser, 0.0f, 0.0f, null);
                    result = Bitmap.createBitmap(maskedPip.getWidth(), maskedPip.getHeight(), maskedPip.getConfig());
                    canvas = new Canvas(result);
                    canvas.drawBitmap(maskedPip, 0.0f, 0.0f, null);
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(BlurEraserFragment.this.stickerView.getSavedStickerBitmap(), 0.0f, 0.0f, paint);
                    // The intermediate bitmap is recycled after compositing; only result goes to
                    // the callback.
                    maskedPip.recycle();
                } else {
                    result = BlurEraserFragment.this.eraserView.getOriginalBitmap();
                }
                BlurEraserFragment.this.callback.onSave(result);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlurEraserFragment.this.callback.onCancel();
            }
        });
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentForZoom = new Intent("toggle-broadcastintent");
                intentForZoom.setAction("toggle-broadcastintent");
                // Flips between EraserView modes 1 and 2, and any mode other than 1 becomes 1.
                // isToggle tells receivers whether mode 2 is now active.
                if (BlurEraserFragment.this.eraserView.getMode() == 1) {
                    BlurEraserFragment.this.eraserView.setMode(2);
                    intentForZoom.putExtra("isToggle", true);
                } else {
                    BlurEraserFragment.this.eraserView.setMode(1);
                    intentForZoom.putExtra("isToggle", false);
                }
                // The broadcast goes out only if an activity has been cached in onAttach or
                // onCreate.
                if (BlurEraserFragment.this.activity != null) {
                    android.support.v4.content.LocalBroadcastManager.getInstance(BlurEraserFragment.this.activity).sendBroadcast(intentForZoom);
                }
            }
        });
    }

    public final void initEditorListeners() {
        this.brushPanelListener = new CutEraserFragment.EraserPresenter() {
            @Override
            public void onSizeChanged(int newSize) {
                // The first callback after switching tabs only restores the slider, so it is skipped
                if (!BlurEraserFragment.this.strokeSkip) {
                    BlurEraserFragment.this.eraserView.setStrokeWidth(newSize);
                    BlurEraserFragment.this.savePreference(0, newSize);
                    BlurEraserFragment.this.showBrushPreview(0, newSize);
                    return;
                }
                // Clearing the flag here means only one callback is skipped per tab switch.
                BlurEraserFragment.this.strokeSkip = false;
            }

            @Override
            public void onSizeCommitted() {
                // Takes away the preview that showBrushPreview added while the slider moved.
                BlurEraserFragment.this.removeFromContainer(BlurEraserFragment.this.copiedImage);
            }

            @Override
            public void attachView(UndoStateListener onUndoStateListener) {
            }

            @Override
            public void onHardnessChanged(int newHardness) {
                // Hardness follows the same rule as size, using blurSkip as its own flag.
                if (!BlurEraserFragment.this.blurSkip) {
                    BlurEraserFragment.this.eraserView.setBlurRadius(newHardness);
                    BlurEraserFragment.this.savePreference(1, newHardness);
                    BlurEraserFragment.this.showBrushPreview(1, newHardness);
                    return;
                }
                BlurEraserFragment.this.blurSkip = false;
            }

            @Override
            public void onHardnessCommitted() {
                BlurEraserFragment.this.removeFromContainer(BlurEraserFragment.this.copiedImage);
            }

            @Override
            public void onRedrawSelected() {
                // Redraw passes true to setRestore, while eraser selection and selecting tab 0
                // pass false.
                BlurEraserFragment.this.eraserView.setRestore(true);
            }

            @Override
            public void setToolsVisible(boolean visible) {
                BlurEraserFragment.this.eraserView.setStateZoom(visible);
            }

            @Override
            public void onEraserSelected() {
                BlurEraserFragment.this.eraserView.setRestore(false);
            }
        };
        this.blurListener = new BlurSeekFragment.BlurProgressListener() {
            @Override
            public void onBlurValueChanged(int value) {
                // The blur seek value goes straight to the EraserView with no skip flag and no
                // preference write.
                BlurEraserFragment.this.eraserView.setBlurBitmap(value);
            }
        };
    }

    public final void initViews() {
        final TextView header = this.rootView.findViewById(R.id.textView_header);
        this.contentFrame = this.rootView.findViewById(R.id.content);
        this.backButton = this.rootView.findViewById(R.id.btnBack);
        this.saveButton = this.rootView.findViewById(R.id.btnSave);
        this.contentLayout = this.rootView.findViewById(R.id.linear);
        this.copiedImage = this.rootView.findViewById(R.id.copedImage);
        this.tabLayout = this.rootView.findViewById(R.id.tablayout_cut);
        this.toggleButton = this.rootView.findViewById(R.id.btn_toggle);
        // Must run before setupTabs, which hands brushPanelListener and blurListener to the
        // panels; swapping the two calls would give the panels null listeners.
        initEditorListeners();
        setupTabs(this.tabLayout);
        // A one-shot listener that fits the bitmap once real view heights are known. The available
        // height is the display height minus the content frame, tab layout and header heights. For
        // example, 1920-300-150-120 leaves 1350, so an 1080x1800 bitmap gets scale 0.75, width 810
        // and an x offset of (1080-810)/2 = 135.
        this.contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    // Removed first so the fit runs only once; API 16 renamed the removal method.
                    BlurEraserFragment.this.contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    BlurEraserFragment.this.contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = BlurEraserFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int height = ((BlurEraserFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight() - BlurEraserFragment.this.contentFrame.getHeight()) - BlurEraserFragment.this.tabLayout.getHeight()) - header.getHeight();
                int bitmapHeight = BlurEraserFragment.this.editBitmap.getHeight();
                if (bitmapHeight > height) {
                    float scale = ((float) height) / ((float) bitmapHeight);
                    BlurEraserFragment.this.eraserView.setScale(scale);
                    BlurEraserFragment.this.eraserView.setTranslate(((float) width - (((float) BlurEraserFragment.this.editBitmap.getWidth()) * scale)) / 2.0f);
                    return;
                }
                // A bitmap that already fits is offset vertically instead of scaled.
                BlurEraserFragment.this.eraserView.setCanvasMatrix(BlurEraserFragment.this.computeAvailableHeight());
            }
        });
    }

    public void showFragment(Fragment fragment) {
        // replace keeps only one panel in R.id.content at a time. The commit runs asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragmentBlur").commit();
    }

    public void cancelEdit() {
        this.callback.onCancel();
    }

    public final void removeFromContainer(View child) {
        this.contentLayout.removeView(child);
    }

    public final void savePreference(int typeOfValue, int newValue) {
        // 0 selects "size" and any other value "hardness", matching getSavedValue. apply writes in
        // the background.
        SharedPreferences.Editor edit = this.context.getSharedPreferences("setting", 0).edit();
        String key = "hardness";
        if (typeOfValue == 0) {
            key = "size";
        }
        edit.putInt(key, newValue);
        edit.apply();
    }

    public void setEditBitmap(Bitmap editBitmap) {
        this.editBitmap = editBitmap;
    }

    public final void showBrushPreview(int sizeOrBlur, int newValue) {
        Bitmap preview;
        // Removed first because addView throws if copiedImage still has a parent.
        removeFromContainer(this.copiedImage);
        if (sizeOrBlur == 0) {
            preview = createSolidBrush(newValue);
        } else {
            preview = createBlurBrush(newValue);
        }
        this.copiedImage.setImageBitmap(preview);
        addToContainer(this.copiedImage);
    }

    public final void addToContainer(View child) {
        this.contentLayout.addView(child);
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    public final void setupTabs(TabLayout tabLayout) {
        // The brush panel starts from the stored size and hardness.
        this.brushPanel = CutEraserFragment.newInstance(getSavedValue(0), getSavedValue(1));
        this.brushPanel.setPresenter(this.brushPanelListener);
        this.seekFragment = new BlurSeekFragment();
        this.seekFragment.setProgressValue(100);
        this.seekFragment.setListener(this.blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(BlurEraserFragment.this.tabIconsNormal[tab.getPosition()]);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(BlurEraserFragment.this.tabIconsSelected[tab.getPosition()]);
                // Tab 0 shows the brush panel in erase mode. Any other tab shows the blur panel
                // and sets both skip flags, which stay set until the brush panel next reports a
                // change.
                if (tab.getPosition() == 0) {
                    BlurEraserFragment.this.eraserView.setRestore(false);
                    BlurEraserFragment.this.showFragment(BlurEraserFragment.this.brushPanel);
                } else {
                    BlurEraserFragment.this.showFragment(BlurEraserFragment.this.seekFragment);
                    BlurEraserFragment.this.strokeSkip = true;
                    BlurEraserFragment.this.blurSkip = true;
                }
                // Every tab selection clears a visible preview.
                BlurEraserFragment.this.removeBrushPreview();
            }
        });
        // The selection listener is not invoked for the initially shown panel here, so the first
        // panel and both tab icons are set directly.
        showFragment(this.brushPanel);
        TabResources.applyIcons(this.tabIconsNormal, this.tabIconsSelected, tabLayout);
        tabLayout.getTabAt(0).setIcon(this.tabIconsSelected[0]);
        tabLayout.getTabAt(1).setIcon(this.tabIconsNormal[1]);
    }

    public final void removeBrushPreview() {
        // Removes the preview only when it is actually attached to contentLayout.
        for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
            if (this.contentLayout.getChildAt(i) == this.copiedImage) {
                removeFromContainer(this.copiedImage);
            }
        }
    }

    /**
     * Returns half of the leftover vertical space, used as the canvas offset. The display height
     * minus the tab, content frame, header and bitmap heights is halved with integer division
     * before becoming a float. For example, 1920-150-300-120-1080 = 270, which gives 135.
     */
    public final float computeAvailableHeight() {
        DisplayMetrics logMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(logMetrics);
        return ((((logMetrics.heightPixels - this.tabLayout.getHeight()) - this.contentFrame.getHeight()) - this.rootView.findViewById(R.id.pip_header_cut).getHeight()) - this.editBitmap.getHeight()) / 2;
    }

    /**
     * Builds the hardness preview at twice the stored size. For example, an input of 40 gives a
     * half of 20, edge (100-70)*0.001 = 0.03, and with size 50 a 100-pixel bitmap whose circle
     * radius is 50-1.5 = 48.5. Halves below 1, which come from inputs under 2, become 4.
     */
    public Bitmap createBlurBrush(int diameterNew) {
        int diameterHalf = diameterNew / 2;
        if (diameterHalf < 1) {
            diameterHalf = 4;
        }
        float edge = ((float) (100 - (diameterHalf + 50))) * 0.001f;
        int sizeNew = 2 * getSavedValue(0);
        float half = ((float) sizeNew) / 2.0f;
        float halfHollow = half - (edge * half);
        Bitmap target = Bitmap.createBitmap(sizeNew, sizeNew, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint tempPaint = new Paint();
        tempPaint.setStrokeWidth(1.0f);
        tempPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(half, half, halfHollow, tempPaint);
        Bitmap resultBitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), target.getConfig());
        canvas = new Canvas(resultBitmap);
        Path path = new Path();
        path.addCircle(half, half, halfHollow, Path.Direction.CW);
        canvas.drawBitmap(target, 0.0f, 0.0f, null);
        // With DST_IN and alpha 0, the stroke clears the filled circle along its outline, and the
        // paint's blur softens that edge.
        canvas.drawPath(path, createBrushPaint(diameterHalf + 50));
        // Stores twice the half value as hardness: an input of 40 stores 40, while inputs of 0 or
        // 1 store 8.
        savePreference(1, (diameterHalf + 50 - 50) * 2);
        return resultBitmap;
    }

    /**
     * Clamps the diameter to at least 5 and adds a 10-pixel margin. For example, 30 gives a 40x40
     * bitmap with a radius-15 circle centred at (20, 20). The clamped diameter is saved as the
     * size.
     */
    public Bitmap createSolidBrush(int diameter) {
        if (diameter < 5) {
            diameter = 5;
        }
        int newDiameter = diameter + 10;
        Bitmap target = Bitmap.createBitmap(newDiameter, newDiameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint tempPaint = new Paint();
        tempPaint.setStrokeWidth(5.0f);
        tempPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(((float) target.getWidth()) / 2.0f, ((float) target.getHeight()) / 2.0f, ((float) diameter) / 2.0f, tempPaint);
        savePreference(0, diameter);
        return target;
    }

    /**
     * Returns a round-capped stroke the width of the saved size. A hardness from 1 to 99 adds a
     * blur of size*(100-h)*1.8/200; for example, size 50 and hardness 70 give 13.5. A hardness of
     * 0 or below, or 100 and above, adds no blur.
     */
    public final Paint createBrushPaint(int hardnessNew) {
        int newSize = getSavedValue(0);
        Paint tempPaint = new Paint();
        // Alpha 0 under DST_IN clears the destination wherever the stroke covers it.
        tempPaint.setAlpha(0);
        tempPaint.setAntiAlias(true);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setStrokeJoin(Paint.Join.ROUND);
        tempPaint.setStrokeCap(Paint.Cap.ROUND);
        tempPaint.setStrokeWidth((float) newSize);
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        float edge1;
        if (hardnessNew >= 100 || hardnessNew <= 0) {
            tempPaint.setMaskFilter(null);
            return tempPaint;
        }
        if (hardnessNew > 0) {
            edge1 = (((float) (newSize * (100 - hardnessNew))) * 1.8f) / 200.0f;
        } else {
            edge1 = (((float) newSize) * 1.8f) / 2.0f;
        }
        tempPaint.setMaskFilter(new BlurMaskFilter(edge1, BlurMaskFilter.Blur.NORMAL));
        return tempPaint;
    }

    public final void setupEraserView() {
        // Only "blur" uses the blur constructor; every other mode gets editBitmap together with
        // overlayBitmap.
        if (this.mode.equals("blur")) {
            this.eraserView = new EraserView(getContext(), this.editBitmap, true);
        } else {
            this.eraserView = new EraserView(getContext(), this.editBitmap, this.overlayBitmap);
        }
        // Wires both directions: the panel hears undo state from the view, and the view's undo
        // handler serves the panel's buttons.
        this.eraserView.setOnUndoStateListener(this.brushPanel);
        this.eraserView.setStrokeWidth(getSavedValue(0));
        // Applies the stored size and hardness so a new session starts with the last values.
        this.eraserView.setBlurRadius(getSavedValue(1));
        this.brushPanel.setListener(this.eraserView.getOnUndoClick());
        addToContainer(this.eraserView);
    }

    @Override
    public void onDetach() {
        // The callback and root view are dropped and the EraserView released on detach rather than
        // in onDestroyView.
        super.onDetach();
        this.callback = null;
        this.rootView = null;
        this.eraserView.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Implemented by the host: onCancel serves the back button and cancelEdit, and onSave receives
     * the result bitmap.
     */
    public interface EditorCallback {
        void onCancel();

        void onSave(Bitmap bitmap);
    }
}
