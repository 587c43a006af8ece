package app.pattern;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The panel of one downloaded pattern pack, shown under the tag "PatternDetailFragmentTAG". It also
 * knows where the packs are kept: one subfolder of getPatternFolder(context, "") per pack.
 */
public class PatternDetailFragment extends Fragment {

    /**
     * The folder sub of the downloaded packs' folder, which "" names itself. Nothing creates it.
     */
    public static File getPatternFolder(Context context, String sub) {
        return new File(new File(context.getFilesDir(), "patterns"), sub);
    }

    /**
     * Sorts the packs by name, so their category rows keep one order.
     */
    public static void sortFiles(File[] files) {
        // Sorts in place. String.compareTo orders by character code, so "B" comes before "a".
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
    }
}
