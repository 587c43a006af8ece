package app.tilt;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * One tilt-shift focus: its type and where it lies on the bitmap. The focus starts centred on the
 * bitmap; the matrix holds the gestures (translate, scale, rotate) in bitmap pixels and is applied
 * to both shaders by update().
 */
public class TiltSettings {
    /**
     * Sharp half-size of the focus and the distance where the blur is full, as parts of the
     * shorter bitmap side.
     */
    public static final float FOCUS = 0.15f;
    public static final float FEATHER = 0.35f;
    /**
     * The highlight's edge is this part of the feather, so the touched zone reads clearly.
     */
    public static final float HIGHLIGHT_EDGE = 0.2f;

    public enum TiltType {
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltType type;
    public Matrix matrix = new Matrix();
    /**
     * The mask drawn with DST_IN over the blurred copy: transparent in the focus zone, opaque
     * outside. Radial or linear, following the type.
     */
    public Shader focusShader;
    /**
     * The touch highlight: the same zone with a hard edge.
     */
    public Shader highlightShader;
    public int width;
    public int height;

    public TiltSettings(TiltType type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
        update();
    }

    /**
     * Rebuilds both shaders around the bitmap centre and moves them with the matrix. NONE has no
     * focus, so it keeps no shaders.
     */
    public void update() {
        if (type == TiltType.NONE) {
            focusShader = null;
            highlightShader = null;
            return;
        }
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        float side = Math.min(width, height);
        float focus = side * FOCUS;
        float feather = side * FEATHER;
        float edge = focus + (feather - focus) * HIGHLIGHT_EDGE;

        focusShader = createShader(cx, cy, focus, feather);
        highlightShader = createShader(cx, cy, focus, edge);
        focusShader.setLocalMatrix(matrix);
        highlightShader.setLocalMatrix(matrix);
    }

    /**
     * Transparent up to focus from the centre, then rising to opaque at outer, opaque beyond.
     */
    public Shader createShader(float cx, float cy, float focus, float outer) {
        if (type == TiltType.RADIAL) {
            return new RadialGradient(cx, cy, outer, new int[]{0x00000000, 0x00000000, 0xff000000},
                    new float[]{0.0f, focus / outer, 1.0f}, Shader.TileMode.CLAMP);
        }
        // A horizontal band across the whole width.
        float inner = (outer - focus) / (2.0f * outer);
        return new LinearGradient(cx, cy - outer, cx, cy + outer,
                new int[]{0xff000000, 0x00000000, 0x00000000, 0xff000000},
                new float[]{0.0f, inner, 1.0f - inner, 1.0f}, Shader.TileMode.CLAMP);
    }
}
