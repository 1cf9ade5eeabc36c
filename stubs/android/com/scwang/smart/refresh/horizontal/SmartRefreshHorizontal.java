/*
 * Stand-in for SmartRefreshHorizontal of SmartRefreshLayout's horizontal module (not on Maven
 * Central): the served SmartRefreshLayout under the horizontal name. Its callers use only the
 * inherited refresh/load-more API; load-more runs when the list reaches its end.
 */
package com.scwang.smart.refresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SmartRefreshHorizontal extends SmartRefreshLayout {

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
