package com.bramerel.collage.musically.grid.effect;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import live.face.fliters.R;

/**
 * The adjust and frame panel: tab 0 sets the brightness, tab 1 picks a frame. Each change is
 * handed to the listener as a preview of the photo; apply keeps the settings, cancel goes back to
 * the ones kept last. The result has the photo's size, or is null while nothing changes it.
 */
public class EffectFragment extends Fragment {

    public interface ResultListener {
        public void onBitmapChanged(Bitmap bmp);
    }

    public boolean fullscreen;
    public boolean animated = true;
    public Bitmap bitmap;
    public ResultListener resultListener;
    // -1 while no tab is open: the fragment is at its root.
    public int currentTab = -1;
    // Brightness from -100 to 100; frame 0 is no frame.
    public int brightness, frame;
    public int appliedBrightness, appliedFrame;
    public View adjustTab, frameTab;
    public SeekBar brightnessBar;
    public LinearLayout frameList;
    public int[] frameColors;
    private boolean showingSettings;

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_effect_fragment, container, false);
        // Relies on the layout params that inflating against the container sets, so the container
        // must not be null.
        view.getLayoutParams().height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        adjustTab = view.findViewById(R.id.effect_tab_adjust);
        frameTab = view.findViewById(R.id.effect_tab_frames);
        brightnessBar = (SeekBar) view.findViewById(R.id.effect_brightness);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set while showSettings moves the bar, so that change neither overwrites
                // brightness nor sends a preview.
                if (showingSettings) return;
                // Progress 100 is no change; 150 gives a brightness of 50, and 0 gives -100.
                brightness = progress - 100;
                preview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frameList = (LinearLayout) view.findViewById(R.id.effect_frame_list);
        String[] names = getResources().getStringArray(R.array.editor_frame_names);
        TypedArray colors = getResources().obtainTypedArray(R.array.editor_frame_colors);
        frameColors = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Entry i is frame i's colour, entry 0 included; an entry that is not a colour gives
            // 0.
            frameColors[i] = colors.getColor(i, 0);
            Button button = (Button) inflater.inflate(R.layout.square_effect_frame_item, frameList, false);
            button.setText(names[i]);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frame = index;
                    // Moves the selected mark onto the button just picked.
                    showSettings();
                    preview();
                }
            });
            frameList.addView(button);
        }
        // A TypedArray has to be recycled once it has been read.
        colors.recycle();
        // The fields outlive the views, so a recreated view shows the settings and tab it had
        // before.
        showSettings();
        showTab();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the fragment holding no views; showTab and showSettings do nothing while these
        // are null.
        adjustTab = null;
        frameTab = null;
        brightnessBar = null;
        frameList = null;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
        showTab();
    }

    /** Opens the first tab, where the adjust button leads. */
    public void refresh() {
        setCurrentTab(0);
    }

    public boolean isAtRoot() {
        return currentTab < 0;
    }

    /** The photo was replaced: the settings shown are applied again to the new one. */
    public void refreshPreview() {
        preview();
    }

    /** Applies or cancels for the panel's two buttons; other ids are not this fragment's. */
    public void onMenuClicked(int viewId) {
        if (viewId == R.id.button_apply_filter) {
            appliedBrightness = brightness;
            appliedFrame = frame;
            preview();
        } else if (viewId == R.id.button_lib_cancel) {
            brightness = appliedBrightness;
            frame = appliedFrame;
            // Cancel restores both settings and moves the bar and frame buttons back to them.
            showSettings();
            preview();
        }
    }

    private void showTab() {
        if (adjustTab == null) return;
        // Any tab but 0 or 1 hides both, as at the root.
        View shown = currentTab == 0 ? adjustTab : currentTab == 1 ? frameTab : null;
        adjustTab.setVisibility(shown == adjustTab ? View.VISIBLE : View.GONE);
        frameTab.setVisibility(shown == frameTab ? View.VISIBLE : View.GONE);
        if (animated && shown != null) {
            shown.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
    }

    private void showSettings() {
        if (brightnessBar == null) return;
        showingSettings = true;
        brightnessBar.setProgress(brightness + 100);
        showingSettings = false;
        for (int i = 0; i < frameList.getChildCount(); i++) {
            // Button i is frame i, in the order they were added.
            frameList.getChildAt(i).setSelected(i == frame);
        }
    }

    private void preview() {
        // Sends nothing without a listener or while the photo is missing or recycled.
        if (resultListener != null && bitmap != null && !bitmap.isRecycled()) {
            resultListener.onBitmapChanged(render(bitmap, brightness, frame));
        }
    }

    /** The photo with the brightness and frame, or null when neither changes it. */
    private Bitmap render(Bitmap source, int brightness, int frame) {
        // Both settings are neutral: null means the photo shows unchanged.
        if (brightness == 0 && frame == 0) return null;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Brightness moves each colour channel by up to 255 * brightness / 100.
        float shift = 2.55f * brightness;
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0})));
        canvas.drawBitmap(source, 0, 0, paint);
        if (frame > 0) {
            // The frame lies over the photo's edge, a twentieth of its shorter side wide.
            float width = Math.max(1, Math.min(source.getWidth(), source.getHeight()) / 20f);
            Paint framePaint = new Paint();
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(width);
            framePaint.setColor(frameColors[frame]);
            // The stroke is centred on the rect's edge, so insetting by half its width keeps all
            // of it inside the bitmap.
            canvas.drawRect(width / 2, width / 2, source.getWidth() - width / 2, source.getHeight() - width / 2, framePaint);
        }
        return result;
    }
}
