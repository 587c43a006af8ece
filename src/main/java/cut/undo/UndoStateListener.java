/*
 * Told whether undo and redo are available; DrawPathView updates it on every draw.
 */
package cut.undo;

public interface UndoStateListener {
    void setRedoEnabled(boolean enable);
    void setUndoEnabled(boolean enable);
}
