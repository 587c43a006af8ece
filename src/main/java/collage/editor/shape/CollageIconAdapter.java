/*
 * Lists icon drawables in a RecyclerView, keeps one item highlighted and reports taps to an
 * OnIconSelectedListener. onCreateViewHolder registers the adapter itself as the click listener of
 * every item view. onClick turns the tapped view into a position through the RecyclerView captured
 * in onAttachedToRecyclerView, repaints the previously selected item, calls the listener and, when
 * selection is allowed, records and highlights the new item. onBindViewHolder repaints from
 * selectedPosition, so recycled views show the right state.
 */
package collage.editor.shape;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.pattern.RecyclerBaseAdapter;
import live.face.fliters.R;

/**
 * Silences the lint warning for the inflate call with a null parent in onCreateViewHolder.
 */
@SuppressLint({"InflateParams"})
public class CollageIconAdapter extends RecyclerBaseAdapter<CollageIconAdapter.IconViewHolder> implements View.OnClickListener {
    // One entry per item; getItemCount returns its length and onBindViewHolder reads it by
    // position.
    public int[] iconResIds;
    public OnIconSelectedListener listener;
    public RecyclerView recyclerView;
    public int normalColor;
    public int selectedColor;
    public View selectedView;
    // Starts at 0, the int default, so item 0 is bound with selectedColor until a tap or
    // resetSelection changes it; -1 matches no item.
    public int selectedPosition;
    // Besides the scale type, this flag picks what onClick passes to the listener: the resource ID
    // when true, the position when false.
    public boolean centerCropIcons = false;
    // When false, taps still reach the listener and still clear the old highlight, but no new item
    // is recorded or highlighted.
    public boolean allowSelection = true;

    public CollageIconAdapter(int[] iconResIds, OnIconSelectedListener listener, int normalColor, int selectedColor, boolean centerCropIcons, boolean allowSelection) {
        this.iconResIds = iconResIds;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.centerCropIcons = centerCropIcons;
        this.allowSelection = allowSelection;
    }

    @Override
    public int getItemCount() {
        return iconResIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick depends on this reference to map views to adapter positions.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(final View view) {
        // Both lookups run on the attached RecyclerView, which is null until
        // onAttachedToRecyclerView runs.
        int itemPosition = this.recyclerView.getChildAdapterPosition(view);
        // Null when selectedPosition is -1 or that item has no holder laid out; then nothing is
        // repainted here, and onBindViewHolder gives the item normalColor when it is bound again.
        RecyclerView.ViewHolder previousHolder = this.recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (previousHolder != null && previousHolder.itemView != null) {
            previousHolder.itemView.setBackgroundColor(this.normalColor);
        }
        // Example: with iconResIds {r0, r1, r2} and a tap on the third item, the listener gets r2
        // when centerCropIcons is set and 2 otherwise.
        if (centerCropIcons) {
            this.listener.onItemSelected(iconResIds[itemPosition]);
        } else {
            this.listener.onItemSelected(itemPosition);
        }
        if (this.allowSelection) {
            selectedPosition = itemPosition;
            // Only the tapped view is painted; selectedPosition keeps the color right when this
            // view is recycled and rebound.
            view.setBackgroundColor(this.selectedColor);
            selectedView = view;
        }
    }

    // Only clears the stored selection; visible items keep their colors until they are bound
    // again, and then none of them matches -1.
    @Override
    public void resetSelection() {
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        holder.bindIcon(iconResIds[position]);
        // Sets either color explicitly because holders are reused and may still carry the color of
        // an earlier position.
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null parent, the layout_ attributes on the item's root view are not applied.
        View itemView = inflater.inflate(R.layout.item_recycler_view, null);
        IconViewHolder holder = new IconViewHolder(itemView, this.centerCropIcons);
        itemView.setOnClickListener(this);
        return holder;
    }

    // Replaces the array without notifying the RecyclerView, so the item count and icons change on
    // screen only after a notify call or a rebind.
    public void setIconResIds(int[] resIds) {
        this.iconResIds = resIds;
    }

    public interface OnIconSelectedListener {
        /**
         * itemData is either a drawable resource ID or an adapter position, depending on
         * centerCropIcons.
         */
        void onItemSelected(int itemData);
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public int iconResId;

        public IconViewHolder(View itemView, boolean centerCrop) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.image_view_collage_icon);
            // Without the flag, the ImageView keeps the scale type from the layout.
            if (centerCrop) {
                this.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void bindIcon(int resId) {
            this.iconResId = resId;
            this.iconView.setImageResource(resId);
        }
    }
}
