/*
 * Undo and redo actions; DrawPathView supplies one that steps its active history.
 */
package cut.undo;

public interface UndoRedoListener {
    void onRedo();

    void onUndo();
}
