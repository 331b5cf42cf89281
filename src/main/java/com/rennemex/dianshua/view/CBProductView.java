/*
 * A product tile from the view_cb_product layout with one image and one caption. initBind binds
 * both; callers set the caption through setText and load a picture into the ImageView returned by
 * getImage. Its default root width and height are equal, so the tile is square by default. It
 * reads no custom attributes, and clicks do nothing.
 */
package com.rennemex.dianshua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.alreza.lib.base.AndCustomView;
import com.alreza.lib.utils.UIUtils;

public class CBProductView extends AndCustomView {

    private ImageView image;
    private TextView content;
    /**
     * Size in dp shared by both default-size overrides; UIUtils.dip2Px converts it to pixels for
     * the current screen.
     */
    private final int Default_LENGTH = 110;
    public CBProductView(Context context) {
        super(context);
    }

    public CBProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCustomAttributes(Context context, AttributeSet attrs, int defStyle) {

    }

    @Override
    public void initBind(Context context) {
        image = iv(R.id.cb_product_iv);
        content = tv(R.id.cb_product_tv);
    }

    @Override
    public int getInnerViewId() {
        return R.layout.view_cb_product;
    }

    public ImageView getImage() {
        return image;
    }

    public void setText(String text) {
        content.setText(text);
    }

    @Override
    public int rootDefaultWidth() {
        int dip2px = UIUtils.dip2Px(mContext, Default_LENGTH);
        return dip2px;
    }

    @Override
    public int rootDefaultHeight() {
        int dip2px = UIUtils.dip2Px(mContext, Default_LENGTH);
        return dip2px;
    }

    @Override
    public void onClick(View v) {

    }

}
