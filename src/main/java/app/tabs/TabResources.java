package app.tabs;

import android.support.design.widget.TabLayout;

import live.face.fliters.R;

/**
 * Icons of the brush editors' two tabs (0 brush, 1 blur), normal and selected, and putting them
 * on a TabLayout.
 */
public class TabResources {
    public static final int[] NORMAL_ICONS = {R.drawable.tab_brush_normal, R.drawable.tab_blur_normal};
    public static final int[] SELECTED_ICONS = {R.drawable.tab_brush_selected, R.drawable.tab_blur_selected};

    /**
     * Gives the layout one tab per icon, adding only the tabs it lacks, and shows each tab's icon
     * for its state. Added tabs are not selected here, so a listener the caller already set is not
     * called.
     */
    public static void applyIcons(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < normal.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                tab = tabLayout.newTab();
                tabLayout.addTab(tab, false);
            }
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
