package helper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import styleable.ShapeHelperFactory;

/**
 * Reads a view's shape attributes (solid colour, corner radius, stroke) when built, and sets them
 * as a GradientDrawable background on apply(). A view with none of them keeps its background.
 */
public final class ShapeHelper {

    public final View view;
    public final boolean hasShape;
    public final int solidColor;
    public final float radius;
    public final int strokeColor;
    public final int strokeWidth;

    public ShapeHelper(View view, TypedArray array, ShapeHelperFactory factory) {
        this.view = view;
        hasShape = array.hasValue(factory.solidColorIndex) || array.hasValue(factory.strokeColorIndex);
        solidColor = array.getColor(factory.solidColorIndex, Color.TRANSPARENT);
        radius = array.getDimension(factory.radiusIndex, 0);
        strokeColor = array.getColor(factory.strokeColorIndex, Color.TRANSPARENT);
        strokeWidth = array.getDimensionPixelSize(factory.strokeWidthIndex, 0);
    }

    public void apply() {
        if (!hasShape) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }
}
