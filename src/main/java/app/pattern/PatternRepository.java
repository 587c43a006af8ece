/*
 * Supplies pattern data: bundled icon and pattern drawable ids, plus patterns found in folders on
 * storage. buildPatternList builds the category rows in three parts: two fixed icons, then the
 * icon files found in storage folders, then the remaining bundled icons. listImagesInFolder maps
 * one of those icon paths back to the images stored beside it. collectPatterns gathers either the
 * icon files or all other files across every folder. Bundled icons from index 2 onward pair with
 * patternResIds by index, and PatternPicker relies on this row order to match its adapters.
 */
package app.pattern;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import live.face.fliters.R;

public class PatternRepository {

    /**
     * Entries 0 and 1 become the two fixed first rows. From index 2 onward each icon heads one
     * patternResIds group, so iconResIds[2] pairs with patternResIds[0].
     */
    public final static int[] iconResIds = new int[] {

            R.drawable.no_pattern,
            R.drawable.color_picker,
            R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2,
            R.drawable.pattern_icon_g3,
            R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5,
            R.drawable.pattern_icon_g6,
    };


    /**
     * Six groups, one per trailing icon: the first holds 16 drawables and each of the others 12.
     * Adding a group needs a matching icon appended to iconResIds, or rows and adapters drift
     * apart.
     */
    public final static int[][] patternResIds = new int[][] {

        {
            R.drawable.pattern_g1_01,

            R.drawable.pattern_g1_02,
            R.drawable.pattern_g1_03,
            R.drawable.pattern_g1_04,

            R.drawable.pattern_g1_05,
            R.drawable.pattern_g1_06,
            R.drawable.pattern_g1_07,
            R.drawable.pattern_g1_08,

            R.drawable.pattern_g1_09,
            R.drawable.pattern_g1_10,
            R.drawable.pattern_g1_11,
            R.drawable.pattern_g1_12,

            R.drawable.pattern_g1_13,
            R.drawable.pattern_g1_14,
            R.drawable.pattern_g1_15,
            R.drawable.pattern_g1_16,
        },
        {
            R.drawable.pattern_g2_01,

            R.drawable.pattern_g2_02,
            R.drawable.pattern_g2_03,
            R.drawable.pattern_g2_04,

            R.drawable.pattern_g2_05,
            R.drawable.pattern_g2_06,
            R.drawable.pattern_g2_07,
            R.drawable.pattern_g2_08,

            R.drawable.pattern_g2_09,
            R.drawable.pattern_g2_10,
            R.drawable.pattern_g2_11,
            R.drawable.pattern_g2_12,
        },
        {
            R.drawable.pattern_g3_01,

            R.drawable.pattern_g3_02,
            R.drawable.pattern_g3_03,
            R.drawable.pattern_g3_04,

            R.drawable.pattern_g3_05,
            R.drawable.pattern_g3_06,
            R.drawable.pattern_g3_07,
            R.drawable.pattern_g3_08,

            R.drawable.pattern_g3_09,
            R.drawable.pattern_g3_10,
            R.drawable.pattern_g3_11,
            R.drawable.pattern_g3_12,
        },
        {
            R.drawable.pattern_g4_01,

            R.drawable.pattern_g4_02,
            R.drawable.pattern_g4_03,
            R.drawable.pattern_g4_04,

            R.drawable.pattern_g4_05,
            R.drawable.pattern_g4_06,
            R.drawable.pattern_g4_07,
            R.drawable.pattern_g4_08,

            R.drawable.pattern_g4_09,
            R.drawable.pattern_g4_10,
            R.drawable.pattern_g4_11,
            R.drawable.pattern_g4_12,
        },
        {
            R.drawable.pattern_g5_01,

            R.drawable.pattern_g5_02,
            R.drawable.pattern_g5_03,
            R.drawable.pattern_g5_04,

            R.drawable.pattern_g5_05,
            R.drawable.pattern_g5_06,
            R.drawable.pattern_g5_07,
            R.drawable.pattern_g5_08,

            R.drawable.pattern_g5_09,
            R.drawable.pattern_g5_10,
            R.drawable.pattern_g5_11,
            R.drawable.pattern_g5_12,
        },
        {
            R.drawable.pattern_g6_01,

            R.drawable.pattern_g6_02,
            R.drawable.pattern_g6_03,
            R.drawable.pattern_g6_04,

            R.drawable.pattern_g6_05,
            R.drawable.pattern_g6_06,
            R.drawable.pattern_g6_07,
            R.drawable.pattern_g6_08,

            R.drawable.pattern_g6_09,
            R.drawable.pattern_g6_10,
            R.drawable.pattern_g6_11,
            R.drawable.pattern_g6_12,
        }
    };


