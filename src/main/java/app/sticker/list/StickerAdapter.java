/*
 * Binds a list of StickerSource items into rows of a caller-chosen layout, loading each image from
 * an app asset or a drawable resource. Callers attach listeners through the public fields, and
 * each bind wires the frame's tap to the item listener or the group listener, shows a delete
 * overlay on the last row and an outline on the selected one. A positive item size, set before
 * holders are created, overrides the layout's frame size.
 */
package app.sticker.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.sticker.StickerSource;
import live.face.fliters.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

  public Context context;
  public OnStickerClickListener stickerClickListener;
  public OnStickerItemClickListener clickListener;
  public OnGroupClickListener groupClickListener;
  public OnDeleteClickListener deleteListener;
  /**
   * Holds the same list reference as items, not a separate copy.
   */
  public List<StickerSource> itemsCopy;
  public float itemWidth, itemHeight;
  public List<StickerSource> items;
  public int layoutRes;
  public boolean showDelete = false;
  /**
   * -1 means no row is outlined.
   */
  public int selectedPosition = -1;

  public StickerAdapter(List<StickerSource> items, Context context, int layoutRes) {
    this.items = items;
    itemsCopy = items;
    this.context = context;
    this.layoutRes = layoutRes;
  }

  public void setLocked(boolean isLocked) {

  }

  public void setEditable(boolean isEditable) {

  }

  /**
   * Rebinds both the new and the previous position so the outline moves; negative positions are
   * skipped.
   */
  public void setSelectedPosition(int position) {
    int lastSel = selectedPosition;

    selectedPosition = position;
    if (position >= 0) {
      notifyItemChanged(position);
    }

    if (lastSel >= 0) {
      notifyItemChanged(lastSel);
    }
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public void onBindViewHolder(StickerViewHolder viewHolder, final int position) {
    final StickerSource item = items.get(position);

    // A non-empty asset path takes precedence over resId, which is used only when it is
    // positive.
    if (item.getAssetPath() != null && !item.getAssetPath().equals("")) {

      // Closed in finally so the stream is released whether decoding succeeds or fails.
      InputStream istr = null;
      try {

        istr = context.getAssets().open(item.getAssetPath());
        Drawable drawable = Drawable.createFromStream(istr, null);
        viewHolder.frameView.setImageDrawable(drawable);
      } catch (IOException ex) {
        // an unreadable asset leaves the frame as it is
      } finally {
        try {
          if (istr != null) {
            istr.close();
          }
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    } else if (item.resId > 0) {
      viewHolder.frameView.setImageResource(item.resId);
    }

    // Called on every bind, not on a tap, and only when the holder's imageView is non-null; the
    // holder constructor leaves it unset.
    if (viewHolder.imageView != null && stickerClickListener != null) {
      stickerClickListener.onStickerClick(item, viewHolder);
    }

    if (clickListener != null) {
      viewHolder.frameView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // position is captured at bind time, so the reported index is the one this row was last
          // bound to.
          clickListener.onStickerItemClick(item, position);
        }
      });
    }

    // Both listeners use frameView's single click slot, so when groupClickListener is set it
    // replaces the item listener wired just above.
    if (groupClickListener != null) {
      viewHolder.frameView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          groupClickListener.onGroupClick(item, items, position);
        }
      });
    }

    // overlayLayout is also left unset by the holder constructor. With showDelete on, only the
    // last row shows the overlay: with 5 items, only position 4.
    if (viewHolder.overlayLayout != null && showDelete) {
      if (position == getItemCount() - 1) {
        viewHolder.overlayLayout.setVisibility(View.VISIBLE);
      } else {
        viewHolder.overlayLayout.setVisibility(View.GONE);
      }

      viewHolder.overlayLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (deleteListener != null) {
            deleteListener.onDeleteClick(item);
          }
        }
      });
    }

    if (viewHolder.selectedView != null) {
      if (position == selectedPosition) {
        viewHolder.selectedView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.selectedView.setVisibility(View.GONE);
      }
    }
  }

  @Override public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view =
        LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);

    StickerViewHolder holder = new StickerViewHolder(view);

    // Sizes are truncated to int; 0, the default, keeps the layout's own size because setItemSize
    // skips values that are not positive.
    holder.setItemSize((int) itemWidth, (int) itemHeight);
    return holder;
  }

  public void setClickListener(OnStickerItemClickListener clickListener) {
    this.clickListener = clickListener;
  }


  public interface OnStickerItemClickListener {

    void onStickerItemClick(StickerSource item, int position);
  }

  public interface OnGroupClickListener {

    void onGroupClick(StickerSource item, List<StickerSource> items, int position);
  }

  public interface OnStickerClickListener {

    void onStickerClick(StickerSource item, StickerViewHolder holder);
  }

  public interface OnDeleteClickListener {
    void onDeleteClick(StickerSource item);

  }

  public static class StickerViewHolder extends RecyclerView.ViewHolder {

    public ImageView frameView;

    public ImageView imageView;

    public RelativeLayout overlayLayout;

    public ImageView selectedView;

    public StickerViewHolder(View itemView) {
      super(itemView);
      frameView = itemView.findViewById(R.id.imv_item_sticker_frame);
      selectedView = itemView.findViewById(R.id.imv_item_selected);
    }

    /**
     * Width and height are applied independently, so setting only one keeps the other from the
     * layout.
     */
    public void setItemSize(int width, int height) {

      if (width > 0) {
        frameView.getLayoutParams().width = width;
      }

      if (height > 0) {
        frameView.getLayoutParams().height = height;
      }
    }
  }
}
