/*
 * Drives the pattern picker: a category row list, plus a list of detail adapters that take turns
 * in one shared RecyclerView. setup builds the category adapter and then calls buildAdapters,
 * which reads that adapter's rows, so the order of these calls matters. Tapping a category row
 * swaps adapters[position - 1] into the RecyclerView. Tapping a detail item decodes its bitmap and
 * passes it to PatternPickerListener.onBitmapLoaded. A second path handles a user-picked photo:
 * onActivityResult records its orientation and hands the result to ImagePicker, and ImageCallback
 * then decodes the file scaled and rotated for onBitmapReady.
 */
package app.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import collage.editor.shape.ImageUtils;
import app.image.ImagePicker;
import app.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class PatternPicker {


    /**
     * Callbacks to the host. onImageRequested fires before each category change. onBitmapLoaded
     * gets width -1 with a null bitmap to clear the pattern, or 0 with a decoded item.
     * onBitmapReady gets the decoded user photo. onPositionChanged forwards row positions from the
     * list adapters.
     */
    public interface PatternPickerListener {
        public abstract void onImageRequested();

        public abstract void onBitmapReady(Bitmap bitmap);
        public abstract void onBitmapLoaded(int width, Bitmap bitmap);

        public void onPositionChanged(int position);
    }

    /**
     * Attached to the category adapter. Rows sit one ahead of adapters because row 0 is the clear
     * entry, so tapping row 3 shows adapters.get(2).
     */
    public class SelectionListener implements PatternAdapter.Listener {

        @Override
        public void onCategorySelected(int position) {
            if(listener != null) {
                listener.onImageRequested();

                // The first entry clears the pattern
                if(position == 0) {
                    listener.onBitmapLoaded(-1, null);
                }else {
                    // Returns quietly if a row is tapped before buildAdapters has filled the list.
                    if(adapters == null || adapters.isEmpty())
                        return;

                    // Swapping in a different adapter only refreshes it, while tapping the
                    // category already on screen refreshes and also reloads it.
                    if (adapters.get(position - 1) != recyclerView.getAdapter()) {
                        recyclerView.setAdapter(adapters.get(position - 1));
                        adapters.get(position - 1).refresh();
                    } else {
                        adapters.get(position - 1).refresh();
                        adapters.get(position - 1).reload();
                    }

                    // The detail area is only revealed for real categories, so choosing row 0
                    // leaves its visibility as it was.
                    if(detailContainer != null)
                        detailContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public void onItemClicked(PatternItem pattern) {

        }
    }


    /**
     * Given to the PatternListAdapter at adapters[0]; it only passes the tapped position on to the
     * host.
     */
    public class ItemSelectListener implements PatternAdapter.Listener {

        @Override
        public void onCategorySelected(int position) {
            if(listener != null)
                listener.onPositionChanged(position);
        }

        @Override
        public void onItemClicked(PatternItem pattern) {

        }

    }


    /**
     * Given to the PatternListAdapter that setup places in the RecyclerView before any category is
     * chosen; it forwards positions the same way.
     */
    public class DetailSelectListener implements PatternAdapter.Listener {

        @Override
        public void onCategorySelected(int position) {
            if(listener != null)
                listener.onPositionChanged(position);
        }

        @Override
        public void onItemClicked(PatternItem pattern) {

        }

    }


    /**
     * Passes maxSize / 2 and the current rotation field to ImageUtils.decodeFile, so a maxSize of
     * 800 becomes 400, and returns null when decoding fails. Callers must not keep drawing a
     * bitmap returned earlier, because the next successful decode recycles it.
     */
    public final Bitmap decodeBitmap(String path, int maxSize) {

        Bitmap bmp = ImageUtils.decodeFile(path, maxSize/2, rotation);
        if(bmp == null) {
            return null;
        }
        // The previous decode is recycled only once the new one has succeeded, so a failed decode
        // leaves the bitmap on screen intact.
        if(lastBitmap!=null) {
            lastBitmap.recycle();
        }

        lastBitmap = bmp;
        return lastBitmap;
    }


    public static Bitmap loadBitmap(PatternPicker picker, String path, int maxSize) {
        return picker.decodeBitmap(path, maxSize);
    }


    /**
     * Rotation applied by decodeBitmap. onActivityResult sets it from the picked file and resets
     * it to 0 when reading the orientation throws.
     */
    public int rotation;
    public ImagePicker.PickerListener imageCallback = new ImageCallback();


    public class ImageCallback implements ImagePicker.PickerListener {

        @Override
        public void onReady() {

            // 800 is used as is when no activity is set; otherwise ImageUtils.calculateMaxSize
            // derives the size from the activity, with 800f as its argument.
            int scaledSize = 800;
            if(activity != null)
                scaledSize = ImageUtils.calculateMaxSize(activity, 1, 800f);

            // Decodes whatever path the ImagePicker recorded; when decoding returns null the host
            // gets no callback at all.
            Bitmap asset = loadBitmap(PatternPicker.this, imagePicker.imagePath, scaledSize);
            if(asset != null)
                listener.onBitmapReady(asset);

        }
    }


    public ImagePicker imagePicker;
    /**
     * Creates the ImagePicker and wires imageCallback to it, so that its onReady leads to
     * decodeBitmap; does nothing while activity is null.
     */
    public void initImagePicker() {
        if(activity!=null) {
            imagePicker = new ImagePicker(activity);
            imagePicker.setListener(imageCallback);
        }
    }


    public void onActivityResult(int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely.
        if(resultCode== Activity.RESULT_OK){
            // Create image editor
            if(imagePicker == null)
                initImagePicker();

            // Rotation is set before the result goes to the ImagePicker, so the value is already
            // in place when onReady decodes the image.
            if(data != null && data.getData() != null) {
                String path = FileUtils.getPathFromUri(activity, data.getData());
                try {
                    rotation = ImageUtils.readOrientation(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    rotation = 0;
                }
            }

            imagePicker.handleResult(data);
        }
    }

    /**
     * Latest successful decode from decodeBitmap; it is recycled when a newer one replaces it.
     */
    public Bitmap lastBitmap;

    public PatternPickerListener listener;
    public LinearLayout detailContainer;
    public RecyclerView recyclerView;
    public PatternAdapter categoryAdapter;
    /**
     * After buildAdapters, the entry at index i backs category row i + 1.
     */
    public ArrayList<RecyclerBaseAdapter> adapters = new ArrayList<>();
    public Activity activity;

    /**
     * Only stores references; setup must run before any category is selected.
     */
    public PatternPicker(
            FragmentActivity activity, PatternPickerListener listener,
            LinearLayout detailContainer, RecyclerView recyclerView, int screenW, int screenH) {
        this.listener = listener;

        this.detailContainer = detailContainer;
        this.recyclerView = recyclerView;

        adapters = new ArrayList<>();
        this.activity = activity;
    }


    /**
     * Rebuilds adapters in category-row order. First comes a PatternListAdapter, then one
     * PatternAdapter per storage folder row in categoryAdapter, then one per bundled drawable
     * group. categoryAdapter must already be set.
     */
    public final void buildAdapters(Activity activity, int screenW, int screenH) {
        int len = PatternRepository.patternResIds.length;

        adapters.clear();
        // Pairs with category row 1, the second fixed icon.
        adapters.add(new PatternListAdapter(new ItemSelectListener(), screenW, screenH));


        // Folders with no images add no adapter, so their rows are dropped to keep later rows on
        // their adapters.
        int count = categoryAdapter.items.size();
        for(int i = 0;i<count;i++) {
            if(categoryAdapter.items.get(i).isFile) {
                // The row's path is the folder's icon file, so listImagesInFolder returns the
                // images stored beside it.
                ArrayList<PatternItem> patternItems = PatternRepository.listImagesInFolder(categoryAdapter.items.get(i).path);
                if(patternItems != null && !patternItems.isEmpty()) {
                    PatternAdapter adapter = new PatternAdapter(patternItems, new PatternAdapter.Listener() {
                        @Override
                        public void onCategorySelected(int position) {

                        }

                        @Override
                        public void onItemClicked(PatternItem pattern) {

                            if(listener != null) {
                                // activity here is the method parameter captured by the listener,
                                // not the field. Items are decoded at full size on every click.
                                Bitmap asset = pattern.isFile ? BitmapFactory.decodeFile(pattern.path) : BitmapFactory.decodeResource(activity.getResources(), pattern.resId);
                                listener.onBitmapLoaded(0, asset);
                            }

                        }
                    }, screenW, screenH, true, true);

                    adapters.add(adapter);
                } else {
                    // Removing row i and stepping i back makes the next pass re-check the row that
                    // slid into that slot. For example, with count 5 and row 3 empty: row 3 is
                    // removed, i drops to 2, count drops to 4, and i++ brings it back to 3, which
                    // now holds the former row 4.
                    categoryAdapter.items.remove(i--);
                    count--;
                }
            }
        }


        // One adapter per patternResIds group, in the same order as the trailing icon rows taken
        // from iconResIds[2] onward.
        for(int i = 0;i<len;i++) {
            ArrayList<PatternItem> patternItems = new ArrayList<>();
            for(int res : PatternRepository.patternResIds[i]) {
                patternItems.add(new PatternItem(res));
            }

            PatternAdapter adapter = new PatternAdapter(patternItems, new PatternAdapter.Listener() {
                @Override
                public void onCategorySelected(int position) {

                }

                @Override
                public void onItemClicked(PatternItem pattern) {
                    Bitmap asset = pattern.isFile ? BitmapFactory.decodeFile(pattern.path) : BitmapFactory.decodeResource(activity.getResources(), pattern.resId);
                    listener.onBitmapLoaded(0, asset);
                }
            }, screenW, screenH, true, true);

            adapters.add(adapter);
        }

        // Rows should number one more than adapters, the extra one being the clear row; otherwise
        // the row list is rebuilt from PatternRepository. For example, with no storage folders
        // there are 8 rows against 1 + 6 = 7 adapters, which passes.
        if(categoryAdapter.items.size() != (adapters.size() + 1))
            categoryAdapter.setItems(PatternRepository.buildPatternList(activity));
    }


    /**
     * Creates the category adapter, then puts a placeholder PatternListAdapter in the
     * RecyclerView, then builds the per-category adapters, which need categoryAdapter.items.
     */
    public void setup(FragmentActivity activity, int screenW, int screenH) {

        categoryAdapter = new PatternAdapter(PatternRepository.buildPatternList(activity),
                new SelectionListener(), screenW, screenH, false, false);

        categoryAdapter.refresh();


        recyclerView.setAdapter(new PatternListAdapter(new DetailSelectListener(), screenW, screenH));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        buildAdapters(activity, screenW, screenH);
    }

    /**
     * Removes the tagged fragment only while it is visible, and returns whether a removal was
     * committed. commitAllowingStateLoss lets the commit proceed even after the activity's state
     * has been saved.
     */
    public static boolean removeDetailFragment(FragmentActivity activity){

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment pattern = fm.findFragmentByTag("PatternDetailFragmentTAG");
        if(pattern != null && pattern.isVisible()) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(pattern);
            trans.commitAllowingStateLoss();
            return true;
        }

        return false;
    }
}