    /**
     * Walks each subfolder of the pattern folder in sortFiles order and appends full paths. With
     * iconFile true it keeps only names containing "pattern_icon"; otherwise it keeps all other
     * names.
     */
    public static void collectPatterns(Context context, ArrayList<PatternItem>data, boolean iconFile) {
        File folder = PatternDetailFragment.getPatternFolder(context, "");

        File[] files = folder.listFiles();
        // A missing or unreadable folder makes listFiles return null, and the method then adds
        // nothing.
        if (files != null && files.length > 0) {

            PatternDetailFragment.sortFiles(files);

            for (int i = 0; i < files.length; i++) {
                // A plain file at the top level returns null from list() and is skipped.
                String[] items = files[i].list();
                // Folders with fewer than two entries are skipped, so a folder holding only its
                // icon produces no row.
                if (items != null && items.length > 1) {
                    for (String item : items) {


                        // Matching is by substring, so any name containing pattern_icon counts,
                        // whatever its extension.
                        boolean isIcon = item.contains("pattern_icon");

                        if (iconFile) {
                            if (isIcon) {
                                data.add(new PatternItem(files[i].getAbsolutePath() + "/" + item));
                            }
                        } else {
                            if (!isIcon) {
                                data.add(new PatternItem(files[i].getAbsolutePath() + "/" + item));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Row order must line up with PatternPicker.buildAdapters. For example, two storage folders
     * with one icon each give iconResIds[0], iconResIds[1], icon A, icon B and then six bundled
     * icons, ten rows in all against 1 + 2 + 6 = 9 adapters.
     */
    public static ArrayList<PatternItem> buildPatternList(Context context) {
        ArrayList<PatternItem> patternItems = new ArrayList<>();
        patternItems.add(new PatternItem(PatternRepository.iconResIds[0]));
        patternItems.add(new PatternItem(PatternRepository.iconResIds[1]));

        collectPatterns(context, patternItems, true);

        // Starts at 2 because the first two icons were added above.
        for(int i = 2;i< PatternRepository.iconResIds.length;i++) {
            patternItems.add(new PatternItem(PatternRepository.iconResIds[i]));
        }

        return patternItems;
    }

    /**
     * Lists images beside the given icon file: names without "icon" that contain "jpg" or "png"
     * anywhere in them. It returns an empty list when the folder is missing or has fewer than two
     * entries, and buildAdapters then drops that folder's row.
     */
    public static ArrayList<PatternItem> listImagesInFolder(String iconPath) {

        // Strips the file name to get its folder. For "/a/b/pattern_icon.png", folder is "/a/b/".
        int position = iconPath.lastIndexOf(File.separator) + 1;
        String folder = iconPath.substring(0, position);
        ArrayList<PatternItem> paths = new ArrayList<>();

        File file = new File(folder);
        if(file.exists()) {
            // File.list returns null if the path is not a readable directory, which the check
            // below treats as empty.
            String[] list = file.list();
            if(list != null && list.length>1) {
                for (String fileName : list) {
                    if(!fileName.contains("icon")) {

                        if(fileName.contains("jpg") || fileName.contains("png")) {
                            // folder already ends with a separator, so paths contain a double
                            // slash.
                            paths.add(new PatternItem(folder + "/" + fileName));
                        }

                    }
                }
            }
        }
        return paths;
    }
}
