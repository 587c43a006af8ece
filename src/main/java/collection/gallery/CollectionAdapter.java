/*
 * Binds a list of CollageItem objects to grid cells that show a thumbnail with share and delete
 * buttons. Each bound cell starts an asynchronous ThumbnailLoader keyed by its position and shows
 * a placeholder bitmap until the load finishes. Taps go to a CollectionListener with the current
 * adapter position. The list is shared with the caller, and removeItem changes it without
 * notifying, so the caller must call a notify method afterwards.
 */
package collection.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import image.loader.ThumbnailLoader;
import collage.editor.shape.ImageUtils;
import live.face.fliters.R;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ItemHolder> {

    public final Bitmap placeholder;
    public int thumbSize;
    public Context context;
    public CollectionListener listener;
    public List<CollageItem> items;

    public CollectionAdapter(Context context, List<CollageItem> items) {
        this.items = items;
        this.context = context;
        // Decoded once and shared by every cell's AsyncDrawable while its load runs.
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbSize = ImageUtils.calculateMaxSize(context, 1, 1500.0F);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int pos) {
        loadThumbnail(pos, itemHolder.thumbnail, items.get(pos));
    }

    /**
     * The position serves as the load key, and ThumbnailLoader.shouldLoad decides whether this
     * view needs a new task. When it does, the placeholder drawable holding the task is set before
     * loading starts, so the view carries its task while the load runs.
     */
    public void loadThumbnail(long key, ImageView imageView, CollageItem item) {
        if (ThumbnailLoader.shouldLoad(key, imageView)) {
            ThumbnailLoader task = new ThumbnailLoader(context, imageView, item, false, thumbSize);
            ThumbnailLoader.AsyncDrawable drawable = new ThumbnailLoader.AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(drawable);
            task.load(new Long[]{key});
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_collection, viewGroup, false);
        return new ItemHolder(v);
    }

    public void removeItem(int index) {
        items.remove(index);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageButton shareButton;
        public ImageButton deleteButton;
        public ImageView thumbnail;

        public ItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item_collection_thumbnail);
            // Clicks are ignored while no listener is set.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOpen(view, getAdapterPosition());
                    }
                }
            });

            shareButton = (ImageButton) view.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    int pos = getAdapterPosition();
                    // getAdapterPosition returns a negative value when the holder is not bound to
                    // a position, such as during removal. The upper bound covers a list that
                    // removeItem shrank before the layout updated.
                    if (pos < 0 || pos >= items.size()) {
                        return;
                    }

                    CollageItem item = items.get(pos);
                    // getAdapterPosition() is read again here, so the position passed on can differ from pos if it
                    // changed in between.
                    listener.onShare(view, getAdapterPosition(), item.getPath());
                }
            });

            deleteButton = (ImageButton) view.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    int pos = getAdapterPosition();
                    if (pos < 0 || pos >= items.size()) {
                        return;
                    }

                    CollageItem item = items.get(pos);
                    // As with share, the index passed on is read again from getAdapterPosition
                    // rather than taken from pos.
                    listener.onDelete(view, getAdapterPosition(), item.getPath());
                }
            });

        }
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    public interface CollectionListener {
        void onShare(View view, int position, String path);

        void onOpen(View view, int position);

        void onDelete(View v, int position, String path);
    }
}
