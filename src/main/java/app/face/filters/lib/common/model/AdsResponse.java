package app.face.filters.lib.common.model;

import java.util.ArrayList;

/**
 * The ad server's answer: {"ads": [ ... ]}.
 */
public class AdsResponse {
    /**
     * Stays null when the answer has no "ads" key.
     */
    private ArrayList<AdItem> ads;

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
