package collection.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramerel.collage.musically.grid.collage.CustomPhotoGalleryActivity;

import ads.core.AdController;
import live.face.fliters.R;

/**
 * The sheet that starts a collage: it hands the picking of device photos on to
 * CustomPhotoGalleryActivity and passes the picked ids and orientations to the editor through
 * OnGalleryEventListener.
 */
public class GalleryFragment extends Fragment {
    public static final int MODE_NORMAL = 0;
    /**
     * Only results carrying this code are read in onActivityResult, so any other request started
     * here needs a different code.
     */
    public static final int REQUEST_PICK_PHOTOS = 7;

    public boolean animated;
    public boolean collapsible;
    public boolean showBanner;
    public int mode = MODE_NORMAL;
    public OnGalleryEventListener callback;
    public LinearLayout bannerLayout;

    public interface OnGalleryEventListener {
        void onClose();

        void onOpenEditor(long[] ids, int[] orientations, boolean isScrapbook, boolean isShapeMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        view.findViewById(R.id.gallery_header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        view.findViewById(R.id.btn_gallery_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from the fragment rather than the activity, so its result
                // comes back to this fragment's onActivityResult.
                startActivityForResult(new Intent(getActivity(), CustomPhotoGalleryActivity.class), REQUEST_PICK_PHOTOS);
            }
        });

        bannerLayout = (LinearLayout) view.findViewById(R.id.ll_gallery_sp);
        showBanner();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker hands nothing on; the sheet stays for another try or back.
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // These keys must match the ones CustomPhotoGalleryActivity puts in its result.
        // Orientations may come back null and are passed on as they are.
        long[] ids = data.getLongArrayExtra("photoId");
        int[] orientations = data.getIntArrayExtra("photoOri");
        // Without ids or a callback, the picked photos are dropped and the sheet stays open.
        if (ids != null && callback != null) {
            // Any mode but the normal one builds a scrapbook; btn_shapes is the only caller that
            // opens the sheet animated, and it opens it for shapes.
            callback.onOpenEditor(ids, orientations, mode != MODE_NORMAL, animated);
        }
    }

    /**
     * Always returns true, so Back is taken here even when no callback is set.
     */
    public boolean handleBack() {
        if (callback != null) {
            callback.onClose();
        }
        return true;
    }

    /**
     * Does nothing until onCreateView has found the banner layout. Each call made while showBanner
     * is set asks AdController for the banner again.
     */
    public final void showBanner() {
        if (bannerLayout == null) {
            return;
        }
        bannerLayout.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        if (showBanner) {
            AdController.showBannerDefault(getActivity(), bannerLayout, 1);
        }
    }

    public void setCallback(OnGalleryEventListener callback) {
        this.callback = callback;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
        // The sheet may already be on screen when it is shown again.
        showBanner();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
