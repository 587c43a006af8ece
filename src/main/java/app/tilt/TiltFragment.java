/*
 * Hosts a tilt editor: it builds a TiltView from the bitmaps and settings given before its view is
 * created, centres it in a container and wires three mode buttons plus OK and cancel to one click
 * listener. Mode buttons call the controller's setMode and restyle the buttons, OK passes the
 * controller's current settings to the callback, and cancel or dismiss reports onCancel.
 */
package app.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import live.face.fliters.R;

public class TiltFragment extends Fragment {
    public TiltView tiltView;
    public TiltSettings settings;
    public TiltCallback callback;
    /**
     * Passed to TiltView as the drawn base bitmap, while cropBitmap becomes its overlay.
     */
    public Bitmap maskBitmap;
    public Bitmap cropBitmap;
    /**
     * Filled in onCreateView in the order none, radial, linear; updateModeButtons indexes it by
     * type.getIndex(), so those indexes must follow the same order.
     */
    public Button[] modeButtons = new Button[3];
    public View.OnClickListener clickListener = new TiltClickListener();

    public interface TiltCallback {
        void onOk(TiltSettings settings);
        void onCancel();
    }

    /**
     * Must be called before onCreateView, which reads both bitmaps once to build the TiltView;
     * later calls do not reach an existing view, and the same holds for setSettings.
     */
    public void setBitmaps(Bitmap maskBitmap, Bitmap cropBitmap) {
        this.maskBitmap = maskBitmap;
        this.cropBitmap = cropBitmap;
    }

    public void dismiss() {
        if (callback != null) callback.onCancel();
    }
    public void setSettings(TiltSettings settings) {
        this.settings = settings;
    }

    public void setCallback(TiltCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The display size is the bound TiltView fits the bitmap into, keeping its aspect ratio.
        tiltView = new TiltView(getActivity(), maskBitmap, cropBitmap, display.getWidth(), display.getHeight(), settings);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        FrameLayout tiltViewFrame = view.findViewById(R.id.tilt_view_container);
        tiltViewFrame.addView(tiltView, params);
        Button selectNone = view.findViewById(R.id.tilt_button_none);
        selectNone.setOnClickListener(clickListener);
        Button selectRadial = view.findViewById(R.id.tilt_button_radial);
        selectRadial.setOnClickListener(clickListener);
        Button selectLinear = view.findViewById(R.id.tilt_button_linear);
        selectLinear.setOnClickListener(clickListener);
        modeButtons[0] = selectNone;
        modeButtons[1] = selectRadial;
        modeButtons[2] = selectLinear;

        TiltSettings settings = this.settings;
        // With no settings given, the highlighted button follows the controller's default current
        // settings; the controller is null when maskBitmap was null.
        if (settings == null && tiltView != null && tiltView.controller != null && tiltView.controller.currentSettings != null) {
            settings = tiltView.controller.currentSettings;
        }
        if (settings != null) updateModeButtons(settings.type);

        view.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        view.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);

        return view;
    }

    public class TiltClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                TiltSettings.TiltType type = TiltSettings.TiltType.NONE;
                tiltView.controller.setMode(type);
                updateModeButtons(type);
            } else if (id == R.id.tilt_button_radial) {
                TiltSettings.TiltType type = TiltSettings.TiltType.RADIAL;
                tiltView.controller.setMode(type);
                updateModeButtons(type);
            } else if (id == R.id.tilt_button_linear) {
                TiltSettings.TiltType type = TiltSettings.TiltType.LINEAR;
                tiltView.controller.setMode(type);
                updateModeButtons(type);
            } else if (id == R.id.tilt_ok) {
                // Reports the live settings object the controller has been editing.
                callback.onOk(tiltView.controller.currentSettings);
            } else if (id == R.id.tilt_cancel) {
                if (callback != null) callback.onCancel();
            }
        }
    }

    /**
     * Every button is reset to the selector background before the one for type gets the pressed
     * colour, so only one stays highlighted.
     */
    public final void updateModeButtons(TiltSettings.TiltType type) {
        for (Button modeButton : modeButtons) {
            modeButton.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }

        modeButtons[type.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }
}
