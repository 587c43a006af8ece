/*
 * Supplies fixed sticker catalogue data from app resources: three navigation entries and a table
 * of sticker drawable ids. Row i of getDrawableIds holds the stickers for navigation entry i, in
 * the same emoji background, decor, live face order. Both methods must change together when a
 * category is added, removed or reordered. The two placeholder methods return nothing usable.
 */
package app.stickers.util;

import android.content.Context;

import app.sticker.StickerItem;
import live.face.fliters.R;

public class StickerResources {
    /**
     * Returns null whatever activity is passed, so a caller has to handle having no view.
     */
    public static android.view.View getPlaceholderView(android.app.Activity activity)
    {
        return null;
    }
    /**
     * Returns null, so callers get no class to instantiate or start.
     */
    public static java.lang.Class getPlaceholderClass()
    {
        return null;
    }
    /**
     * Builds a new array on each call, so callers may change the items without affecting later
     * calls. Context must be non-null, since getString is called on it directly.
     */
    public static StickerItem[] getNavigationItems(Context context)
    {
        StickerItem navigationItems[] = new StickerItem[3];
        // Each item takes a localized name, a list icon and an int; the ints 112, 113 and 114
        // differ for each entry.
        navigationItems[0] = new StickerItem(context.getString(R.string.sticker_navigation_name_list_emoji_background), R.drawable.list_sticker_emoji_background, 112);
        // All three entries are flagged new, not just the first.
        navigationItems[0].setNew(true);
        navigationItems[1] = new StickerItem(context.getString(R.string.sticker_navigation_name_list_decor), R.drawable.list_sticker_decor, 113);
        navigationItems[1].setNew(true);
        navigationItems[2] = new StickerItem(context.getString(R.string.sticker_navigation_name_list_live_face), R.drawable.list_sticker_live_face, 114);
        navigationItems[2].setNew(true);

        // Array order defines the category index that selects a row in getDrawableIds.
        return navigationItems;
    }

    /**
     * Returns a jagged array with row lengths 20, 21 and 70, so callers must use each row's own
     * length rather than a fixed column count.
     */
    public static int[][] getDrawableIds()
    {
        // The array literal is rebuilt on each call. Within a row the ids follow their numeric
        // suffix, so position k holds sticker number k + 1; row 1, position 20 is decor 021.
        return new int[][]{{R.drawable.sticker_emoji_background_001, R.drawable.sticker_emoji_background_002, R.drawable.sticker_emoji_background_003, R.drawable.sticker_emoji_background_004, R.drawable.sticker_emoji_background_005, R.drawable.sticker_emoji_background_006, R.drawable.sticker_emoji_background_007, R.drawable.sticker_emoji_background_008, R.drawable.sticker_emoji_background_009, R.drawable.sticker_emoji_background_010, R.drawable.sticker_emoji_background_011, R.drawable.sticker_emoji_background_012, R.drawable.sticker_emoji_background_013, R.drawable.sticker_emoji_background_014, R.drawable.sticker_emoji_background_015, R.drawable.sticker_emoji_background_016, R.drawable.sticker_emoji_background_017, R.drawable.sticker_emoji_background_018, R.drawable.sticker_emoji_background_019, R.drawable.sticker_emoji_background_020}, {R.drawable.sticker_decor_001, R.drawable.sticker_decor_002, R.drawable.sticker_decor_003, R.drawable.sticker_decor_004, R.drawable.sticker_decor_005, R.drawable.sticker_decor_006, R.drawable.sticker_decor_007, R.drawable.sticker_decor_008, R.drawable.sticker_decor_009, R.drawable.sticker_decor_010, R.drawable.sticker_decor_011, R.drawable.sticker_decor_012, R.drawable.sticker_decor_013, R.drawable.sticker_decor_014, R.drawable.sticker_decor_015, R.drawable.sticker_decor_016, R.drawable.sticker_decor_017, R.drawable.sticker_decor_018, R.drawable.sticker_decor_019, R.drawable.sticker_decor_020, R.drawable.sticker_decor_021}, {R.drawable.sticker_live_face_001, R.drawable.sticker_live_face_002, R.drawable.sticker_live_face_003, R.drawable.sticker_live_face_004, R.drawable.sticker_live_face_005, R.drawable.sticker_live_face_006, R.drawable.sticker_live_face_007, R.drawable.sticker_live_face_008, R.drawable.sticker_live_face_009, R.drawable.sticker_live_face_010, R.drawable.sticker_live_face_011, R.drawable.sticker_live_face_012, R.drawable.sticker_live_face_013, R.drawable.sticker_live_face_014, R.drawable.sticker_live_face_015, R.drawable.sticker_live_face_016, R.drawable.sticker_live_face_017, R.drawable.sticker_live_face_018, R.drawable.sticker_live_face_019, R.drawable.sticker_live_face_020, R.drawable.sticker_live_face_021, R.drawable.sticker_live_face_022, R.drawable.sticker_live_face_023, R.drawable.sticker_live_face_024, R.drawable.sticker_live_face_025, R.drawable.sticker_live_face_026, R.drawable.sticker_live_face_027, R.drawable.sticker_live_face_028, R.drawable.sticker_live_face_029, R.drawable.sticker_live_face_030, R.drawable.sticker_live_face_031, R.drawable.sticker_live_face_032, R.drawable.sticker_live_face_033, R.drawable.sticker_live_face_034, R.drawable.sticker_live_face_035, R.drawable.sticker_live_face_036, R.drawable.sticker_live_face_037, R.drawable.sticker_live_face_038, R.drawable.sticker_live_face_039, R.drawable.sticker_live_face_040, R.drawable.sticker_live_face_041, R.drawable.sticker_live_face_042, R.drawable.sticker_live_face_043, R.drawable.sticker_live_face_044, R.drawable.sticker_live_face_045, R.drawable.sticker_live_face_046, R.drawable.sticker_live_face_047, R.drawable.sticker_live_face_048, R.drawable.sticker_live_face_049, R.drawable.sticker_live_face_050, R.drawable.sticker_live_face_051, R.drawable.sticker_live_face_052, R.drawable.sticker_live_face_053, R.drawable.sticker_live_face_054, R.drawable.sticker_live_face_055, R.drawable.sticker_live_face_056, R.drawable.sticker_live_face_057, R.drawable.sticker_live_face_058, R.drawable.sticker_live_face_059, R.drawable.sticker_live_face_060, R.drawable.sticker_live_face_061, R.drawable.sticker_live_face_062, R.drawable.sticker_live_face_063, R.drawable.sticker_live_face_064, R.drawable.sticker_live_face_065, R.drawable.sticker_live_face_066, R.drawable.sticker_live_face_067, R.drawable.sticker_live_face_068, R.drawable.sticker_live_face_069, R.drawable.sticker_live_face_070}};
    }
}
