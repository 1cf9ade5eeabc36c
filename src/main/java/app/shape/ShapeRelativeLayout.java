/*
 * A RelativeLayout that reads its ShapeRelativeLayout attributes at construction and gives them to
 * a ShapeHelper, which applies the shape right away. The shorter constructors chain to the
 * three-argument one with null attributes and style 0. All instances share one static
 * RelativeShapeHelperFactory.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import helper.ShapeHelper;

import shapelib.R;

import styleable.RelativeShapeHelperFactory;

public class ShapeRelativeLayout extends RelativeLayout {

    public final ShapeHelper shapeHelper;
    public final static RelativeShapeHelperFactory helperFactory = new RelativeShapeHelperFactory();

    public ShapeRelativeLayout(Context context) {
        this(context, null);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeRelativeLayout);
        shapeHelper = new ShapeHelper(this, a, helperFactory);
        // Recycled right after the helper is built, so ShapeHelper must have read its attributes
        // by then.
        a.recycle();

        shapeHelper.apply();
    }

    public ShapeHelper getShapeHelper() {
        return shapeHelper;
    }
}
