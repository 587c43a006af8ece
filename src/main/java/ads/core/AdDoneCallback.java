/*
 * Single completion signal, sent when an interstitial flow closes, fails or is skipped.
 */
package ads.core;

public interface AdDoneCallback {
    void onDone();
}
