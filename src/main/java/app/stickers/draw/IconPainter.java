/*
 * Draws one fixed vector icon onto an Android Canvas, fitted and centred in a width × height box.
 * The shape's points are written in a 612-unit space. draw derives a uniform scale from a 512-unit
 * box, moves the origin to centre that box plus the offsets, shrinks by 0.84, then builds the
 * shape into iconPath and fills or outlines it. All paint, path, matrix and scale state is static,
 * so every instance and call shares and overwrites it.
 */
package app.stickers.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class IconPainter extends PainterBase {
	/**
	 * Applied to both paints on every applyPaintStyle call; null leaves them with no filter.
	 */
	public static ColorFilter colorFilter;
	/**
	 * draw sets this before any paint setup because attribute code 2 multiplies by it; between
	 * calls it keeps the last drawn size.
	 */
	public static float scale;
	public final static Matrix matrix = new Matrix();
	public final static Paint fillPaint = new Paint();
	public final static Paint strokePaint = new Paint();
	public final static Path iconPath = new Path();
	/**
	 * Resets both paints, then applies each code in order: 0 black fill, 1 miter join, 2 miter
	 * limit 4 × scale, 3 butt cap, 4 transparent stroke. Codes outside 0–4 are ignored, an empty
	 * call leaves only the anti-aliased fill and stroke base, and a null element throws when
	 * unboxed.
	 */
	public static void applyPaintStyle(Integer... attributes) {
		fillPaint.reset();
		strokePaint.reset();

		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}

		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		

		for (int attribute : attributes) {
			switch (attribute) {
			case 0:
				fillPaint.setColor(Color.parseColor("#000000"));
				break;
			case 1:
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 3:
				strokePaint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 4:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;
			}
		}
	}

	

	@Override
	public void draw(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// Takes the smaller ratio to keep the aspect ratio; a 1024 × 512 box gives min(2, 1) = 1.
		scale = width / 512 < height / 512 ? width / 512 : height / 512;
		applyPaintStyle();
		canvas.save();
		// With width 1024, height 512 and scale 1, x shifts by (1024 − 512) / 2 = 256 and y by 0,
		// before the offsets are added.
		canvas.translate((width - 512 * scale) / 2 + offsetX, (height - 512 * scale) / 2 + offsetY);
		matrix.reset();
		// The matrix moves the path points, so stroke width is not scaled by it, only by the later
		// 0.84 canvas scale.
		matrix.setScale(scale, scale);
		canvas.save();
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(scale * 4);
		// 612 × 0.84 ≈ 514 units, close to the 512 box the scale was computed for.
		canvas.scale(0.84f, 0.84f);
		canvas.save();
		
		//Path 1
	{
	    canvas.save();
	    fillPaint.setColor(Color.parseColor("#000000"));
	    iconPath.reset();
	    // Two rounded squares traced in opposite directions, inner 32.08–579.92 then outer 0–612,
	    // form a frame; the later contours sit inside it.
	    iconPath.moveTo(530.53f,32.08f);
	    iconPath.cubicTo(557.77f,32.08f,579.92f,54.23f,579.92f,81.47f);
	    iconPath.lineTo(579.92f,530.63f);
	    iconPath.cubicTo(579.92f,557.81f,557.76f,579.92f,530.53f,579.92f);
	    iconPath.lineTo(81.36f,579.92f);
	    iconPath.cubicTo(54.19f,579.92f,32.07f,557.81f,32.07f,530.63f);
	    iconPath.lineTo(32.07f,81.47f);
	    iconPath.cubicTo(32.07f,54.23f,54.19f,32.08f,81.36f,32.08f);
	    iconPath.lineTo(530.53f,32.08f);
	    iconPath.moveTo(530.53f,0);
	    iconPath.lineTo(81.36f,0);
	    iconPath.cubicTo(36.57f,0,0,36.57f,0,81.47f);
	    iconPath.lineTo(0,530.63f);
	    iconPath.cubicTo(0,575.54f,36.57f,612,81.36f,612);
	    iconPath.lineTo(530.53f,612);
	    iconPath.cubicTo(575.43f,612,612,575.54f,612,530.64f);
	    iconPath.lineTo(612,81.47f);
	    iconPath.cubicTo(612,36.57f,575.43f,0,530.53f,0);
	    iconPath.lineTo(530.53f,0);
	    iconPath.moveTo(292.31f,557.58f);
	    iconPath.lineTo(292.31f,487.44f);
	    iconPath.lineTo(218.06f,557.58f);
	    iconPath.lineTo(292.31f,557.58f);
	    iconPath.moveTo(431.85f,557.58f);
	    iconPath.lineTo(431.85f,355.48f);
	    iconPath.lineTo(319.8f,461.45f);
	    iconPath.lineTo(319.8f,557.58f);
	    iconPath.lineTo(431.85f,557.58f);
	    iconPath.moveTo(530.53f,557.58f);
	    iconPath.cubicTo(545.45f,557.58f,557.58f,545.5f,557.58f,530.64f);
	    iconPath.lineTo(557.58f,236.72f);
	    iconPath.lineTo(459.32f,329.52f);
	    iconPath.lineTo(459.32f,557.58f);
	    iconPath.lineTo(530.53f,557.58f);
	    iconPath.lineTo(530.53f,557.58f);
	    iconPath.moveTo(178.1f,557.58f);
	    iconPath.lineTo(557.58f,198.88f);
	    iconPath.lineTo(557.58f,81.48f);
	    iconPath.cubicTo(557.58f,66.56f,545.44f,54.42f,530.53f,54.42f);
	    iconPath.lineTo(469.18f,54.42f);
	    iconPath.lineTo(54.42f,446.48f);
	    iconPath.lineTo(54.42f,530.64f);
	    iconPath.cubicTo(54.42f,545.49f,66.5f,557.57f,81.36f,557.57f);
	    iconPath.lineTo(178.1f,557.57f);
	    iconPath.moveTo(319.8f,157.95f);
	    iconPath.lineTo(429.19f,54.42f);
	    iconPath.lineTo(319.8f,54.42f);
	    iconPath.lineTo(319.8f,157.95f);
	    iconPath.moveTo(180.16f,289.99f);
	    iconPath.lineTo(292.31f,183.91f);
	    iconPath.lineTo(292.31f,54.42f);
	    iconPath.lineTo(180.16f,54.42f);
	    iconPath.lineTo(180.16f,289.99f);
	    iconPath.moveTo(54.42f,408.78f);
	    iconPath.lineTo(152.68f,315.84f);
	    iconPath.lineTo(152.68f,54.42f);
	    iconPath.lineTo(81.36f,54.42f);
	    iconPath.cubicTo(66.51f,54.42f,54.42f,66.56f,54.42f,81.48f);
	    iconPath.lineTo(54.42f,408.78f);
	    iconPath.lineTo(54.42f,408.78f);
	    iconPath.transform(matrix);
	    if (useXfermode) {
	    	fillPaint.setXfermode(xfermode);
	    	strokePaint.setXfermode(xfermode);
	    }
	    // Outlined mode skips the fill and gives the stroke the inherited outline colour and
	    // width; otherwise the stroke keeps the transparent colour set above.
	    if (outlined) {
	        strokePaint.setColor(outlineColor);
	        strokePaint.setStrokeWidth(outlineWidth);
	    }
	    else {
	        canvas.drawPath(iconPath, fillPaint);
	    }
	    canvas.drawPath(iconPath,strokePaint);
	    canvas.restore();
	}

	

	// Nothing is drawn from here on; these calls only rebuild paint state, and each save is paired
	// with a restore.
	applyPaintStyle(4,3,1,2);
	fillPaint.setColor(Color.parseColor("#000000"));
	canvas.restore();
	applyPaintStyle(4,3,1,2);
	fillPaint.setColor(Color.parseColor("#000000"));
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	canvas.save();
	canvas.restore();
	applyPaintStyle(4,3,1,2,0);
	// Undoes the 0.84 scale; the final restore removes the centring translation, leaving the
	// canvas as the caller passed it.
	canvas.restore();
	applyPaintStyle();
	canvas.restore();
	}


	@Override
	public void drawOutlined(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// Cleared after draw returns without a finally, so an exception inside draw leaves it set.
		outlined = true;
		draw(canvas, width, height, offsetX, offsetY, useXfermode);
		outlined = false;
	}
}
