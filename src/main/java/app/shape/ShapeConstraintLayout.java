/*
 * A ConstraintLayout that reads its ShapeConstraintLayout attributes at construction and passes
 * them to a ShapeHelper, which applies the shape at once. The shorter constructors chain to the
 * three-argument one with null attributes and style 0. All instances share one static helper
 * factory.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import helper.ShapeHelper;

import shapelib.R;

import styleable.ShapeHelperFactory;

public class ShapeConstraintLayout extends ConstraintLayout {

    public final ShapeHelper shapeHelper;
    public final static ShapeHelperFactory helperFactory = new ShapeHelperFactory();

    public ShapeConstraintLayout(Context context) {
        this(context, null);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeConstraintLayout);
        shapeHelper = new ShapeHelper(this, a, helperFactory);
        // The TypedArray is recycled right after ShapeHelper is built, so the helper has to read
        // its values in its constructor.
        a.recycle();

        shapeHelper.apply();
    }

    public ShapeHelper getShapeHelper() {
        return shapeHelper;
    }
}
