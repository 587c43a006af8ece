// Plain stand-in for the Facebook Audience Network native ad base type.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    public void unregisterView() {
    }
}
