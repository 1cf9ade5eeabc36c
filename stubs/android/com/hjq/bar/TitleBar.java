/*
 * Stand-in for the TitleBar view of the com.github.getActivity:TitleBar library (JitPack only,
 * not on Maven Central): a bar with a left, a centred title and a right text, each clickable.
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellara.ysj.R;

import listener.TitleBarListener;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private TitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, 15);
        titleView = addText(Gravity.CENTER, 17);
        rightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, 15);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        Drawable leftIcon = a.getDrawable(R.styleable.TitleBar_leftIcon);
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                leftIcon != null ? leftIcon : getContext().getDrawable(R.drawable.ui_title_back), null, null, null);
        leftView.setText(a.getText(R.styleable.TitleBar_leftTitle));
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        rightView.setText(a.getText(R.styleable.TitleBar_rightTitle));
        setRightIcon(a.getDrawable(R.styleable.TitleBar_rightIcon));
        a.recycle();
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        }
    }

    private TextView addText(int gravity, int sp) {
        TextView view = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setSingleLine(true);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public TitleBar setOnTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setRightTitle(CharSequence title) {
        rightView.setText(title);
        return this;
    }

    public TitleBar setRightIcon(Drawable drawable) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(view);
        } else if (view == titleView) {
            listener.onTitleClick(view);
        } else {
            listener.onRightClick(view);
        }
    }
}
