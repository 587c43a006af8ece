/*
 * Shows a two-column grid of MediaStore images whose file paths contain the app's directory
 * string, and lets the user open one full screen, share it or delete it. Each onResume rebuilds
 * the grid: loadBuckets queries MediaStore and groups the rows into PhotoBucket objects,
 * setupAdapter hands the first bucket's photo list to a new CollectionAdapter, and a posted task
 * restores the previous scroll state. That same list object goes to the fullscreen pager and is
 * edited by deletes, so all three see one list. Back first closes a visible fullscreen view,
 * otherwise it notifies the Callback.
 */
package collection.gallery;

import android.support.v7.widget.DefaultItemAnimator;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.core.AdController;
import collage.editor.shape.FragmentHelper;
import collage.editor.shape.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import live.face.fliters.R;

public class CollectionFragment extends Fragment {
    public List<PhotoBucket> buckets;
    public GridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public CollectionAdapter adapter;
    public Parcelable layoutState;
    public Activity activity;
    public LinearLayout bannerLayout;
    public android.support.v7.app.AlertDialog dialog;
    public android.support.v7.app.AlertDialog.Builder dialogBuilder;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used later for the content resolver and for building each CollageItem.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        // One builder serves every delete prompt; onDelete replaces its positive button each time
        // and keeps this no-op negative button.
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //nothing
            }
        });

        headerBackButton = view.findViewById(R.id.gallery_header_back_button);
        headerBackButton.setOnClickListener(backClickListener);

        recyclerView = (RecyclerView)view.findViewById(R.id.rcv_collection);
        layoutManager = new GridLayoutManager(getActivity(), 2);//2 = number of grid columns
        // Two columns, with 10 dp of spacing converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));//2 = number of grid columns
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        bannerLayout = view.findViewById(R.id.ll_collection_sp);
        AdController.showBannerDefault(getActivity(), bannerLayout, 1);

        return view;
    }

    /**
     * Converts dp to px using the display density and rounds the result; for example, 10 dp is 15
     * px at density 1.5 and 20 px at density 2.0.
     */
    public final int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The position and layout state are read from the old adapter before setupAdapter replaces
        // it, because a new adapter resets scrolling.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        if (layoutManager != null) {
            try {
                // If this throws, only the scroll restore is lost, and layoutState keeps whatever
                // value it had before.
                layoutState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {

            }
        }

        loadBuckets();
        setupAdapter();

        // The restore is posted so it runs after the new adapter has laid out, and it is skipped
        // when the list was already at the top.
        if (buckets != null && firstVisiblePosition > 0) {
            if (recyclerView != null) {
                recyclerView.post(new ScrollRestoreTask());
            }
        }
        adapter.notifyDataSetChanged();
    }

    public interface Callback {
        void onClose();
    }

    public View headerBackButton;
    public View.OnClickListener backClickListener = new BackClickListener();

    public Callback callback;

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Only the header back button is handled.
            switch (id) {
                case R.id.gallery_header_back_button:
                    handleBack();
                    break;
                default:
                    // empty
            }
        }
    }


    /**
     * Always returns true, so the caller treats the back press as consumed whether the fullscreen
     * view was closed or the Callback was notified.
     */
    public boolean handleBack() {
        FullscreenFragment fullscreenFragment = FragmentHelper.findFullscreenFragment(getActivity());
        if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
            fullscreenFragment.close();
        }

        else {
            if (callback != null) {
                callback.onClose();
            }
        }
        return true;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Selects images whose file path contains R.string.directory through a LIKE match, newest
     * modified first. Rows are grouped by BUCKET_ID. bucketIds matches buckets index for index, so
     * indexOf finds an existing bucket, and the first row seen for a bucket becomes its cover.
     * Afterwards a summary bucket is appended last, holding one CollageItem per real bucket, and
     * then each real bucket's photos are built. Example: rows A1, B1, A2 give A (A1, A2) and B
     * (B1), plus a summary at index 2 with A count 2 and B count 1. Returns true on every path.
     */
    public final boolean loadBuckets() {
        buckets = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
        StringBuilder where = new StringBuilder()
                .append(MediaStore.Images.Media.DATA)
                .append(" like ? ");

        String selection = "%" + getString(R.string.directory) + "%";

        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = contentResolver.query(uri, projection, where.toString(), new String[]{selection}, sortOrder);

        // With no cursor or no rows, the loop below runs over an empty list, so buckets ends up
        // holding only an empty summary bucket and setupAdapter shows an empty grid.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            List<CollageItem> photos = new ArrayList<>();
            for (int i = 0; i < buckets.size(); i++) {

                photos.add(new CollageItem(activity, buckets.get(i).name, buckets.get(i).photoIds.size(), true, buckets.get(i).coverId, buckets.get(i).orientations.get(0)));
            }
            buckets.add(new PhotoBucket());
            buckets.get(buckets.size() - 1).photos = photos;

            //for each bucket include all its images:
            for (int i = 0; i < buckets.size() - 1; i++) {
                buckets.get(i).photos = collectPhotos(i);
            }
            return true;
        }
        int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int mediaIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int mediaPathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        do {
            PhotoBucket bucket = new PhotoBucket();
            bucket.bucketId = cursor.getInt(bucketIdIndex);

            if (bucketIds.contains(bucket.bucketId)) {
                int index = bucketIds.indexOf(bucket.bucketId);
                bucket = buckets.get(index);
                bucket.photoIds.add(cursor.getLong(mediaIdIndex));
            } else {
                String name = cursor.getString(nameIndex);
                bucketIds.add(bucket.bucketId);
                bucket.name = name;
                bucket.coverId = cursor.getLong(mediaIdIndex);
                bucket.photoIds.add(bucket.coverId);
                buckets.add(bucket);
            }

            int orientation = cursor.getInt(orientationIndex);
            // Orientation and path are appended for every row, whether its bucket is new or
            // existing, so orientations and paths stay parallel to photoIds.
            bucket.orientations.add(orientation);

            String path = cursor.getString(mediaPathIndex);
            bucket.paths.add(path);
        } while (cursor.moveToNext());
        cursor.close();

        List<CollageItem> photos = new ArrayList<>();
        for (int i = 0; i < buckets.size(); i++) {
            // orientations.get(0) is the cover's orientation, because the cover is the first row
            // added to its bucket.
            photos.add(new CollageItem(activity, buckets.get(i).name, buckets.get(i).photoIds.size(), true, buckets.get(i).coverId, buckets.get(i).orientations.get(0)));
        }

        // Appended after the item list is built, so the summary never lists itself; the loop below
        // stops one short to skip it.
        buckets.add(new PhotoBucket());

        buckets.get(buckets.size() - 1).photos = photos;
        //for each bucket include all its images:
        for (int i = 0; i < buckets.size() - 1; i++) {
            //find all photos
            buckets.get(i).photos = collectPhotos(i);
        }
        return true;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * loadBuckets always leaves at least the summary bucket, so index 0 is taken. That is the
     * first real bucket, which holds the most recently modified image, or the empty summary when
     * nothing matched. The list is passed by reference, so removals in the adapter change the
     * bucket's list.
     */
    public final void setupAdapter() {
        if (buckets.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<CollageItem>());
        }
        else {
            adapter = new CollectionAdapter(getActivity(), this.buckets.get(0).photos);

        }

        adapter.setListener(new ItemActionListener());
        recyclerView.setAdapter(adapter);
    }

    public class ItemActionListener implements CollectionAdapter.CollectionListener {
        @Override
        public void onShare(View v, int index, String path) {

            try {
                final Intent share = new Intent(Intent.ACTION_SEND);
                // setFlags replaces the whole flag set, so on Android N and later the intent
                // carries only the read-grant flag for the content URI.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/jpeg");

                if (path == null) {
                    return;
                } else {
                    File mediaFile = new File(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    share.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(activity, mediaFile, false));

                    startActivity(Intent.createChooser(share, "Share"));
                }
            } catch (Exception e) {
                // Any exception, such as no activity to receive the chooser or a failing URI
                // lookup, ends in this toast.
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onOpen(View v, int index) {
            showFullscreen(index);
        }

        @Override
        public void onDelete(View v, final int index, final String path) {
            // The positive button is replaced on each call so it captures this item's index and
            // path, and a new dialog is created from the builder.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    File file = new File(path);
                    // If the file is already gone, nothing is removed and the grid stays
                    // unchanged.
                    if (file.exists()) {
                        deleteMediaFile(getActivity().getContentResolver(), file);
                        // removeItem edits the list shared with buckets.get(0) and the fullscreen
                        // pager; the full refresh then redraws every position after the removed
                        // one.
                        adapter.removeItem(index);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    public final void showFullscreen(int index) {
        // The cast holds because loadBuckets and collectPhotos build every bucket photo list as an
        // ArrayList.
        FragmentHelper.showFullscreenFragment(getActivity(), R.id.fml_collection_fullscreen, (ArrayList<CollageItem>)buckets.get(0).photos, index);
    }

    /**
     * Builds one item per photo from the bucket's parallel lists. loadBuckets grows all three
     * lists together for each row, so index i matches across them. Items get an empty name and a
     * count of 0.
     */
    public final List<CollageItem> collectPhotos(int index) {
        List<CollageItem> photos = new ArrayList<>();
        PhotoBucket bucket = buckets.get(index);
        List<Long> collagePhotoIds = bucket.photoIds;
        List<Integer> collageOrientations = bucket.orientations;
        List<String> collagePaths = bucket.paths;

        for (int i = 0; i < collagePhotoIds.size(); i++) {
            CollageItem item = new CollageItem(activity, "", 0, false, collagePhotoIds.get(i), collageOrientations.get(i), collagePaths.get(i));
            photos.add(item);
        }

        return photos;
    }

    /**
     * Deletes the MediaStore Files row whose DATA column equals the file's canonical path, or its
     * absolute path if canonicalizing throws.
     */
    public final void deleteMediaFile(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            // retry with the non-canonical path when nothing matched
            String absolutePath = file.getAbsolutePath();
            // A second query helps only when the two paths differ, as when the path passes through
            // a symbolic link.
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    public class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            // layoutState stays null until a resume has captured state; until then nothing is
            // restored.
            if (layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState);

            }

        }
    }



}
