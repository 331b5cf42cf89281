/*
 * Shows a modal agreement dialog that loads a bundled HTML page into a WebView inside a bounce
 * scroll view. The button bar stays hidden until the reader scrolls to the end, and a countdown
 * keeps the confirm button unclickable for about fourteen seconds. The themed constructors inflate
 * the layout first, then look up the views and start the countdown, so the button setters need one
 * of those constructors to have run. The nested Builder sets the window's width, dim and
 * animation, and the static helpers measure views and convert units against the display metrics.
 */
package com.rennemex.dianshua.activity.mine.licai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.view.BounceScrollView;

public class UserAgreementDialog extends Dialog {

    private Context mContext;
    private String mTitleStr = "";
    private String mMessageStr = "";
    /**
     * Default labels used by the one-argument button setters.
     */
    private final String mPositiveBtnStr = "同意";
    private final String mNegativeBtnStr = "取消";
    private Button mSureBtn;
    private Button mCancelBtn;
    private TextView mTitle;
    private TextView mMessage;
    private BounceScrollView mMessageScrollView;
    boolean hasMeasured = false;
    int messageHeight;
    BounceScrollView mScrollView;
    LinearLayout mBottom;
    private WebView mWebView;

    public UserAgreementDialog(Context context) {
        super(context);
        this.mContext = context;
        initDialog(context);
    }

