/*
 * Drops any click that comes less than 200 ms after the last accepted click on the same view,
 * keeping that time as a view tag under key -1.
 */
package com.rennemex.dspsdk.click;

import android.view.View;

/**
 * @desc 防止重复点击
 */
public abstract class SafeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!isRepeatClick(v)) {
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);

    /**
     * A dropped click leaves the tag unchanged, so clicks at 0, 150 and 250 ms run the first and
     * third.
     */
    private boolean isRepeatClick(View v) {
        int viewHashKey = -1;
        Object tag = v.getTag(viewHashKey);
        //两次点击间隔
        long diff = 200;
        long currentTime = System.currentTimeMillis();
        //两次点击间隔的时间
        boolean repeat = tag != null && tag instanceof Long && (currentTime - (Long) tag) < diff;
        if (!repeat)
            v.setTag(viewHashKey, currentTime);
        return repeat;
    }
}
