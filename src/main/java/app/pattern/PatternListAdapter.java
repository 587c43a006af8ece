/*
 * Shows the fixed colour list from GridState as swatches. A click moves a single highlight and
 * reports the chosen colour to a PatternAdapter.Listener. The RecyclerView captured on attach lets
 * onClick find the clicked row. selectedPosition is the state that onBindViewHolder reads to
 * colour each row's background.
 */
package app.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.color.GridState;
import live.face.fliters.R;

/**
 * Lists the solid colours of GridState.colors. A click highlights the row and hands the colour
 * itself to onCategorySelected.
 */
public class PatternListAdapter extends RecyclerBaseAdapter<PatternListAdapter.ColorViewHolder> implements View.OnClickListener {

    public PatternAdapter.Listener listener;
    public RecyclerView recyclerView;
    public int normalColor;
    public int selectedColor;
    /**
     * A value of -1 means no swatch is highlighted, which is both the starting state and the state
     * after resetSelection.
     */
    public int selectedPosition = -1;

    public PatternListAdapter(PatternAdapter.Listener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getItemCount() {
        return GridState.colors.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        // A click on a row that is being removed or is not yet laid out is ignored.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the previously highlighted row and the clicked row are rebound, so the highlight
        // moves without refreshing the whole list.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (listener != null) {
            // This passes the colour value itself, for example 0xFFF44336 for row 3, and not the
            // row index. onItemClicked is never called from this adapter.
            listener.onCategorySelected(GridState.colors[position]);
        }
    }

    @Override
    public void resetSelection() {
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The swatch is just the background colour, so any drawable left on the view is cleared so
        // it cannot cover the colour.
        holder.colorView.setImageDrawable(null);
        holder.colorView.setBackgroundColor(GridState.colors[position]);
        // Setting the background for every row keeps recycled rows from carrying a stale
        // highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        itemView.setOnClickListener(this);
        return new ColorViewHolder(itemView);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.image_view_collage_icon);
        }
    }
}
