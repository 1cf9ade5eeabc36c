package com.vellara.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vellara.ysj.R;

/**
 * An on/off switch: a rounded track with a round thumb at its end. A click toggles it, unless the
 * listener says the switch is disabled, and reports the new state to the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean checked;
    public OnSwitchChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * notify: the listener, if one is set, hears of the change.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (notify && listener != null) {
            listener.onSwitchChanged(this, checked);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null || listener.isSwitchEnabled()) {
            setChecked(!checked, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(ContextCompat.getColor(getContext(),
                checked ? R.color.widget_switch_on_color : R.color.widget_switch_off_color));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }

    public interface OnSwitchChangedListener {

        void onSwitchChanged(SwitchButton button, boolean checked);

        default boolean isSwitchEnabled() {
            return true;
        }
    }

    /**
     * The same listener under the name FindFragment implements.
     */
    public interface OnCheckedChangeListener extends OnSwitchChangedListener {}
}
