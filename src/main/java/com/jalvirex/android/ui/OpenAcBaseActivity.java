package com.jalvirex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvirex.android.common.Constants;
import com.jalvirex.mobile.account.entity.IntentTransformer;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 开户页面基类: onCreate sets getLayoutId() as the content, then runs findViews, initData, initViews
 * and setListeners in that order. initData reads the IntentTransformer of the EXTRA_TRANSFORMER extra
 * (or KEY_SESSION_INFO) into accountParams, sessionInfo and config, which are the same object.
 */
public abstract class OpenAcBaseActivity extends Activity {

    protected IntentTransformer accountParams;
    protected IntentTransformer sessionInfo;
    protected IntentTransformer config;

    private ProgressDialog loadingDialog;
    private String loadingText = "加载中，请稍候...";
    private final ExecutorService taskExecutor = Executors.newCachedThreadPool();

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected void initData() {
        Serializable extra = getIntent().getSerializableExtra(Constants.EXTRA_TRANSFORMER);
        if (extra == null) {
            extra = getIntent().getSerializableExtra(Constants.KEY_SESSION_INFO);
        }
        if (extra instanceof IntentTransformer) {
            accountParams = (IntentTransformer) extra;
            sessionInfo = accountParams;
            config = accountParams;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        initData();
        initViews();
        setListeners();
    }

    /**
     * Runs a request off the main thread; the request answers its listener on the main thread.
     */
    protected void startTask(Runnable task) {
        taskExecutor.execute(task);
    }

    protected void setLoadingText(String text) {
        loadingText = text;
        if (loadingDialog != null) {
            loadingDialog.setMessage(text);
        }
    }

    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(loadingText);
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoading() {
        showLoadingDialog();
    }

    protected void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * The session has timed out: the user confirms and the screen closes, back to the page.
     */
    protected void showLoginTimeout(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Shows the failure; "重试" stays on the screen so the user can submit again, "取消" closes it.
     */
    protected void showRetryDialog(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        taskExecutor.shutdown();
        super.onDestroy();
    }
}
