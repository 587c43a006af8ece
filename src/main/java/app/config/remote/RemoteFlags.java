/*
 * Provides a lazily created shared instance that receives the remote ads-enabled flag.
 */
package app.config.remote;

public class RemoteFlags {

    public static RemoteFlags instance;

    public static RemoteFlags getInstance() {
        if (instance == null) instance = new RemoteFlags();
        return instance;
    }

    public void setAdsEnabled(boolean enabled) {
    }
}
