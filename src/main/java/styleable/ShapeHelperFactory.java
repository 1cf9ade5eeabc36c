package styleable;

import shapelib.R;

/**
 * Tells ShapeHelper where the shape attributes sit in the typed array of ShapeConstraintLayout.
 */
public class ShapeHelperFactory {

    public int solidColorIndex = R.styleable.ShapeConstraintLayout_shape_solidColor;
    public int radiusIndex = R.styleable.ShapeConstraintLayout_shape_radius;
    public int strokeColorIndex = R.styleable.ShapeConstraintLayout_shape_strokeColor;
    public int strokeWidthIndex = R.styleable.ShapeConstraintLayout_shape_strokeWidth;
}
