/*
 * Shows a sticker-picker fragment kept under the tag "myStickerFragmentTag" and turns the stickers
 * it delivers into StickerView children of a container. addStickerFragment adds or re-shows the
 * fragment and hands it a callback. When the fragment calls addStickers, each source is decoded
 * from a resource or a file, wrapped in a StickerView with shared remove and scale handle icons,
 * attached to the container, and the fragment is hidden. The fragment reference, the one cached
 * callback, the edit-mode listener and the handle bitmaps are fields shared across all calls, so
 * the first activity and container passed to createCallback stay captured for later use.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.decorate.DecorateData;
import app.decorate.DecorateListener;
import collage.editor.shape.ImageUtils;
import app.util.ViewLayoutUtils;
import com.bramerel.collage.musically.grid.canvas.DecorateView;

import live.face.fliters.R;

public class StickerManager {

    /**
     * Re-read by tag on each addStickerFragment and refreshStickers call, so it follows whichever
     * fragment instance the FragmentManager currently holds.
     */
    public StickerFragment stickerFragment;
    /**
     * Built once by createCallback and then reused, so its closure keeps the activity and
     * container from the first successful call.
     */
    public StickerFragment.Callback callback;
    /**
     * Stored only when addStickerFragment creates a new fragment, and read through
     * getEditModeListener each time a sticker view is built.
     */
    public StickerView.EditModeListener editModeListener;
    /**
     * Handle icons decoded on the first addStickers call and then shared by every sticker view
     * created afterwards.
     */
    public Bitmap removeBitmap, scaleBitmap;

    public StickerManager() {
    }

    /**
     * Does nothing if either argument is null. Creates and adds the fragment when the tag lookup
     * finds none, otherwise only shows it; in both cases it then pushes the current sticker count
     * to the fragment.
     */
    public void addStickerFragment(final FragmentActivity activity, final ViewGroup stickerContainer, int containerId, StickerView.EditModeListener editModeListener) {
        if (activity == null || stickerContainer == null) return;

        FragmentManager fm = activity.getSupportFragmentManager();
        stickerFragment = (StickerFragment) fm.findFragmentByTag("myStickerFragmentTag");

        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            FragmentTransaction fmTransaction = fm.beginTransaction();
            fmTransaction.add(containerId, stickerFragment, "myStickerFragmentTag");
            // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
            // state, at the cost of the change possibly not surviving a restore.
            fmTransaction.commitAllowingStateLoss();

            // On the re-show branch below, the listener argument is not stored and the earlier one
            // stays in effect.
            this.editModeListener = editModeListener;

            stickerFragment.setCallback(createCallback(activity, stickerContainer));
        } else {
            // sticker fragment is added already: just show the fragment
            activity.getSupportFragmentManager().beginTransaction().show(stickerFragment).commitAllowingStateLoss();
        }

        // Counts at this moment only; for example, a container with three stickers and one
        // background view reports 3.
        stickerFragment.setStickerCount(countStickers(stickerContainer));
    }

    /**
     * Returns null for a null argument; otherwise returns the cached callback, creating it on the
     * first call only.
     */
    public StickerFragment.Callback createCallback(final FragmentActivity activity, final ViewGroup stickerContainer) {
        if (activity == null || stickerContainer == null) return null;

        if (callback == null) {
            callback = new StickerFragment.Callback() {
                @Override
                public void onHide() {
                    // Hides rather than removes, so the next addStickerFragment finds the fragment
                    // by tag and only shows it again.
                    activity.getSupportFragmentManager().beginTransaction().hide(stickerFragment).commitAllowingStateLoss();
                }

                @Override
                public void addStickers(StickerSource[] stickers) {
                    if (removeBitmap == null) {
                        removeBitmap = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.remove_text);
                    }

                    if (scaleBitmap == null) {
                        scaleBitmap = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.scale_text);
                    }

                    // Each source is handled on its own: a decode failure shows a toast and skips
                    // that source, and the remaining stickers are still added.
                    for (int i = 0; i < stickers.length; i++) {
                        Bitmap resultBitmap;
                        StickerView stickerView = null;

                        if (!stickers[i].fromFile) {
                            resultBitmap = ImageUtils.decodeResource(activity.getResources(), stickers[i].resId, -1);
                            if (resultBitmap != null) {
                                stickerView = new StickerView(activity, resultBitmap, null, removeBitmap, scaleBitmap, stickers[i].resId, null);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.sticker_loading_error_message), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A file source with a null path is skipped without any toast.
                            if (stickers[i].filePath != null) {
                                resultBitmap = ImageUtils.decodeFile(stickers[i].filePath, -1, 0);
                                if (resultBitmap != null) {
                                    stickerView = new StickerView(activity, resultBitmap, null, removeBitmap, scaleBitmap, stickers[i].resId, stickers[i].filePath);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.sticker_loading_error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        if (stickerView != null) {
                            // Each new sticker is raised above its siblings when a touch on it
                            // ends, and reports edit-mode changes to the manager's listener.
                            stickerView.setTextAndStickerSelectedListener(createBringToFrontListener(stickerContainer));
                            stickerView.setStickerViewEditModeListener(getEditModeListener(StickerManager.this));
                            ViewLayoutUtils.attachToGroup(stickerView, stickerContainer);
                            stickerContainer.addView(stickerView);
                        }
                    }

                    FragmentManager fm = activity.getSupportFragmentManager();
                    // Falls back to the tag lookup when the field is null, so the hide below has a
                    // fragment to act on.
                    if (stickerFragment == null) {
                        stickerFragment = (StickerFragment) fm.findFragmentByTag("myStickerFragmentTag");
                    }

                    fm.beginTransaction().hide(stickerFragment).commitAllowingStateLoss();
                }
            };
        }

        return callback;
    }

    /**
     * Reads the field at call time, so it yields null when addStickerFragment never created the
     * fragment.
     */
    public static StickerView.EditModeListener getEditModeListener(StickerManager manager) {
        return manager.editModeListener;
    }

    /**
     * onTouchDown is a no-op; only the end of a touch reorders views.
     */
    public static DecorateListener.TouchUpListener createBringToFrontListener(final ViewGroup stickerContainer) {
        return new DecorateListener.TouchUpListener() {
            @Override
            public void onTouchDown(DecorateData decorateItem) {

            }

            @Override
            public void onTouchUp(DecorateView decorateView) {
                decorateView.bringToFront();

                // On API levels below 19, bringToFront changes the child order but the parent must
                // request a new layout for that order to show.
                if (Build.VERSION.SDK_INT < 19) {
                    stickerContainer.requestLayout();
                }
            }
        };

    }

    /**
     * Counts only StickerView children, so other views in the container are not included.
     */
    public int countStickers(final ViewGroup stickerContainer) {
        int childCount = stickerContainer.getChildCount();
        // An empty container returns 0 without entering the loop.
        if (childCount <= 0) return 0;

        int stickerCount = 0;

        for (int i = 0; i < childCount; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                stickerCount++;
            }
        }

        return stickerCount;
    }

    /**
     * Does nothing if an argument is null or no fragment exists under the tag; otherwise hides the
     * fragment and reattaches the cached callback, which is created here only if none exists yet.
     */
    public void refreshStickers(FragmentActivity activity, final ViewGroup stickerContainer) {
        if (activity == null || stickerContainer == null) return;

        FragmentManager fm = activity.getSupportFragmentManager();
        stickerFragment = (StickerFragment) fm.findFragmentByTag("myStickerFragmentTag");

        if (stickerFragment == null) return;

        fm.beginTransaction().hide(stickerFragment).commitAllowingStateLoss();
        stickerFragment.setCallback(createCallback(activity, stickerContainer));
    }

    /**
     * Returns true and forwards the press when the fragment is visible, so the caller treats the
     * back press as consumed; returns false otherwise.
     */
    public boolean handleBackPress() {
        if (stickerFragment != null && stickerFragment.isVisible()) {
            stickerFragment.handleBackPress();
            return true;
        }

        return false;
    }
}
