/*
 * Shows a seek bar and a numeric label for the blur level, and forwards each progress change to
 * one listener. The label and bar start at 10 whenever the view is created. setListener must be
 * called before the bar can change, since the change handler calls the listener without a null
 * check.
 */
package app.blur.eraser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import live.face.fliters.R;

public class BlurSeekFragment extends Fragment {
    public SeekBar seekBar;
    public TextView valueLabel;
    public BlurProgressListener listener;
    public View rootView;

    public interface BlurProgressListener {
        void onBlurValueChanged(int i);
    }

    public void setProgressValue(int value) {
    }

    public void setListener(BlurProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        this.seekBar = this.rootView.findViewById(R.id.seekbar_blur_cut);
        this.valueLabel = this.rootView.findViewById(R.id.tvBlurCount);
        this.valueLabel.setText(String.valueOf(10));
        // This runs before the change listener is attached, so the starting value of 10 is not
        // forwarded.
        this.seekBar.setProgress(10);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and programmatic changes, because fromUser is not
                // checked.
                BlurSeekFragment.this.valueLabel.setText(String.valueOf(progress));
                // seekBar.getProgress() equals progress here, so the listener gets the value just
                // shown in the label.
                BlurSeekFragment.this.listener.onBlurValueChanged(seekBar.getProgress());
            }
        });
        return this.rootView;
    }
}
