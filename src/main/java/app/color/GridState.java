package app.color;

/**
 * The solid colours that the colour lists offer, and the grid position picked on the home screen
 * (-1 when none is).
 */
public class GridState {
    /**
     * Every entry is opaque. PatternListAdapter shows one row per entry.
     */
    public static int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800,
            0xFF795548
    };
    /**
     * It is static, so the pick lasts across screens while the process lives.
     */
    public static int selectedPosition = -1;
}
