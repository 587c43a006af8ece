// Plain stand-in for the Google Mobile Ads SDK ad sizes (width and height in dp).
package com.google.android.gms.ads;

public class AdSize {
    /** Banner */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Medium rectangle */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** Large banner */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
