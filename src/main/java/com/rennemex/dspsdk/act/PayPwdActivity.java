/*
 * Collects a six-digit card PIN on a custom keypad and forwards it, with the order and card data,
 * to PayHSignActivity. Each key press fills the first empty cell in a row of six TextViews and
 * stores the key view's tag in that cell's tag; delete clears the last filled cell. enteredCount
 * tracks the number of filled cells and gates confirmation. On confirm, the six tags are joined
 * with "&" and stored as the ResultInfo key. A PIN voice prompt plays once the layout is set.
 */
package com.rennemex.dspsdk.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dspsdk.click.SafeClickListener;
import com.rennemex.dspsdk.model.OrderAuthInfo;
import com.rennemex.dspsdk.model.ResultInfo;
import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.ui.Divider;
import com.rennemex.dspsdk.ui.KeypadGridView;
import com.rennemex.dspsdk.ui.ScrollContainer;
import com.rennemex.dspsdk.util.ScreenUtil;

import java.util.ArrayList;

public class PayPwdActivity extends VoiceBaseActivity {

    /**
     * Number of filled cells, kept between 0 and pinMaxLength by the roll-back checks in
     * appendDigit and deleteDigit.
     */
    private int enteredCount = 0;
    private final int pinMaxLength = 6;
    private OrderAuthInfo orderAuthInfo;
    private ResultInfo cardInfo;
    /**
     * Filled in buildPinView from left to right, so index i is the i-th PIN position.
     */
    private ArrayList<TextView> pinViews = new ArrayList<>();

    /**
     * Increments first and undoes it when the PIN is already full: a seventh press takes the count
     * from 6 to 7 and back to 6, with no cell changed. Otherwise text is shown in the first empty
     * cell and tagValue goes into its tag, which onConfirm later reads.
     */
    private void appendDigit(String text, String tagValue) {
        enteredCount++;
        if (enteredCount > pinMaxLength) {
            enteredCount--;
            return;
        }
        int childCount = pinViews.size();
        for (int i = 0; i < childCount; i++) {
            TextView view = pinViews.get(i);
            String value = view.getText().toString().trim();
            if (value.length() > 0) continue;
            view.setText(text);
            view.setTag(tagValue);
            break;
        }
    }

    private View buildPinView() {
        // Each cell is an eighth of the screen width. On a 1080 px screen that gives 135 px cells
        // with 45 px vertical padding, and six cells plus two 135 px side margins span 810 + 270 =
        // 1080 px before the dividers.
        int pinSpacing = ScreenUtil.screenWidth / 8;
        ScrollContainer pinFrame = new ScrollContainer(hostActivity);
        ScrollContainer pinLayout = new ScrollContainer(hostActivity);
        pinLayout.setScrollEnabled(false);
        pinLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pinPadding = pinSpacing / 3;
        pinLayout.setContentMargins(pinSpacing, pinPadding, pinSpacing, pinPadding, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pinLayout.applyRoundedBackground(true);
        for (int i = 1; i <= pinMaxLength; i++) {
            TextView digitView = new TextView(this);
            digitView.setTextSize(18);
            digitView.setGravity(Gravity.CENTER);
            digitView.setTextColor(SdkResources.ColorPalette.textDark);
            // The password variation makes the TextView draw its text masked.
            digitView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout.LayoutParams pinParams = new LinearLayout.LayoutParams(pinSpacing, pinSpacing);
            digitView.setLayoutParams(pinParams);

            // With i running from 1 to 6, this adds five dividers, one before each cell after the
            // first.
            if (i > 1 && i < 7) {
                pinLayout.addView(new Divider(hostActivity).setVertical(1));
            }
            pinLayout.addView(digitView);
            pinViews.add(digitView);
        }
        KeypadGridView keypadGridView = new KeypadGridView(hostActivity, orderAuthInfo.getKeyboards());
        // The keypad gets whatever height remains of contentHeight after the header and four
        // status-bar heights.
        keypadGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight - getHeaderHeight() - ScreenUtil.statusBarHeight * 4));
        pinFrame.addView(pinLayout);

        pinFrame.addView(new Divider(hostActivity).setDividerColor(SdkResources.ColorPalette.brightBlue));
        pinFrame.addView(keypadGridView);
        keypadGridView.setOnclickListener(keypadListener);
        getHeaderView().backView.setOnClickListener(clickListener);
        return pinFrame;
    }

    /**
     * Mirrors appendDigit: it decrements, undoes that if the count would drop below zero, then
     * clears the rightmost non-empty cell. Only the text is cleared and the tag stays until
     * appendDigit overwrites it. onConfirm reads tags only when all six cells have been refilled.
     */
    private void deleteDigit() {
        enteredCount--;
        if (enteredCount < 0 || enteredCount > pinMaxLength) {
            enteredCount++;
            return;
        }
        int childCount = pinViews.size();
        for (int i = childCount - 1; i >= 0; i--) {
            TextView view = pinViews.get(i);
            String value = view.getText().toString().trim();
            if (value.length() <= 0) continue;
            view.setText("");
            break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("请输入6位银行卡密码");
        // Both extras must be present: orderAuthInfo supplies the keypad keys in buildPinView, and
        // cardInfo receives the PIN on confirm.
        orderAuthInfo = (OrderAuthInfo) getIntent().getExtras().get("OrderAuthInfo");
        cardInfo = (ResultInfo) getIntent().getExtras().get("cardinfo");
        registerActivity(this);
        View pinRoot = buildPinView();
        setContentView(pinRoot);
        playPinVoice();
    }

    SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == getHeaderView().backView.getId()) {
                goBack();
            }
        }
    };
    KeypadGridView.KeypadListener keypadListener = new KeypadGridView.KeypadListener() {

        @Override
        public void onItemClick(View view, String tag, int position) {
            // The cell shows the pressed view's id as text, while the tag string is what goes into
            // the PIN block.
            appendDigit("" + view.getId(), "" + view.getTag());
        }

        @Override
        public void onDelete() {
            deleteDigit();
        }

        @Override
        public void onConfirm() {
            // Confirmation needs exactly six entries; otherwise a toast is shown and nothing is
            // sent.
            if (enteredCount != pinMaxLength) {
                showToast("请输入不足6位!", false);
                return;
            }
            // Joins the six tags in cell order, with "&" between them and none after the last, so
            // tags 1 to 6 give 1&2&3&4&5&6.
            String pinBlock = "";
            for (int i = 0; i < pinMaxLength; i++) {
                pinBlock += (String) pinViews.get(i).getTag() + (pinMaxLength - 1 == i ? "" : "&");
            }
            cardInfo.setKey(pinBlock);
            Intent intent = new Intent(hostActivity, PayHSignActivity.class);
            intent.putExtra("OrderAuthInfo", orderAuthInfo);
            intent.putExtra("cardinfo", cardInfo);
            startActivity(intent);
        }

    };
}
