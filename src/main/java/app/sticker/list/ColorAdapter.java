/*
 * Shows a grid of colour swatches from GridState.colors, optionally preceded by a "none" entry,
 * and tracks one outlined slot. Each holder copies its layout drawable into a mutable bitmap once,
 * and binding recolours that bitmap through its canvas. A tap moves the outline and reports the
 * tapped adapter position, not the colour value, to the listener.
 */
package app.sticker.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.color.GridState;
import live.face.fliters.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder>
{
    public Context context;
    public OnColorSelectListener listener;
    public boolean showNoneOption;
    /**
     * Index of the outlined slot in adapter positions, so with the none entry shown colour i sits
     * in slot i + 1; a negative value outlines nothing.
     */
    public int selectedIndex = 0;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The "none" entry, when shown, occupies slot 0 and every colour moves up by one.
        return GridState.colors.length + (showNoneOption ? 1 : 0);
    }


    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        if (showNoneOption) {
            if (position == 0) {
                holder.colorView.setImageResource(R.drawable.ic_none_color);
            }else {
                holder.colorView.setImageBitmap(holder.colorBitmap);
                // SRC_IN replaces the colour of every non-transparent pixel and keeps its alpha,
                // so the swatch keeps the drawable's shape. setImageBitmap first restores the
                // swatch in case this holder last showed the none icon.
                holder.colorCanvas.drawColor(GridState.colors[position - 1], PorterDuff.Mode.SRC_IN);
            }
        }else {
            // Without the none entry the view already shows colorBitmap from the constructor, so
            // only the canvas is repainted.
            holder.colorCanvas.drawColor(GridState.colors[position], PorterDuff.Mode.SRC_IN);
        }

        holder.strokeView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorViewHolder(View.inflate(context, R.layout.item_haircolor, null));
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Both the new and the previous slot are rebound so the outline moves, and negative indexes
     * such as RecyclerView.NO_POSITION are skipped. Example: going from 2 to 5 rebinds 5, then 2.
     */
    public void setSelectedIndex(int selectedIndex) {
        int lastSel = this.selectedIndex;
        this.selectedIndex = selectedIndex;

        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }

        if (lastSel >= 0) {
            notifyItemChanged(lastSel);
        }
    }

    public void setShowNoneOption(boolean showNoneOption) {
        this.showNoneOption = showNoneOption;
    }


    public interface OnColorSelectListener{
        void onColorSelected(int color);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public ImageView colorView;
        public ImageView strokeView;
        public Canvas colorCanvas;
        public Bitmap colorBitmap;

        @SuppressLint("CutPasteId") public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.colorPlace);
            strokeView = itemView.findViewById(R.id.selectedColorStroke);

            if (getAdapterPosition() == 0 && showNoneOption) {
                colorView.setImageResource(R.drawable.ic_none_color);

            }else {
                // The cast needs the colorPlace image in the layout to be a BitmapDrawable; copy
                // with true gives the writable bitmap the canvas draws into.
                colorBitmap = ((BitmapDrawable) colorView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                colorView.setImageBitmap(colorBitmap);
                colorCanvas = new Canvas(colorBitmap);
            }

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Read at click time because the holder may have been rebound to another
                    // position since it was created.
                    int index = getAdapterPosition();
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onColorSelected(index);
                    }

                }
            });
        }
    }
}
