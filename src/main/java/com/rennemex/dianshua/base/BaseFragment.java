/*
 * Base fragment that inflates the shared fg_base layout, wires its action bar (left, right and
 * right-text buttons plus a title) and inflates the subclass's content layout into fg_container.
 * bindView must run before any action bar setter or tv/iv lookup, because they all use the root
 * and views it stores. Clicks through onClick reach onViewClick at most once per second per view.
 * The progress dialog closes itself 30 seconds after the latest showProgress unless
 * dismissProgress comes first.
 */
package com.rennemex.dianshua.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.alreza.lib.base.AndFragment;
import com.alreza.lib.utils.UIUtils;

public abstract class BaseFragment extends AndFragment implements View.OnClickListener {
    protected View mRootView;
    public View mActionLayout;
    private TextView mActionLeftTV;
    private TextView mActionRightTV;
    private TextView mActionRightText;
    private TextView mActionTitleTV;
    private ProgressDialog mProgressDialog;
    /**
     * Main-looper handler that runs mAutoDismissProgress; the runnable dismisses only if the
     * dialog is still showing, so it does nothing after a manual dismiss.
     */
    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoDismissProgress = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    };

    @Override
    public void bindView(View root) {
        mRootView = root;

        // These ids must exist in the root layout. The action bar stays hidden unless
        // isDisplayDefaultActionTV is overridden to return true.
        mActionLayout = mRootView.findViewById(R.id.view_action_layout);
        mActionTitleTV = tv(R.id.view_action_title_tv);
        mActionLeftTV = tv(R.id.view_action_left_tv);
        mActionRightTV = tv(R.id.view_action_right_tv);
        mActionRightText = tv(R.id.view_action_right_text);

        mActionLeftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActionLeft();
            }
        });

        mActionRightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActionRight();
            }
        });

        mActionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActionRightText();
            }
        });

        if (isDisplayDefaultActionTV()){
            mActionLayout.setVisibility(View.VISIBLE);
        } else {
            mActionLayout.setVisibility(View.GONE);
        }
        // Subclass content is inflated into fg_container after the action bar is set up, so a
        // subclass that calls super.bindView first can then find its own views through tv and iv.
        RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.fg_container);
        LayoutInflater.from(getActivity()).inflate(getContentLayoutId(),rl);
    }

    public abstract int getContentLayoutId();

    @Override
    public int getLayoutId() {
        return R.layout.fg_base;
    }

    @Override
    public void onClick(View v) {
        if(!checkQuickClick(v))
        onViewClick(v);
    }

    /**
     * Same one-second filter as in the activity: the last accepted click time is kept on the view
     * under tag key -1, and a click under 1000 ms after it returns true and is not stamped.
     */
    private boolean checkQuickClick(View view) {
        Object beforeTime = view.getTag(-1);
        long currentTime = System.currentTimeMillis();

        if (beforeTime == null || !(beforeTime instanceof Long)) {
            view.setTag(-1, currentTime);
            return false;
        }

        long diffTime = currentTime - (long) beforeTime;
        if (diffTime < 1000L) {
            return true;
        } else {
            view.setTag(-1, currentTime);
            return false;
        }
    }


    public abstract void onViewClick(View view);


    public TextView tv(int id) {
        return (TextView) mRootView.findViewById(id);
    }

    public ImageView iv(int id){
        return (ImageView) mRootView.findViewById(id);
    }

    public void setActionTVRight(String rightText){
        mActionRightTV.setText(rightText);
    }

    public void setActionTVLeft(String leftText){
        mActionLeftTV.setText(leftText);
    }

    /**
     * Clearing the compound drawables removes any icon set by setActionRightTVIcon and leaves text
     * only.
     */
    public void setActionRightTVHideIcon(String rightText){
        mActionRightTV.setVisibility(View.VISIBLE);
        mActionRightTV.setCompoundDrawables(null,null,null,null);
        setActionTVRight(rightText);
    }

    public void setActionLeftTVHideIcon(String leftText){
        mActionLeftTV.setVisibility(View.VISIBLE);
        mActionLeftTV.setCompoundDrawables(null,null,null,null);
        setActionTVLeft(leftText);
    }

    public void setActionRightTVIcon(int drawble){
        mActionRightTV.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to 20 by 20
        // dp, converted to pixels, before it is placed on the right.
        Drawable drawable= getActivity().getResources().getDrawable(drawble);
        drawable.setBounds(0, 0, UIUtils.dip2Px(getActivity(),20), UIUtils.dip2Px(getActivity(),20));
        mActionRightTV.setCompoundDrawables(null,null,drawable,null);
    }

    public void showActionTextRight(){
        mActionRightText.setVisibility(View.VISIBLE);
    }

    public void hideActionTVLeft(){
        mActionLeftTV.setVisibility(View.GONE);
    }

    public void setActionTVTitle(String title){
        mActionTitleTV.setText(title);
    }

    public void setActionTVTitle(int title){
        mActionTitleTV.setText(title);
    }

    public boolean isDisplayDefaultActionTV(){
        return false;
    }

    public void hideActionTVRight() {
        mActionRightTV.setVisibility(View.GONE);
    }

    public void showActionTVRight() {
        mActionRightTV.setVisibility(View.VISIBLE);
    }

    public void launchActivity(Class<?> c) {
        startActivity(new Intent(getActivity(), c));
    }

    /**
     * Empty or null text is skipped; the int overload passes a string resource id without that
     * check.
     */
    public void showToast(String msg){
        if (TextUtils.isEmpty(msg)){
            return;
        }

        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    public void showToast(int msg){

        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void onClickActionRight(){

    }

    public void onClickActionRightText(){

    }

    /**
     * By default the left action closes the hosting activity, while both right actions do nothing
     * until overridden.
     */
    public void onClickActionLeft(){
        getActivity().finish();
    }

    public void showProgress(String title){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // The single dialog is reused, and an empty title keeps the one from an earlier call.
        if (!TextUtils.isEmpty(title)){
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.show();

        // 30 秒后自动关闭进度框
        mProgressHandler.removeCallbacks(mAutoDismissProgress);
        mProgressHandler.postDelayed(mAutoDismissProgress, 30000);

    }

    public void showProgress(){
        showProgress("加载中...");
    }

    public void dismissProgress(){
        // Cancels the pending auto-dismiss so it cannot close a dialog that is shown again within
        // the old window.
        mProgressHandler.removeCallbacks(mAutoDismissProgress);
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
