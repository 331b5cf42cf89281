/*
 * Base activity that either shows a subclass's own layout or, when getContentLayoutId returns 0,
 * the base layout with the fragment from getContainerBaseFg placed in its container. Each instance
 * is registered with PayUtil in onCreate and removed in onDestroy, tints the status bar, and turns
 * NFC off on every resume. Clicks routed through onClick reach onViewClick at most once per second
 * per view. baseHandler lets other code show toasts, progress dialogs or the re-login dialog by
 * sending messages with codes 1 to 5.
 */
package com.rennemex.dianshua.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.utils.SystemBarTintManager;
import com.nfcgo.ext.NFCPay;
import com.alreza.lib.base.AndActivity;

public abstract class BaseActivity extends AndActivity implements View.OnClickListener {
    private ProgressDialog mProgressDialog;
    /**
     * Message codes: 1 shows obj as a toast when it is non-null, 2 shows the default progress
     * dialog, 3 dismisses it, 4 shows it with obj's text as title, and 5 opens the re-login
     * dialog; other codes are ignored. The handler is bound to the looper of the thread that
     * creates the activity.
     */
    public Handler baseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null){
                    showToast(msg.obj.toString());
                }
            } else if (msg.what == 2){
                showProgress();
            } else if (msg.what == 3){
                dismissProgress();
            } else if (msg.what == 4){
                showProgress(msg.obj.toString());
            } else if (msg.what == 5){
                loginAgainDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero content id selects the base layout, so the subclass's fragment, if any, replaces
        // whatever is in activity_container; commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        if(getContentLayoutId() == 0){
            Fragment fg = getContainerBaseFg();
            if (fg != null){
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, fg).commitAllowingStateLoss();
            }
        }

        // Paired with popFromStack in onDestroy, so each created instance is removed again when it
        // is destroyed.
        PayUtil.addToStack(this);

        //设置状态栏颜色
        initSystemBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayUtil.popFromStack(this);
    }

    @Override
    public int getLayoutId() {
        if (getContentLayoutId() == 0){
            return R.layout.activity_base;
        } else {
            return getContentLayoutId();
        }
    }

    public abstract int getContentLayoutId();

    public TextView tv(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView iv(int id) {
        return (ImageView) findViewById(id);
    }

    public Button btn(int id) {
        return (Button) findViewById(id);
    }

    public EditText et(int id) {
        return (EditText) findViewById(id);
    }

    public void showProgress(String title){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // One dialog is reused for the activity's life, and an empty title leaves the previous
        // title in place: after showProgress("A"), a later showProgress("") still shows A.
        if (!TextUtils.isEmpty(title)){
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.show();
    }

    public void showProgress(){
        showProgress("加载中...");
    }

    public void dismissProgress(){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if(!checkQuickClick(v))
            onViewClick(v);
    }

    /**
     * Stores the last accepted click time on the view under tag key -1. A first click, or a tag
     * that is not a Long, is accepted and stamped. Later clicks within 1000 ms of the stamp return
     * true and are dropped without updating it, so clicks at 0, 600 and 1100 ms give accept, drop,
     * accept.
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

    /**
     * Runs on every resume, so NFC is turned off through NFCPay each time this activity returns to
     * the foreground.
     */
    protected void onResume() {
        super.onResume();
        NFCPay.getInstance().disableNFC(this);
    }

    private void loginAgainDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.custom_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        TextView tv = (TextView) view.findViewById(R.id.custom_dialog_text);
        TextView btn = (TextView) view.findViewById(R.id.custom_dialog_btn);
        tv.setText("登录信息异常，请重新登录");
        btn.setText("重新登录");
        // Opens the login screen, closes this activity, then asks PayUtil to exit using the base
        // context.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                finish();
                PayUtil.exitApp2(getBaseContext());
            }
        });
        AlertDialog userDialog = builder.create();
        // Back can still cancel the dialog, but a touch outside it cannot.
        userDialog.setCanceledOnTouchOutside(false);
        userDialog.show();
    }

    /**
     * 初始化沉浸状态栏
     */
    public static void initSystemBar(Activity activity) {
        // The translucent status flag is set only from API 19 on, while the theme red tint is
        // applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_cb_theme_red);//通知栏所需颜色
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent status bit and leaves the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public Fragment getContainerBaseFg(){
        return null;
    }

    public abstract void onViewClick(View view);
}
