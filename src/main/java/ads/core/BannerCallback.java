/*
 * Outcome of a banner attempt; disabled ads also report onLoaded.
 */
package ads.core;

public interface BannerCallback {
    void onLoaded();

    void onFailed();
}
