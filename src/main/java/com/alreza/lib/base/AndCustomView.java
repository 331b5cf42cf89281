/*
 * Base RelativeLayout for compound views. Each constructor inflates the subclass layout into
 * innerView, lets the subclass bind it, adds it as this view's child, and sizes both views to the
 * default width and height. The constructors that take attributes then pass them to
 * setCustomAttributes. Helper methods cast lookups made in innerView to common widget types.
 */
package com.alreza.lib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreza.lib.utils.UIUtils;

/**
 * 快速自定义Layout
 */
public abstract class AndCustomView extends RelativeLayout implements View.OnClickListener {

    // Then you can inflate a layout into this and call it done!
    protected View innerView;
    protected Context mContext;

    /**
     * Called after init, so innerView and whatever initBind set up already exist when attributes
     * are applied.
     */
    abstract public void setCustomAttributes(Context context, AttributeSet attrs, int defA);
    abstract public int getInnerViewId();
    abstract public void initBind(Context context);

    public AndCustomView(Context context) {
        super(context);
        init(context);
    }

    // This constructor is used by LayoutInflater
    public AndCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setCustomAttributes(context, attrs, 0);
    }

    // Another entry point that passes in a default style
    public AndCustomView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
        setCustomAttributes(context, attrs, defaultStyle);
    }

    /**
     * Runs from the superclass constructor, so getInnerViewId and initBind execute before any
     * field initializers of the subclass have run.
     */
    private void init(Context context) {
        this.mContext = context;
        innerView = LayoutInflater.from(mContext).inflate(getInnerViewId(), null);
        // initBind runs before addView, so the inner views exist but are not yet attached to this
        // layout.
        initBind(context);
        addView(innerView);
        // Subclasses change the size by overriding rootDefaultWidth and rootDefaultHeight; the
        // defaults are MATCH_PARENT by WRAP_CONTENT.
        setSize(rootDefaultWidth(), rootDefaultHeight());
    }


    public TextView tv(int resId) {
        return (TextView) innerView.findViewById(resId);
    }

    public ImageView iv(int resId) {
        return (ImageView) innerView.findViewById(resId);
    }

    public EditText et(int resId) {
        return (EditText) innerView.findViewById(resId);
    }

    public Button btn(int resId) {
        return (Button) innerView.findViewById(resId);
    }

    public void color(TextView tv, int resId) {
        // resId must be a color resource id.
        tv.setTextColor(getResources().getColor(resId));
    }

    protected void setSize(int width, int height) {
        // innerView is cast to RelativeLayout, so the layout from getInnerViewId must have a
        // RelativeLayout root or this throws.
        UIUtils.setLayoutSize((RelativeLayout) innerView, width, height);
        UIUtils.setLayoutSize(this, width, height);
    }

    public int rootDefaultWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    public int rootDefaultHeight() {
        return LayoutParams.WRAP_CONTENT;
    }
}
