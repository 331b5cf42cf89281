/*
 * Builds a white horizontal bar of rounded blue buttons, one per string, each a third of the
 * screen wide and hidden at first. The constructor fills the buttons array, and the other public
 * methods read it. updateVisibility hides every button, then shows either the one whose index
 * equals the enum value or all of them for ALL_VISIBLE, and animates each button it shows.
 * setOnClickListener passes one listener to every button instead of to the bar.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.resource.SdkResources.ColorPalette;
import com.rennemex.dspsdk.util.AnimationHelper;
import com.rennemex.dspsdk.util.AnimatorBuilder;
import com.rennemex.dspsdk.util.ScreenUtil;

public class ButtonBarView extends LinearLayout {
    private Context context;
    /**
     * One LayoutParams instance is shared by every button, so the margins set in the loop apply to
     * all of them at once.
     */
    private LinearLayout.LayoutParams buttonParams;
    /**
     * Declared as TextView but holds the Button instances created in setButtonTexts, in the same
     * order as the text array.
     */
    private TextView[] buttons;


    public ButtonBarView(Context context) {
        super(context);
        this.context = context;
        initView( context);
    }

    private void initView(Context context) {
        // 自身窗口初始化
        this.setBackgroundColor(ColorPalette.white);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.setLayoutParams(layoutParams);

        // Each button is a third of ScreenUtil.screenWidth wide, e.g. 1080 px gives 360 px per
        // button.
        int width_3f = ScreenUtil.screenWidth / 3;
        buttonParams = new LinearLayout.LayoutParams(width_3f, -2);
        // 默认按钮
        setButtonTexts(SdkResources.StringArrays.retryTexts);
    }

    private void setButtonTexts(String... strings) {
        // Clears earlier children so a repeated call replaces the buttons instead of appending to
        // them.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        buttons = new TextView[strings.length];
        for (int i = 0; i < strings.length; i++) {
            Button button = new Button(context);
            button.setText(strings[i] + "");
            // Ids run errorCode4, errorCode4 + 1, and so on, so the single listener set through
            // setOnClickListener can tell from the clicked view which button was pressed.
            button.setId(SdkResources.ErrorCodes.errorCode4 + i);
            // Each button gets its own StateListDrawable because a drawable instance tracks the
            // state of one view.
            button.setBackground(getDrawable());
            // Buttons stay hidden until updateVisibility picks which ones to show.
            button.setVisibility(View.GONE);
            buttonParams.setMargins(10, 10, 10, 30);
            button.setLayoutParams(buttonParams);
            button.setTextColor(ColorPalette.white);
            button.setPadding(10, 10, 10, 10);
            button.setGravity(Gravity.CENTER);
            buttons[i] = button;
            super.addView(button);
        }
    }

    /**
     * StateListDrawable uses the first entry whose states all match. The pressed, focused and
     * selected entries therefore have to come before the plain enabled entry, or the blue default
     * would match every enabled button.
     */
    private StateListDrawable getDrawable() {
        // 默认样式
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, ColorPalette.brightBlue);
        drawable.setColor(ColorPalette.brightBlue);
        drawable.setCornerRadius(5);
        // 点击样式
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setStroke(1, ColorPalette.white);
        pressedDrawable.setColor(ColorPalette.white);
        pressedDrawable.setCornerRadius(5);
        // 点击状态
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);

        return stateListDrawable;
    }

    /**
     * 按钮状态
     */
    public void updateVisibility(final ButtonVisibility visibility) {
        // Stays true only if no button is shown in this call, which the fallback after the loop
        // relies on.
        boolean emptyButton = true;
        for (int i = 0; i < buttons.length; i++) {
            final TextView button = buttons[i];
            button.setVisibility(View.GONE);
            // The enum value is compared with the button index. For example, RE_SWIPECARD (1)
            // shows only buttons[1]. ALL_GONE (2) matches no index when there are two buttons.
            // ALL_VISIBLE shows every button through the equals check.
            if (i == visibility.getValue() || visibility.equals(ButtonVisibility.ALL_VISIBLE)) {
                button.setVisibility(View.VISIBLE);
                emptyButton = false;
                // The animations are rebuilt and replayed on each call for each button being
                // shown.
                AnimationHelper.getInstance().play(new AnimatorBuilder() {
                    @Override
                    public ObjectAnimator[] createAnimators() {
                        ObjectAnimator[] objectAnimators = {
                                getAnimations().fadeAnimator(button, 0.0f, 1200),
                                getAnimations().slideYAnimator(button, 800, 80.0f, 0.0f)};
                        return objectAnimators;
                    }
                }).start2();
            }
        }

        // When nothing is shown, the first button becomes INVISIBLE rather than GONE, so it keeps
        // its layout space and the bar keeps its height.
        if (emptyButton && buttons.length > 0) {
            buttons[0].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(onClickListener);
        }
    }

    /**
     * RE_CONNECTION and RE_SWIPECARD hold button indices; ALL_VISIBLE is matched by identity, not
     * by its value.
     */
    public enum ButtonVisibility {
        RE_CONNECTION(0), RE_SWIPECARD(1), ALL_GONE(2), ALL_VISIBLE(3);
        private int value;

        ButtonVisibility(int value) {
           this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
