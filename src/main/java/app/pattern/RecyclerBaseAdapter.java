package app.pattern;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the icon and pattern lists: refresh() drops the highlighted row, reload() binds the rows
 * again.
 */
public abstract class RecyclerBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public void refresh() {
        // Clears the highlight without rebinding. reload() makes the rows show it.
        resetSelection();
    }

    public void reload() {
        // Rebinds every row.
        notifyDataSetChanged();
    }

    /**
     * Adapters that highlight a row clear it here; the rows show it once they are bound again.
     */
    public void resetSelection() {
    }
}
