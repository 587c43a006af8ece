/*
 * Static helpers for the eraser brush: size and hardness live as ints in the "setting"
 * SharedPreferences file, and each can be edited through a seek-bar dialog. Every slider change
 * renders a preview bitmap, and that same preview call writes the new value to preferences, so the
 * stored value tracks the slider. The Done button reads the stored value back and passes it to the
 * listener. readSetting and saveSetting go through appContext, which showBrushDialog sets, so they
 * need that dialog to have been shown first.
 */
package app.sticker.eraser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import live.face.fliters.R;

public class EraserBrush {

    /**
     * Set by showBrushDialog; readSetting and saveSetting need it to be non-null.
     */
    public static Context appContext;

    public enum BrushMode {
        SIZE, HARDNESS
    }

    /**
     * Receives the stored setting when Done is pressed, not the raw slider progress.
     */
    public interface BrushValueListener {
        void onValueSelected(int value);
    }

    /**
     * Index 0 reads the size; any other index reads the hardness.
     */
    public static int getStoredSetting(int index) {
        return readSetting(index);
    }

    /**
     * The slider range 0..50 is clamped to at least 1 and shifted by 50 into a hardness of
     * 51..100. The preview diameter is twice the stored size. A filled circle is drawn, then its
     * outline is stroked with the edge paint, so the border shows how soft the brush is. The
     * slider value is stored doubled: slider 20 gives hardness 70 and stores 40, while slider 0 is
     * clamped to 1, gives 51 and stores 2.
     */
    public static Bitmap createHardnessPreview(int value) {
        if (value < 1) value = 1;
        value += 50;
        // With the default size of 50, the preview is 100 by 100 pixels.
        int len = readSetting(0) * 2;
        Bitmap content = Bitmap.createBitmap(len, len, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(content);
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        float center = (float) len / 2;
        canvas.drawCircle(center, center, center, paint);
        Bitmap preview = Bitmap.createBitmap(content.getWidth(),
                content.getHeight(), content.getConfig());
        Canvas previewCanvas = new Canvas(preview);
        Path circle = new Path();
        circle.addCircle(center, center, center, Path.Direction.CW);
        // The solid circle is copied in first so the DST_IN outline stroke has pixels to eat into.
        previewCanvas.drawBitmap(content, 0.0f, 0.0f, null);
        previewCanvas.drawPath(circle, createEdgePaint(value));
        saveSetting(1, (value - 50) * 2);
        return preview;
    }

    /**
     * Clamps the size to at least 5 and stores it. The bitmap side is value plus 10 so the 5-pixel
     * stroke around a circle of diameter value stays inside: for example, 40 gives a 50 by 50
     * bitmap with radius 20.
     */
    public static Bitmap createSizePreview(int value) {
        if (value < 5) value = 5;
        int len = value + 10;
        Bitmap content = Bitmap.createBitmap(len, len,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(content);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        float radius = (float) value / 2;
        int x = content.getWidth() / 2;
        int y = content.getHeight() / 2;
        canvas.drawCircle(x, y, radius, paint);
        saveSetting(0, value);
        return content;
    }

    /**
     * With alpha 0 and DST_IN, the stroke clears the pixels under it. The blur mask lets that
     * clearing fade out toward the stroke edge. The stroke width equals the stored size.
     */
    public static Paint createEdgePaint(int hardness) {
        int radius = readSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter blur = null;
        // Blur applies only when hardness is strictly between 0 and 100, with radius (100 -
        // hardness) * size * 1.8 / 200. For example, hardness 70 and size 50 give a radius of
        // 13.5; at 100 there is no mask and the edge is hard.
        if (hardness < 100 && hardness > 0) {
            if (hardness > 0) {
                blur = new BlurMaskFilter(((100 - hardness) * radius * 1.8f) / 200.0f, BlurMaskFilter.Blur.NORMAL);
            } else {
                blur = new BlurMaskFilter(radius * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL);
            }
        }

        paint.setMaskFilter(blur);

        return paint;
    }

    /**
     * Key "size" is used for index 0 and "hardness" for any other index, with 50 returned when the
     * key is absent; mode 0 is Context.MODE_PRIVATE.
     */
    public static int readSetting(int index) {
        SharedPreferences settings = appContext.getSharedPreferences("setting", 0);
        return settings.getInt(index == 0 ? "size" : "hardness", 50);
    }

    /**
     * commit writes to storage synchronously on the calling thread.
     */
    public static void saveSetting(int index, int value) {
        SharedPreferences.Editor setting = appContext.getSharedPreferences("setting", 0).edit();
        setting.putInt(index == 0 ? "size" : "hardness", value);
        setting.commit();
    }

    /**
     * Sets appContext before any preview is built, since previews read and write settings. In
     * hardness mode the slider maximum becomes 50 and the incoming value is halved to undo the
     * doubling done when storing: a stored 40 puts the slider at 20.
     */
    public static void showBrushDialog(final Activity activity, final BrushMode mode, int value, final BrushValueListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_option_eraser_sticker);
        appContext = activity.getApplicationContext();
        TextView title = dialog.findViewById(R.id.tv_title);
        final ImageView icon = dialog.findViewById(R.id.iv_icon);
        SeekBar seekBar = dialog.findViewById(R.id.seek_bar);
        // The listener is registered before setProgress below, so the progress change it causes
        // renders a fresh preview and stores the value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                icon.setImageBitmap(mode == BrushMode.SIZE
                        ? createSizePreview(seekBar.getProgress())
                        : createHardnessPreview(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (mode == BrushMode.SIZE) {
            title.setText(R.string.label_size);
            // This preview is built from the layout's default progress and also stores that value,
            // until setProgress below changes the bar.
            icon.setImageBitmap(createSizePreview(seekBar.getProgress()));
        } else {
            title.setText(R.string.label_hardness);
            icon.setImageBitmap(createHardnessPreview(seekBar.getProgress()));
            // The maximum is lowered only after the first preview, which therefore still uses the
            // default progress.
            seekBar.setMax(50);
            value = value / 2;
        }

        seekBar.setProgress(value);

        // Closing keeps whatever the slider changes have already stored; it only skips notifying
        // the listener.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // Size is returned in pixels; hardness is returned doubled, for example 40 for
                    // slider 20.
                    int result = getStoredSetting(mode == BrushMode.SIZE ? 0 : 1);
                    listener.onValueSelected(result);
                }
            }
        });

        dialog.show();
    }
}
