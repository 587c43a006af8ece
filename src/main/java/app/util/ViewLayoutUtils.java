package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout helpers for views added to a container from code.
 */
public class ViewLayoutUtils {

    /**
     * Gives a view that the group adds next the whole group as its area, and lays it out at the
     * group's current size, so the view knows its size (and a sticker its place) before the
     * group's next layout pass. A group not laid out yet only sets the layout params.
     */
    public static void attachToGroup(View view, ViewGroup group) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int width = group.getWidth() - group.getPaddingLeft() - group.getPaddingRight();
        int height = group.getHeight() - group.getPaddingTop() - group.getPaddingBottom();
        if (width > 0 && height > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(group.getPaddingLeft(), group.getPaddingTop(),
                    group.getPaddingLeft() + width, group.getPaddingTop() + height);
        }
    }
}