    public UserAgreementDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog(context);
        initView(context);
    }

    public UserAgreementDialog(Context context, int theme, String title, String message) {
        super(context, theme);
        this.mContext = context;
        this.mTitleStr = title;
        this.mMessageStr = message;
        initDialog(context);
        initView(context);
    }

    /**
     * The content view must be set here, before initView calls findViewById, or every lookup would
     * find nothing; touching outside does not close the dialog, though Builder.get turns that back
     * on.
     */
    private void initDialog(Context context)
    {
        setContentView(R.layout.view_common_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {

        mBottom = (LinearLayout) findViewById(R.id.bottom);
        // Hiding the bar means the agreement cannot be accepted until the scroll listener below
        // reveals it.
        mBottom.setVisibility(View.GONE);

        mScrollView = (BounceScrollView) this
                .findViewById(R.id.web_scrollView);

        mSureBtn = (Button) this.findViewById(R.id.custom_com_dialog_sure_btn);
        mCancelBtn = (Button) this
                .findViewById(R.id.custom_com_dialog_cancel_btn);

        mWebView = (WebView) findViewById(R.id.agreement_web);
        // The page is read from the app's own assets folder, not from the network.
        mWebView.loadUrl("file:///android_asset/www/agreement/agreement.html");

        // Reveal the button bar once the agreement has been scrolled to the end
        mScrollView
                .setOnScrollToBottomLintener(new BounceScrollView.OnScrollToBottomListener() {

                    @Override
                    public void onScrollBottomListener(boolean isBottom) {
                        if (isBottom) {
                            // Checking for GONE makes the reveal and the follow-up scroll happen
                            // once, not on every bottom event.
                            if (mBottom.getVisibility() == View.GONE) {
                                mBottom.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs on a later loop pass, after the
                                // newly visible bar has been laid out; otherwise fullScroll would
                                // stop short of the new bottom.
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mScrollView
                                                .fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底部
                                    }
                                });

                            }
                        }
                    }
                });
        // Starts the countdown: the first tick arrives after 50 ms and each later tick one second
        // after the one before.
        mHandlerTime .sendEmptyMessageDelayed(TimesStart, 50);
    }

    /**
     * Countdown budget: ticks show 14 down to 1, and the fifteenth tick reaches 0 and enables the
     * button, roughly 14.05 s after initView.
     */
    private int seconds = 15;
    /**
     * Message codes for mHandlerTime; TimesStop is always one above TimesStart.
     */
    public final int TimesStart = 0x01234;
    public final int TimesStop = TimesStart+ 1;
    // Counts down before the confirm button becomes clickable
    public Handler mHandlerTime = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TimesStart:
                    // Each tick decrements first, so seconds is 14 on the first message; while it
                    // stays positive the tick reschedules itself, and reaching 0 or below switches
                    // to the enabled state and stops rescheduling.
                    seconds--;
                    if(seconds > 0){
                        mSureBtn.setClickable(false);
                        mSureBtn.setText("确定("+seconds+"s)");
                        mSureBtn.setTextColor(mContext.getResources().getColor(R.color.app_gray_999999));
                        mHandlerTime.sendEmptyMessageDelayed(TimesStart, 1000);
                    } else {
                        mSureBtn.setClickable(true);
                        mSureBtn.setText("确定");
                        mSureBtn.setTextColor(mContext.getResources().getColor(R.color.app_bule_56b0d4));
                        mHandlerTime.sendEmptyMessageDelayed(TimesStop, 10);
                    }
                    break;
                case TimesStop:
                    // Forcing 0 means any TimesStart still queued will decrement to -1, take the
                    // enable branch and post no further TimesStart, so the chain ends.
                    seconds = 0;
                    break;
                default:
                    break;
            }
        }
    };


    public void setPositiveBtn(View.OnClickListener onclick)
    {
        setPositiveBtn(mPositiveBtnStr,onclick);
    }

    public void setPositiveBtn(String strPositive,View.OnClickListener onclick)
    {
        // While the countdown is running, the next tick replaces this text with the countdown
        // label.
        mSureBtn.setText(strPositive);
        mSureBtn.setOnClickListener(onclick);
    }

    public void setNegativeBtn(View.OnClickListener onclick)
    {
        setNegativeBtn(mNegativeBtnStr,onclick);
    }

    public void setNegativeBtn(String strNegative,View.OnClickListener onclick)
    {
        mCancelBtn.setText(strNegative);
        mCancelBtn.setOnClickListener(onclick);
    }

    public void showDialog() {
        this.show();
    }

    public void show() {
        super.show();
    }

    public void hideSoftkeyboard()
    {
        // Uses the focused view of the owning Activity; when nothing has focus the null token
        // raises a NullPointerException that is swallowed, so nothing is hidden. mContext must be
        // an Activity for the cast.
        try
        {
            ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), 0);
        }
        catch(NullPointerException localNullPointerException)
        {

        }
    }

    public void KeyBoardCancle(){
        // Unlike hideSoftkeyboard, this uses the dialog's own window; peekDecorView returns null
        // before the window's decor exists, in which case nothing happens.
        View view = getWindow().peekDecorView();
        if(view!=null){
            InputMethodManager imm=(InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Sends TimesStop so the countdown stops ticking once the dialog is gone.
        mHandlerTime.sendEmptyMessageDelayed(TimesStop,10);
    }

    @Override
    public void onBackPressed() {
        if (isShowing()){
            dismiss();
        }
        super.onBackPressed();
    }

    public static class Builder {
        public Builder() {

        }

        public UserAgreementDialog get(Context context) {
            UserAgreementDialog dialog = new UserAgreementDialog(context, R.style.dialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Full display width, with the theme passed to the constructor; the
            // cancel-on-outside-touch flag below overrides the false set in initDialog.
            params.width = getDisplayMetrics(context).widthPixels;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
            window.setWindowAnimations(android.R.style.Animation_Translucent);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

    public static void  measureView(View child){
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }



        // A parent spec of 0 has UNSPECIFIED mode and no size, so the width is measured without a
        // parent limit.
        int width = ViewGroup.getChildMeasureSpec(0, 0,lp.width);
        int height;

        int tempHeight =lp.height;
        // Only a positive height is honoured exactly (for example 120 gives EXACTLY 120);
        // MATCH_PARENT and WRAP_CONTENT are negative constants and fall through to an unbounded
        // measure.
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        child.measure(width, height);
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = null;

        Resources res = null;
        // A null context falls back to the system resources, whose metrics describe the whole
        // display rather than app-specific configuration.
        if (context == null) {
            // Without a context, fall back to the system resources.
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }

        metrics = res.getDisplayMetrics();

        return metrics;
    }


    @SuppressWarnings("unused")
    public static float dip2px(Context context, float dpValue) {
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getDisplayMetrics(context));
    }

    public static float applyDimension(int unit, float value, DisplayMetrics metrics) {
        // Converts to pixels by unit, e.g. 16 dip at density 2.0 gives 32, and 72 pt at xdpi 320
        // gives 320.
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
        }
        // Any unit not listed converts to 0.
        return 0;
    }
}
