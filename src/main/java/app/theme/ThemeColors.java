/*
 * Static helpers that resolve colors and values from theme attributes and combine ARGB colors by
 * scaling alpha, blending and alpha compositing.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.attr.ThemeAttributes;

/**
 * Convenience class for fetching resolved theme colors.
 */
public class ThemeColors {

    /**
     * Scales the color's existing alpha by alpha/255 rather than replacing it. For example, alpha
     * 200 with alpha 128 gives 200*128/255 = 100 after integer division.
     */
    public static int withAlpha(int color, int alpha) {
        int opacity = Color.alpha(color) * alpha / 255;
        return ColorUtils.setAlphaComponent(color, opacity);
    }

    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = ThemeAttributes.resolveAttr(context, attr);
        // Falls back to defaultColor only when the attribute cannot be resolved.
        return value != null ? value.data : defaultColor;
    }

    /**
     * Fades colorB's alpha by ratio and lays it over colorA. Ratio 0 returns colorA, and ratio 1
     * with an opaque colorB returns colorB.
     */
    public static int blendColors(int colorA, int colorB, float ratio) {
        int alpha = Math.round(Color.alpha(colorB) * ratio);
        int blendedColor = ColorUtils.setAlphaComponent(colorB, alpha);
        return compositeColor(colorA, blendedColor);
    }

    public static int blendViewColors(View view, int attrA, int attrB, float ratio) {
        int colorA = resolveViewAttr(view, attrA);
        int colorB = resolveViewAttr(view, attrB);
        return blendColors(colorA, colorB, ratio);
    }

    public static int resolveThemeValue(Context context, int attr, String format) {
        return ThemeAttributes.resolveAttrValue(context, attr, format);
    }

    public static int resolveViewAttr(View view, int attr) {
        return ThemeAttributes.resolveViewAttr(view, attr);
    }

    public static int resolveViewColor(View view, int attr, int defaultColor) {
        return resolveThemeColor(view.getContext(), attr, defaultColor);
    }

    public static boolean isLightColor(int color) {
        // Fully transparent counts as not light, without computing its luminance.
        return color != Color.TRANSPARENT && (ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * Alpha composite two colors, where {@code destColor} is in front of {@code backColor}
     */
    public static int compositeColor(int backColor, int destColor) {
        return ColorUtils.compositeColors(destColor, backColor);
    }
}
