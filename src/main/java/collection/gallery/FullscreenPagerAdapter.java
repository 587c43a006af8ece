/*
 * Pages through a list of CollageItem objects with one image per page, loading each through
 * ThumbnailLoader with its boolean argument true, where the grid adapter passes false. Each page's
 * inflated root view also serves as its page key. isViewFromObject compares that key by identity,
 * and destroyItem removes it from the container.
 */
package collection.gallery;

import android.support.v4.view.PagerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import image.loader.ThumbnailLoader;
import collage.editor.shape.ImageUtils;
import live.face.fliters.R;

public class FullscreenPagerAdapter extends PagerAdapter {

    public final Context context;
    public int thumbSize;
    public ArrayList<CollageItem> photos;
    public Bitmap placeholder;

    public FullscreenPagerAdapter(Context context, ArrayList<CollageItem> list) {
        this.context = context;
        this.photos = list;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbSize = ImageUtils.calculateMaxSize(context, 1, 1500.0F);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen, container, false);


        // A position outside the list gets an inflated view that is never added to the container.
        if (position < photos.size()) {

            ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imv_fullscreen_content);
            CollageItem item = photos.get(position);
            loadImage(position, imgDisplay, item);

            container.addView(viewLayout);

        }

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_fullscreen to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Follows the grid's pattern: the position is the key, and the placeholder drawable holding
     * the task is set before the load starts.
     */
    public final void loadImage(long key, ImageView imageView, CollageItem item) {
        if (ThumbnailLoader.shouldLoad(key, imageView)) {
            ThumbnailLoader task = new ThumbnailLoader(context, imageView, item, true, thumbSize);
            ThumbnailLoader.AsyncDrawable drawable = new ThumbnailLoader.AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(drawable);
            task.load(new Long[]{key});
        }
    }
}
