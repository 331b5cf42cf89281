/*
 * Switches between two rate panels with a two-button RadioGroup. The group listener maps the
 * checked button to index 0 or 1 in currentItem. It calls changeButtonStyle only when that index
 * actually changes. changeButtonStyle first resets both buttons and hides both panels, then
 * highlights the chosen button and shows its panel. Nothing is restyled during bindView, so the
 * first look comes from the layout file.
 */
package com.rennemex.dianshua.activity.mine;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.base.BaseFragment;

public class FragmentRateSetting extends BaseFragment {


    private RadioGroup radioGroup;
    private RadioButton radioNextDay;
    private RadioButton radioImmediately;
    private LinearLayout layoutNextDay;
    private LinearLayout layoutImmediately;

    /**
     * Starts at 0 to match the first button, so checking the first button again while it is
     * already current is ignored.
     */
    private int currentItem = 0;

    @Override
    public String getPageName() {
        return FragmentRateSetting.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_rate_setting;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("费率设置");
        hideActionTVRight();

        radioGroup = (RadioGroup) v.findViewById(R.id.rate_radio_group);
        radioNextDay = (RadioButton) v.findViewById(R.id.rate_radio_button_1);
        radioImmediately = (RadioButton) v.findViewById(R.id.rate_radio_button_2);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches neither button leaves currentItem unchanged but still
                // restyles with the old index.
                if (checkedId == R.id.rate_radio_button_1) {
                    if (currentItem == 0) return;
                    currentItem = 0;
                } else if (checkedId == R.id.rate_radio_button_2) {
                    if (currentItem == 1) return;
                    currentItem = 1;
                }
                changeButtonStyle(currentItem);
            }
        });

        // Looked up after the listener is registered; this works because nothing in bindView
        // changes the checked button before these lookups.
        layoutNextDay = (LinearLayout) v.findViewById(R.id.rate_next_day_layout);
        layoutImmediately = (LinearLayout) v.findViewById(R.id.rate_immediately_layout);
    }

    public void changeButtonStyle(int currentIndex) {
        // Everything is reset first so only the selected index ends up highlighted; an index other
        // than 0 or 1 leaves both buttons plain and both panels hidden.
        radioNextDay.setBackground(new BitmapDrawable());
        radioImmediately.setBackground(new BitmapDrawable());
        // Text color is set to the same value here and in the switch, so only the background and
        // panel visibility mark the selection.
        radioNextDay.setTextColor(Color.parseColor("#F14937"));
        radioImmediately.setTextColor(Color.parseColor("#F14937"));

        // GONE rather than INVISIBLE, so the hidden panel takes no space and the shown one moves
        // into its place.
        layoutNextDay.setVisibility(View.GONE);
        layoutImmediately.setVisibility(View.GONE);

        switch (currentIndex) {
            case 0:
                radioNextDay.setBackgroundResource(R.drawable.shape_radio_button_red_bg);
                radioNextDay.setTextColor(Color.parseColor("#F14937"));
                layoutNextDay.setVisibility(View.VISIBLE);
                break;
            case 1:
                radioImmediately.setBackgroundResource(R.drawable.shape_radio_button_red_bg);
                radioImmediately.setTextColor(Color.parseColor("#F14937"));
                layoutImmediately.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onViewClick(View v) {

    }


}
