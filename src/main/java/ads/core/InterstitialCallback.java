/*
 * Outcome of an interstitial attempt; onClosed also covers skipped and disabled cases.
 */
package ads.core;

public interface InterstitialCallback {
    void onFailed();

    void onClosed();
}
