/*
 * Hands a new two-entry list of ad type tags, "am" then "fb", to the shared AdSettings instance.
 */
package app.stickers.util;

import ads.core.AdSettings;

import java.util.ArrayList;
import java.util.List;

public class TagSetup {
    public static void registerDefaultTags() {
        List<String> tagNames = new ArrayList<>();
        tagNames.add("am");
        tagNames.add("fb");

        AdSettings.getInstance().setAdTypeList(tagNames);
    }
}
