package com.bramerel.collage.musically.grid.decorate;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

import live.face.fliters.R;

/**
 * Adds text layers over the photo: opens the text editor in a fragment, places the typed text as
 * a TextDecorView in the container, and keeps the texts over a recreation of the activity.
 */
public class DecorateManager {
    /**
     * The tag lets the editor be found again after a recreation and prevents a second editor from
     * being added.
     */
    private static final String EDITOR_TAG = "textEditorFragment";
    private static final String STATE_KEY = "text_layers";

    public DecorateManager() {
    }

    /**
     * Opens the text editor in the given fragment container; Done adds the text to the
     * container. An editor already open is kept.
     */
    public void addTextLayer(FragmentActivity activity, ViewGroup container, int fragmentContainerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        TextEditorFragment editor = (TextEditorFragment) fm.findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            editor = new TextEditorFragment();
            // Allowing state loss avoids a throw when the state is already saved, but then this
            // add can be lost.
            fm.beginTransaction().add(fragmentContainerId, editor, EDITOR_TAG).commitAllowingStateLoss();
        }
        // The listener is set on every call, including for an open editor, so text goes into the
        // latest container. The listener is not saved with the fragment.
        editor.listener = createEditorListener(activity, container);
    }

    private TextEditorFragment.Listener createEditorListener(final FragmentActivity activity, final ViewGroup container) {
        return new TextEditorFragment.Listener() {
            @Override
            public void onDone(String text) {
                // Nothing typed, nothing placed.
                if (text.trim().length() > 0) {
                    TextData data = new TextData(text, ContextCompat.getColor(activity, R.color.editor_text_layer),
                            activity.getResources().getDimension(R.dimen.editor_text_layer_size));
                    // A new text stands across the middle of the container.
                    Layout layout = makeLayout(data, container.getWidth());
                    // The text is centred vertically. For a container 1200 high and a layout 200
                    // high, y is 500; x stays 0 because the layout spans the full width and
                    // centres its lines.
                    data.transform.setTranslate(0, (container.getHeight() - layout.getHeight()) / 2f);
                    addTextView(activity, container, data);
                }
                // The editor closes whether or not anything was placed.
                closeTextEditor(activity);
            }

            @Override
            public void onCancel() {
                closeTextEditor(activity);
            }
        };
    }

    private static void addTextView(Context context, ViewGroup container, TextData data) {
        // Each text view fills the container and places itself through its own transform.
        container.addView(new TextDecorView(context, data),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextEditorFragment findEditor(FragmentActivity activity) {
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        // An editor already being removed counts as closed, so a second close or Back during
        // removal does nothing.
        return editor == null || editor.isRemoving() ? null : editor;
    }

    /**
     * Whether a text is being typed in the open editor. Back then places it, as Done does, and
     * closes the editor.
     */
    public boolean isEditingText(FragmentActivity activity) {
        TextEditorFragment editor = findEditor(activity);
        // An empty or blank field returns false and leaves the editor open.
        if (editor == null || editor.listener == null || editor.field == null
                || editor.field.getText().toString().trim().length() == 0) {
            return false;
        }
        // onDone also closes the editor.
        editor.listener.onDone(editor.field.getText().toString());
        return true;
    }

    /** Closes the open editor without placing its text; false when none is open. */
    public boolean closeTextEditor(FragmentActivity activity) {
        TextEditorFragment editor = findEditor(activity);
        if (editor == null) return false;
        if (editor.field != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before removal, while the field still has its window token.
            imm.hideSoftInputFromWindow(editor.field.getWindowToken(), 0);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
        return true;
    }

    /** Deselects a selected text in the container; true when there was one. */
    public static boolean hasTextLayers(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only the first selected text is deselected before returning.
            View child = container.getChildAt(i);
            if (child instanceof TextDecorView && child.isSelected()) {
                ((TextDecorView) child).setDecorateViewSelected(false);
                return true;
            }
        }
        return false;
    }

    /** Keeps the container's texts in the bundle, under key or, when it is null, a default one. */
    public void saveState(Bundle outState, ViewGroup container, String key) {
        if (container == null) return;
        ArrayList<Bundle> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextDecorView) {
                TextData data = ((TextDecorView) child).getTextData();
                Bundle text = new Bundle();
                text.putString("message", data.message);
                text.putInt("color", data.textColor);
                text.putFloat("size", data.textSize);
                // These are the nine values of the 3x3 matrix, in the order restoreState gives
                // them back to setValues.
                float[] values = new float[9];
                data.transform.getValues(values);
                text.putFloatArray("transform", values);
                values = new float[9];
                data.baseMatrix.getValues(values);
                text.putFloatArray("base", values);
                texts.add(text);
            }
        }
        outState.putParcelableArrayList(key == null ? STATE_KEY : key, texts);
    }

    /** Puts the texts kept by saveState back into the container and hands the editor on. */
    public void restoreState(FragmentActivity activity, Bundle savedState, ViewGroup container, int fragmentContainerId, String key) {
        // savedState must not be null.
        ArrayList<Bundle> texts = savedState.getParcelableArrayList(key == null ? STATE_KEY : key);
        if (texts != null && container != null) {
            // Texts are added in their saved order after any children already present, which keeps
            // their stacking.
            for (Bundle text : texts) {
                TextData data = new TextData(text.getString("message"), text.getInt("color"), text.getFloat("size"));
                data.transform.setValues(text.getFloatArray("transform"));
                data.baseMatrix.setValues(text.getFloatArray("base"));
                addTextView(activity, container, data);
            }
        }
        // This runs even when no texts were saved, so an editor brought back still gets a
        // listener.
        restoreTexts(activity, container, fragmentContainerId);
    }

    /**
     * An editor that the fragment manager brought back after a recreation places its text in the
     * new container.
     */
    public void restoreTexts(FragmentActivity activity, ViewGroup container, int fragmentContainerId) {
        TextEditorFragment editor = findEditor(activity);
        if (editor != null && container != null) {
            editor.listener = createEditorListener(activity, container);
        }
    }

    /** Draws the text in its own coordinates, laid out centred across viewWidth. */
    public static void drawText(Canvas canvas, TextData textData, int viewWidth) {
        // viewWidth must match the width used when the text was placed, or its line breaks and
        // centring shift.
        makeLayout(textData, viewWidth).draw(canvas);
    }

    static StaticLayout makeLayout(TextData textData, int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textData.textColor);
        paint.setTextSize(textData.textSize);
        // A dark shadow keeps light text readable over light parts of the photo.
        paint.setShadowLayer(textData.textSize / 12, 0, 0, 0xFF000000);
        // A container not yet laid out has width 0; the floor of 1 keeps the layout width
        // positive. The shadow radius for size 48 is 4.
        return new StaticLayout(textData.message, paint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    /**
     * The text editor: a field, Cancel and Done.
     */
    public static class TextEditorFragment extends Fragment {

        public interface Listener {
            public void onDone(String text);

            public void onCancel();
        }

        public Listener listener;
        public EditText field;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.square_text_editor_fragment, container, false);
            field = (EditText) view.findViewById(R.id.text_editor_field);
            view.findViewById(R.id.text_editor_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw text is passed on; onDone trims it only to check for blank input.
                    if (listener != null) listener.onDone(field.getText().toString());
                }
            });
            view.findViewById(R.id.text_editor_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCancel();
                }
            });
            field.requestFocus();
            // The keyboard is requested on a later pass of the message loop, by which time the
            // view may already be destroyed, so the runnable checks the field first.
            field.post(new Runnable() {
                @Override
                public void run() {
                    if (field == null) return;
                    InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clearing the field makes the posted runnable and DecorateManager treat the editor as
            // having no field once its view is gone.
            field = null;
        }
    }
}
