/*
 * Replaces the button's label with drawn states. setState saves the label whenever it leaves
 * NORMAL, blanks it in PROGRESS and SUCCEED and restores it otherwise, clears any tint, and
 * disables clicks only in PROGRESS. onDraw then paints a turning 270-degree arc or a check mark in
 * the current text colour. Delayed resets go through one shared Runnable, which every state change
 * cancels first.
 */
package com.vellara.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.vellara.ysj.R;

/**
 * A submit button with states: progress (disabled, a turning arc in place of the text), error (the
 * text on an error colour, back to normal after a delay) and succeed (a check mark in place of
 * the text).
 */
public class SubmitButton extends AppCompatButton {

    public static final int NORMAL = 0, PROGRESS = 1, ERROR = 2, SUCCEED = 3;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int state = NORMAL;
    /**
     * Saved only on leaving NORMAL, so PROGRESS followed by ERROR restores the original label, not
     * the blank one.
     */
    public CharSequence recordText;
    /**
     * Start of the arc in degrees; each PROGRESS frame adds 10 and wraps at 360.
     */
    public float angle;
    public final Runnable resetAction = this::reset;

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void showProgress() {
        setState(PROGRESS);
    }

    public void showError(long delay) {
        setState(ERROR);
        // The tint is set after setState, which clears tint, so the error colour lasts until the
        // next state change.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.widget_error_color)));
        postDelayed(resetAction, delay);
    }

    /**
     * keep: the check mark stays; otherwise the button is back to normal after a second.
     */
    public void showSucceed(boolean keep) {
        setState(SUCCEED);
        if (!keep) {
            postDelayed(resetAction, 1000);
        }
    }

    public void reset() {
        setState(NORMAL);
    }

    public void setState(int newState) {
        removeCallbacks(resetAction);
        if (state == NORMAL) {
            recordText = getText();
        }
        state = newState;
        ViewCompat.setBackgroundTintList(this, null);
        setText(newState == PROGRESS || newState == SUCCEED ? "" : recordText);
        setEnabled(newState != PROGRESS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != PROGRESS && state != SUCCEED) {
            return;
        }
        paint.setColor(getCurrentTextColor());
        // r is a fifth of the height, so the arc or check spans 40% of it; a 100 px button gets a
        // 40 px mark.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = getHeight() / 5f;
        if (state == PROGRESS) {
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 270, false, paint);
            angle = (angle + 10) % 360;
            // Asking for the next frame from onDraw keeps the arc turning for as long as the state
            // stays PROGRESS.
            postInvalidateOnAnimation();
        } else {
            Path check = new Path();
            check.moveTo(cx - r, cy);
            check.lineTo(cx - r / 3, cy + r * 2 / 3);
            check.lineTo(cx + r, cy - r * 2 / 3);
            canvas.drawPath(check, paint);
        }
    }
}
