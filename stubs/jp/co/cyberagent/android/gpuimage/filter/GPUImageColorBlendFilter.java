// A plain stand-in for GPUImage's colour blend filter; it computes the blend from the pixels on the
// CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

/**
 * The colour blend: the hue and saturation of the second image with the lightness of the first,
 * keeping the first image's alpha.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int base, int over) {
        // Ignores the second image's alpha, which GPUImage's shader mixes the result by.
        float[] c = {Color.red(over) / 255f, Color.green(over) / 255f, Color.blue(over) / 255f};
        float baseLum = lum(Color.red(base) / 255f, Color.green(base) / 255f, Color.blue(base) / 255f);
        float d = baseLum - lum(c[0], c[1], c[2]);
        for (int i = 0; i < 3; i++) {
            c[i] += d;
        }
        // Brings the colour back within 0..1 while keeping its lightness.
        float l = lum(c[0], c[1], c[2]);
        float n = Math.min(c[0], Math.min(c[1], c[2]));
        float x = Math.max(c[0], Math.max(c[1], c[2]));
        for (int i = 0; i < 3; i++) {
            if (n < 0) c[i] = l + (c[i] - l) * l / (l - n);
            if (x > 1) c[i] = l + (c[i] - l) * (1 - l) / (x - l);
        }
        return Color.argb(Color.alpha(base), Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
    }

    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }
}
