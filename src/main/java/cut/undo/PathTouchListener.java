/*
 * Callbacks for a touch gesture's start, moves and end, with an integer progress.
 */
package cut.undo;

public interface PathTouchListener {
    void onTouchStart();

    void onMove(int progress);

    void onEnd(int progress);
}
