package com.vellara.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellara.ysj.R;

/**
 * A text view that on start() disables itself and counts down the seconds (60 by default), then
 * shows its own text again and enables itself.
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    public int totalSecond = 60;
    public int currentSecond;
    public CharSequence recordText;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        recordText = getText();
        setEnabled(false);
        currentSecond = totalSecond;
        run();
    }

    @Override
    public void run() {
        if (currentSecond == 0) {
            setText(recordText);
            setEnabled(true);
            return;
        }
        setText(getContext().getString(R.string.widget_countdown_format, currentSecond--));
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
