// Stand-in for ShapeLinearLayout of the ShapeView library (com.github.getActivity:ShapeView,
// served only by JitPack): a LinearLayout whose shape_* attributes (shapelib styleables, in
// stubs/android-res) become its background, built like app.shape's layouts.
package com.hjq.shape.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import helper.ShapeHelper;
import shapelib.R;
import styleable.ShapeHelperFactory;

public class ShapeLinearLayout extends LinearLayout {

    public static final ShapeHelperFactory helperFactory = new ShapeHelperFactory();

    static {
        helperFactory.solidColorIndex = R.styleable.ShapeLinearLayout_shape_solidColor;
        helperFactory.radiusIndex = R.styleable.ShapeLinearLayout_shape_radius;
        helperFactory.strokeColorIndex = R.styleable.ShapeLinearLayout_shape_strokeColor;
        helperFactory.strokeWidthIndex = R.styleable.ShapeLinearLayout_shape_strokeWidth;
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeLinearLayout);
        ShapeHelper shapeHelper = new ShapeHelper(this, a, helperFactory);
        a.recycle();
        shapeHelper.apply();
    }
}
