// Plain stand-in for the Google Mobile Ads SDK video controller: no video ever plays.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        /**
         * The video ended.
         */
        public void onVideoEnd() {
        }
    }
}
