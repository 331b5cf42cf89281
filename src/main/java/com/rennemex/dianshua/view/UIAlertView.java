/*
 * Draws a custom confirm dialog by overlaying itself onto the host activity's decor view: a
 * translucent grey layer fills the screen under an inflated dialog with content text and cancel
 * and confirm labels. show adds the overlay and cancel removes it, so the two calls must
 * alternate. Callers set the message and the two button listeners through the setters.
 */
package com.rennemex.dianshua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;

/**
 * 自定义对话框
 */
public class UIAlertView extends FrameLayout {

    private TextView sureTv;
    private TextView cancelTv;
    private TextView contentTv;
    private View bgView;
    private View alertView;
    private FrameLayout decorView;

    private boolean isCancel = true;

    /**
     * The context is cast to Activity to reach its window, so it must be an Activity.
     */
    public UIAlertView(Context context) {
        super(context, null, 0);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 背景
        bgView = new View(context);
        bgView.setBackgroundColor(Color.parseColor("#565656"));
        bgView.setAlpha(0.3f);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.BOTTOM;
        bgView.setEnabled(true);
        bgView.setClickable(true);
        bgView.setLayoutParams(layoutParams);

        // 对话框
        alertView = View.inflate(context, R.layout.alert_show_msg, null);
        contentTv = (TextView) alertView.findViewById(R.id.alert_view_content);
        cancelTv = (TextView) alertView.findViewById(R.id.alert_view_concle);
        sureTv = (TextView) alertView.findViewById(R.id.alert_view_sure);
        addView(bgView);
        addView(alertView);

        decorView = (FrameLayout) ((Activity) context).getWindow().getDecorView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch that reaches the container keeps taps from falling through to the
        // activity underneath.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
        // Clickability is the inverse of the flag: with isCancel true, the grey layer is not
        // clickable.
        bgView.setClickable(!this.isCancel);
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setContentMsg(String content) {
        contentTv.setText(content);
    }

    public void setCancelOnClickListener(OnClickListener cancelOnClickListener) {
        cancelTv.setOnClickListener(cancelOnClickListener);
    }

    public void setSureOnClickListener(OnClickListener sureOnClickListener) {
        sureTv.setOnClickListener(sureOnClickListener);
    }

    public void show() {
        if(decorView != null) {
            // Adding a view that already has a parent throws, so show must not be called again
            // before cancel.
            decorView.addView(this);
        }
    }

    public UIAlertView cancel() {
        if(decorView != null) {
            decorView.removeView(this);
        }
        return this;
    }
}
