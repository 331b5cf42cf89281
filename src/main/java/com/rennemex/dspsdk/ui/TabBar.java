/*
 * Lays out a row of tabs, one TextView per given label, each followed by a one-pixel white
 * vertical Divider, and reports clicks through an OnTabClickListener. A tab's id is its index and
 * its tag is its label, and the click handler passes both on.
 */
package com.rennemex.dspsdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.util.ScreenUtil;

public class TabBar extends LinearLayout {

    private OnTabClickListener listener;

    private LayoutParams params;

    public TabBar(Context context, String... tabs) {
        super(context);
        buildTabs(context, tabs);
    }

    private void buildTabs(Context context, String... tabs) {
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(HORIZONTAL);

        // One params object is shared by every tab; weight 1 on each splits the row width among
        // them, and the height is twice the status bar height.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenUtil.statusBarHeight * 2, 1f);
        for (int i = 0; i < tabs.length; i++) {
            TextView textView = new TextView(context);
            textView.setId(i);
            textView.setTag(tabs[i]);
            textView.setText(tabs[i]);
            textView.setLayoutParams(textParams);
            textView.setPadding(2, 2, 2, 2);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(SdkResources.ColorPalette.white);
            textView.setBackgroundColor(SdkResources.ColorPalette.accentBlueAlt2);
            textView.setOnClickListener(clickListener);
            super.addView(textView);
            // A divider follows every tab, the last one included, so the bar holds two children
            // per label.
            super.addView(new Divider(context).setVertical(1).
                    setDividerColor(SdkResources.ColorPalette.white));
        }
    }

    SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (listener != null) {
                // Appending an empty string turns the tag into a String; with no listener set,
                // clicks are dropped.
                listener.onTabClick(v, v.getId(), v.getTag() + "");
            }
        }
    };

    public TabBar setListener(OnTabClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int id, String value);
    }
}
