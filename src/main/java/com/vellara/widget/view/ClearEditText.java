/*
 * An EditText that puts a clear icon in the end compound-drawable slot while the field is focused
 * and non-empty, and empties the field when a touch ends over that icon. updateClearIcon
 * recomputes the icon's visibility on three triggers: construction, focus changes and every text
 * change, which the view hears as its own TextWatcher.
 */
package com.vellara.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.vellara.ysj.R;

/**
 * An edit text with a clear icon at its end, shown while it has focus and text; a tap on the icon
 * empties it.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {

    public final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.widget_clear);
        // setCompoundDrawablesRelative draws only drawables that have bounds, and onTouchEvent
        // uses this width as the tap zone.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void updateClearIcon() {
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Only the end slot changes, so start, top and bottom drawables set elsewhere are kept.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only while the icon is shown and the touch lies within the icon's width of
        // the padded edge; for example, with a width of 600, a paddingEnd of 30 and an icon of 48,
        // x must be at least 522.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == clearIcon
                && event.getX() >= getWidth() - getPaddingEnd() - clearIcon.getBounds().width()) {
            // setText fires afterTextChanged, which hides the icon again; returning true keeps
            // super from handling this event.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
    }
}
