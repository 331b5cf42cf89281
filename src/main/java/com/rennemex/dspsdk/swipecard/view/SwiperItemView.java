/*
 * A ListView row with an icon scaled 1.5 times on the left, a message filling the space after the
 * icon column, and a status value aligned right. A divider is drawn first, and the background
 * turns page gray when the row is pressed, focused or selected. The row height comes from the
 * scaled icon. The public view fields let an adapter fill in the texts.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.resource.SdkResources.ColorPalette;
import com.rennemex.dspsdk.ui.Divider;

public class SwiperItemView extends FrameLayout {
    /**
     * Pixel margin around the icon; twice this value is added to the icon height to get the row
     * height.
     */
    private final int padding = 20;
    public ImageView iconView;
    public TextView messageView;
    public TextView valueView;

    public SwiperItemView(Context context, String iconName) {
        super(context);
        initView(context, iconName);
    }

    private void initView(Context context, String iconName) {
        iconView = new ImageView(context);
        // 1.加载图片,缩放
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "mipmap", context.getPackageName()));
        // 缩放
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1.5f);
        // Example: a 48 x 48 bitmap becomes 72 x 72, and filtering smooths the enlarged pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(padding, 0, padding, 0);
        iconView.setLayoutParams(layoutParams);
        iconView.setBackground(bitmapDrawable);
        int iconHeight = bitmapDrawable.getIntrinsicHeight();

        // 2.文字
        messageView = new TextView(context);
        messageView.setText("");
        messageView.setTextColor(ColorPalette.textGray);
        layoutParams = new LayoutParams(-1, -1);
        // Example: a 72 px icon gives 72 + 40 = 112. This value is both the row height and the
        // message's left margin, so for a square icon the text starts right after the icon and its
        // two 20 px margins.
        int minHeight = iconHeight + padding * 2;
        layoutParams.leftMargin = minHeight;
        messageView.setLayoutParams(layoutParams);
        messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // 3.状态文字
        valueView = new TextView(context);
        layoutParams = new LayoutParams(-1, -1);
        layoutParams.rightMargin = 20;
        valueView.setId(SdkResources.ErrorCodes.errorCode6);
        valueView.setLayoutParams(layoutParams);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


        // listView 行布局
        AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(-1, minHeight);
        setLayoutParams(rowLayoutParams);
        setBackground(getDrawable());
        // 分割线
        super.addView(new Divider(context)
                .setVertical(0)
                .setDividerColor(ColorPalette.panelGray));
        super.addView(iconView);
        super.addView(messageView);
        super.addView(valueView);
    }

    /**
     * The pressed, focused and selected entries come before the plain enabled entry, because
     * StateListDrawable uses the first match.
     */
    private StateListDrawable getDrawable() {
        // 默认样式
        ColorDrawable acceptedDrawable = new ColorDrawable(ColorPalette.white);
        ColorDrawable pressedDrawable = new ColorDrawable(ColorPalette.pageBackground);
        // 点击状态
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, acceptedDrawable);

        return stateListDrawable;
    }

    /**
     * Sets only the right-hand value text; null becomes an empty string.
     */
    public void setText(String value) {
        this.valueView.setText(value == null ? "" : value);
    }
}
