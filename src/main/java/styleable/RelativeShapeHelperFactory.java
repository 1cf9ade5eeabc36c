/*
 * Points the inherited indexes at ShapeRelativeLayout's styleable entries. This replaces the
 * ShapeConstraintLayout values that the field initialisers set before this constructor body runs.
 */
package styleable;

import shapelib.R;

/**
 * The shape attribute indexes of ShapeRelativeLayout's typed array.
 */
public class RelativeShapeHelperFactory extends ShapeHelperFactory {

    public RelativeShapeHelperFactory() {
        solidColorIndex = R.styleable.ShapeRelativeLayout_shape_solidColor;
        radiusIndex = R.styleable.ShapeRelativeLayout_shape_radius;
        strokeColorIndex = R.styleable.ShapeRelativeLayout_shape_strokeColor;
        strokeWidthIndex = R.styleable.ShapeRelativeLayout_shape_strokeWidth;
    }
}
