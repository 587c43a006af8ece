/*
 * Holds one ad entry as read-only data for the ad list: only the getters are public, so the values
 * come from whatever fills these fields when the server's answer is read, and callers only read
 * them.
 */
package app.face.filters.lib.common.model;

/**
 * One ad of the app's own server; the JSON keys are the field names.
 */
public class AdItem {
    /**
     * Nothing in this class assigns the fields, so each getter returns null until they are filled.
     */
    private String packageName;
    private String title;
    private String description;
    private String callToAction;
    private String iconUrl;
    private String coverUrl;
    private String url;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }
}
