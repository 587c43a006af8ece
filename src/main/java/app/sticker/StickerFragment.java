/*
 * Builds the sticker picker when the view is created: a count header, a close button, a grid, and
 * one tab per navigation category. Tapping a tab calls showCategory. showCategory marks that tab
 * selected and installs a new adapter holding that category's drawable ids. The callback is
 * optional and is null-checked at each use. categoryViews and drawableIds are filled only in
 * onCreateView, so showCategory must not run before the view exists.
 */
package app.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.sticker.list.StickerAdapter;
import app.stickers.util.StickerResources;
import live.face.fliters.R;

/**
 * The sticker picker: a tab per category of StickerResources over a grid of that category's
 * stickers. Picking a sticker hands it to the callback; close and Back ask the callback to hide
 * the picker. The header shows how many stickers the photo has.
 */
public class StickerFragment extends Fragment {

    public interface Callback {
        void onHide();

        void addStickers(StickerSource[] stickers);
    }

    /**
     * This may be null; picks and close requests are then silently dropped.
     */
    public Callback callback;
    /**
     * The count is kept here so it can be set before the view exists and shown once onCreateView
     * finds the header.
     */
    public int stickerCount;
    public TextView countView;
    public RecyclerView stickerGrid;
    public View[] categoryViews;
    /**
     * Each row holds the resource ids of one category's stickers, indexed by tab position.
     */
    public int[][] drawableIds;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setStickerCount(int count) {
        stickerCount = count;
        showStickerCount();
    }

    public void handleBackPress() {
        if (callback != null) {
            callback.onHide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        countView = view.findViewById(R.id.sticker_count_text);
        showStickerCount();
        view.findViewById(R.id.sticker_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        stickerGrid = view.findViewById(R.id.sticker_grid);
        // The column count comes from a resource, so it can differ per screen configuration.
        stickerGrid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.sticker_grid_columns)));

        // Row i of the drawable ids belongs to navigation item i.
        drawableIds = StickerResources.getDrawableIds();
        StickerItem[] categories = StickerResources.getNavigationItems(getActivity());
        LinearLayout categoryBar = view.findViewById(R.id.sticker_category_bar);
        categoryViews = new View[categories.length];
        for (int i = 0; i < categories.length; i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.item_sticker_category, categoryBar, false);
            tab.setText(categories[i].name);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, categories[i].icon, 0, 0);
            // The listener needs a final copy of the loop index, because the loop variable itself
            // cannot be captured.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(index);
                }
            });
            categoryBar.addView(tab);
            // The tabs are kept so showCategory can move the selected state between them.
            categoryViews[i] = tab;
        }
        // The first category is shown at start, so the grid is never empty while categories exist.
        showCategory(0);
        return view;
    }

    public void showCategory(int index) {
        // Only the chosen tab is selected and every other tab is cleared. For example, index 2 of
        // 4 leaves tabs 0, 1 and 3 unselected.
        for (int i = 0; i < categoryViews.length; i++) {
            categoryViews[i].setSelected(i == index);
        }
        List<StickerSource> stickers = new ArrayList<>();
        for (int resId : drawableIds[index]) {
            stickers.add(new StickerSource(resId));
        }
        // Each category switch builds a new list and adapter, replacing the previous grid contents
        // entirely.
        StickerAdapter adapter = new StickerAdapter(stickers, getActivity(), R.layout.item_overlay_pattern);
        adapter.setClickListener(new StickerAdapter.OnStickerItemClickListener() {
            @Override
            public void onStickerItemClick(StickerSource item, int position) {
                if (callback != null) {
                    // One picked sticker is passed as a one-element array to fit the callback's
                    // array signature.
                    callback.addStickers(new StickerSource[]{item});
                }
            }
        });
        stickerGrid.setAdapter(adapter);
    }

    public void showStickerCount() {
        // countView is null before onCreateView. The stored count is shown there when the view is
        // created.
        if (countView != null) {
            countView.setText(getString(R.string.sticker_count, stickerCount));
        }
    }
}
