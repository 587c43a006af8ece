package app.stickers.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Xfermode;

/**
 * Draws a vector icon into a box of the given size. In outlined mode only the icon's outline is
 * stroked, in outlineColor and outlineWidth; with useXfermode both paints take xfermode.
 */
public abstract class PainterBase {
	public boolean outlined;
	public int outlineColor = Color.WHITE;
	public float outlineWidth = 4f;
	public Xfermode xfermode;

	public abstract void draw(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode);

	public void drawOutlined(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		draw(canvas, width, height, offsetX, offsetY, useXfermode);
	}
}
