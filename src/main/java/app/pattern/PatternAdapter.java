/*
 * Shows a list of pattern items and handles clicks on them. One adapter-wide click listener serves
 * every row. It uses the RecyclerView captured in onAttachedToRecyclerView to turn the clicked
 * view into a row position. When selection is allowed, it moves the highlight by rebinding the old
 * and new rows. It then reports the click to the listener. selectedPosition is the only selection
 * state, and onBindViewHolder reads it to colour each row.
 */
package app.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import collage.editor.shape.ImageUtils;
import live.face.fliters.R;

/**
 * Lists pattern items, each drawn from its resource or file. A click reports the row to
 * onCategorySelected and the item to onItemClicked; with allowSelection the clicked row takes the
 * selected colour.
 */
public class PatternAdapter extends RecyclerBaseAdapter<PatternAdapter.PatternViewHolder> implements View.OnClickListener {

    /**
     * Here onCategorySelected receives a row position, but PatternListAdapter passes a colour
     * value through the same method, so a shared listener must know which adapter called it.
     */
    public interface Listener {
        void onCategorySelected(int position);

        void onItemClicked(PatternItem pattern);
    }

    public ArrayList<PatternItem> items;
    public Listener listener;
    /**
     * This is set when the adapter is attached, and onClick relies on it to map a clicked view
     * back to its row.
     */
    public RecyclerView recyclerView;
    public int normalColor;
    public int selectedColor;
    /**
     * A value of -1 means no row is highlighted, and it stays -1 when allowSelection is false.
     */
    public int selectedPosition = -1;
    public boolean centerCropIcons;
    public boolean allowSelection;

    public PatternAdapter(ArrayList<PatternItem> items, Listener listener, int normalColor, int selectedColor, boolean centerCropIcons, boolean allowSelection) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.centerCropIcons = centerCropIcons;
        this.allowSelection = allowSelection;
    }

    public void setItems(ArrayList<PatternItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        // A view whose row is being removed or is not yet laid out has no adapter position, so
        // that click is ignored.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (allowSelection) {
            int previous = selectedPosition;
            selectedPosition = position;
            // Only the rows whose colour changes are rebound. For example, moving from row 2 to
            // row 5 rebinds rows 2 and 5. Clicking the highlighted row again notifies it twice.
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
        // onCategorySelected is called before onItemClicked for every click, whether or not
        // selection is allowed.
        if (listener != null) {
            listener.onCategorySelected(position);
            listener.onItemClicked(items.get(position));
        }
    }

    @Override
    public void resetSelection() {
        // No row is notified here, so the old highlight stays on screen until the rows are bound
        // again, for example by reload().
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The background is set in both cases because holders are reused: a recycled row would
        // otherwise keep the highlight of the row it last showed.
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        // All rows share this adapter as their click listener, which is why onClick has to work
        // out the position itself.
        itemView.setOnClickListener(this);
        return new PatternViewHolder(itemView, centerCropIcons);
    }

    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public PatternViewHolder(View itemView, boolean centerCrop) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_view_collage_icon);
            if (centerCrop) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void bind(PatternItem item) {
            if (item.isFile) {
                // Downloaded patterns are decoded no larger than the icon.
                int size = iconView.getResources().getDimensionPixelSize(R.dimen.pattern_item_size);
                iconView.setImageBitmap(ImageUtils.decodeFile(item.path, size, 0));
            } else {
                iconView.setImageResource(item.resId);
            }
        }
    }
}
