/*
 * Builds a fixed-height header from four views stacked in a FrameLayout: a centred title filling
 * the bar, a back button with icon and text at the left, a right-aligned row of action buttons,
 * and a one-pixel grey line along the bottom edge. Public fields expose the title, back and action
 * views so callers can change them directly. Back and action views share a pressed-state
 * background, and actions are added later through addActions.
 */
package com.rennemex.dspsdk.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.util.ScreenUtil;

public class TitleBar extends FrameLayout {

    public TextView titleView;

    public TextView backView;

    public TextView[] actionButtons;

    /**
     * Read from ScreenUtil when each bar is created; a 48-pixel status bar makes the header 96
     * pixels tall.
     */
    public final int headerHeight = ScreenUtil.statusBarHeight * 2;

    private FrameLayout.LayoutParams backParams;

    private FrameLayout.LayoutParams fillParams;

    private Context context;

    private LinearLayout actionBar;

    public TitleBar(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(SdkResources.ColorPalette.white);
        setLayoutParams(getParams(LayoutParams.MATCH_PARENT, headerHeight));

        backParams = getParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        fillParams = getParams();

        titleView = new TextView(context);
        titleView.setLayoutParams(fillParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setId(SdkResources.ErrorCodes.errorCode2);
        titleView.setTextSize(18);
        titleView.setTextColor(SdkResources.ColorPalette.textGray);

        backView = new TextView(context);
        backView.setLayoutParams(backParams);
        // Must follow setLayoutParams on backView, because setBackMargins casts the view's current
        // params to FrameLayout params.
        setBackMargins(20, 0, 0, 0);
        backView.setBackground(getDrawable());
        backView.setId(SdkResources.ErrorCodes.errorCode1);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setTextColor(SdkResources.ColorPalette.textGray);
        backView.setTextSize(16);
        // The icon is looked up by resource name through SdkResources and shown to the left of the
        // text.
        setBackButton(getResources().getDrawable(SdkResources.DrawableIds
                .getDrawableId(context, "pay_sdk_close")), "返回");

        actionBar = new LinearLayout(context);
        actionBar.setGravity(Gravity.RIGHT);
        actionBar.setLayoutParams(getParams());
        // Like the back margins, this edits actionBar's params, so it has to run after they are
        // set; the 20-pixel right margin keeps actions off the edge.
        setActionMargins(0, 0, 20, 0);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);

        View bottomBorder = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // Puts the line on the last pixel row: in a 96-pixel bar its top margin is 95.
        params.topMargin = headerHeight - 1;
        bottomBorder.setLayoutParams(params);
        bottomBorder.setBackgroundColor(SdkResources.ColorPalette.dividerGray);

        // Adding order sets drawing order, so the back button and action row draw over the
        // full-width title.
        super.addView(titleView);
        super.addView(backView);
        super.addView(actionBar);
        super.addView(bottomBorder);
    }

    private FrameLayout.LayoutParams getParams() {
        return getParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private FrameLayout.LayoutParams getParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    private StateListDrawable getDrawable() {
        ColorDrawable normal = new ColorDrawable(SdkResources.ColorPalette.white);
        ColorDrawable selected = new ColorDrawable(SdkResources.ColorPalette.pageBackground);
        StateListDrawable drawable = new StateListDrawable();
        // Pressed, focused or selected views show the page background; the plain enabled entry
        // comes last because the first matching state wins.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        return drawable;
    }


    public void setBackMargins(int left, int top, int right, int bottom) {
        ((FrameLayout.LayoutParams) backView.getLayoutParams())
                .setMargins(left, top, right, bottom);
    }

    public void setBackButton(Drawable drawable, String backTitle) {
        backView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        backView.setText(backTitle);

    }

    public void addActions(View.OnClickListener onClickListener, String... actions) {
        int actionCount = actions.length;
        // Each call replaces the array but appends to actionBar, so views from earlier calls stay
        // on screen while only the new ones are in actionButtons.
        actionButtons = new TextView[actionCount];
        for (int i = 0; i < actionCount; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(actions[i]);
            // Ids run upward from errorCode3, one per action index, so a shared listener can tell
            // actions apart by id.
            textView.setId(SdkResources.ErrorCodes.errorCode3 + i);
            textView.setTextColor(SdkResources.ColorPalette.textGray);
            textView.setTextSize(16);
            textView.setBackground(getDrawable());
            textView.setPadding(10, 10, 10, 10);
            // A null listener leaves the action without a click handler, which is how the
            // names-only overload adds plain labels.
            if (onClickListener != null) {
                textView.setOnClickListener(onClickListener);
            }
            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            actionBar.addView(textView);

            actionButtons[i] = textView;
        }
    }

    public void addActions(String... actionNames) {
        addActions(null, actionNames);
    }

    public void setActionMargins(int left, int top, int right, int bottom) {
        ((LayoutParams) actionBar.getLayoutParams()).setMargins(left, top, right, bottom);
    }

    public void setTitle(CharSequence title) {
        // Concatenation turns a null title into the text "null".
        titleView.setText(title + "");
    }

}
