// A plain stand-in for the permission library's pending request (no registry serves it): written
// from its callers, StoragePermissions and MainCollageActivity.
package h.a;

/**
 * A permission request kept until the user answers.
 */
public interface a_2 {
    /** Asks the system for the permission. */
    void a();

    /** Runs the action the permission was asked for. */
    void b();

    /** Drops the request. */
    void cancel();
}
