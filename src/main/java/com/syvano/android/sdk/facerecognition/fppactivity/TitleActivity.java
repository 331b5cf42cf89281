/*
 * Base page that builds its view tree in code: a fixed-height title bar with an optional left
 * button and a centred title sits above a content area that fills the rest. Subclasses fill the
 * content with setContent and the bar with setTitle_LC inside initViews, which runs only after the
 * frame exists. Each page joins FacePPApplication.unDestroyActivityList when created and leaves it
 * on destroy. A page may show a single reused progress dialog that cannot be cancelled.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带标题栏的页面基类：标题栏（左侧返回 + 居中标题）在上，setContent 的布局在下。
 * onCreate 依次调用 initBefore、initViews、initData。
 */
public abstract class TitleActivity extends Activity {

    /**
     * Hidden until setTitle_LC makes it visible.
     */
    private TextView tvTitleLeft;
    private TextView tvTitle;
    private FrameLayout flContent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBefore();
        // buildFrame must run before initViews, because setContent and setTitle_LC use the views
        // it creates.
        buildFrame();
        initViews();
        initData();
    }

    /**
     * Runs before any view exists.
     */
    public void initBefore() {
        // Added here and removed in onDestroy, so the list tracks each page from its creation to
        // its destruction.
        FacePPApplication.unDestroyActivityList.add(this);
    }

    public abstract void initViews();

    public abstract void initData();

    private void buildFrame() {
        // Sizes are given in dp and scaled by density; at density 2 the bar is 96 pixels high and
        // the left padding is 32 pixels.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout titleBar = new FrameLayout(this);
        titleBar.setBackgroundColor(Color.WHITE);
        tvTitleLeft = new TextView(this);
        tvTitleLeft.setGravity(Gravity.CENTER_VERTICAL);
        tvTitleLeft.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        tvTitleLeft.setVisibility(View.GONE);
        titleBar.addView(tvTitleLeft, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        tvTitle = new TextView(this);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(18);
        titleBar.addView(tvTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        flContent = new FrameLayout(this);
        // Height 0 with weight 1 makes the content take all the height left below the bar.
        root.addView(flContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * 把布局放进标题栏下方的内容区
     */
    public void setContent(int layoutId) {
        // The old content is cleared first, so each call replaces it instead of stacking on top.
        flContent.removeAllViews();
        getLayoutInflater().inflate(layoutId, flContent, true);
    }

    /**
     * 把控件放进标题栏下方的内容区
     */
    public void setContent(View view) {
        flContent.removeAllViews();
        flContent.addView(view);
    }

    /**
     * 设置标题栏：左侧按钮（图标 leftIcon，0 时显示“返回”）及其点击事件，居中标题
     */
    public void setTitle_LC(int leftIcon, View.OnClickListener leftListener, String title) {
        // A non-zero value is a drawable resource, shown without any text.
        if (leftIcon != 0) {
            tvTitleLeft.setText("");
            tvTitleLeft.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0);
        } else {
            tvTitleLeft.setText("返回");
        }
        tvTitleLeft.setOnClickListener(leftListener);
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }

    public void startProgressDialog(Activity activity, String message) {
        // The dialog is created once, with the first caller's activity, and then reused; later
        // calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its window.
        stopProgressDialog();
        FacePPApplication.unDestroyActivityList.remove(this);
        super.onDestroy();
    }
}
