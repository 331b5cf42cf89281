/*
 * Settings ("more") screen that turns each menu row into a click target and sends clicks to other
 * screens, dialogs or a version check. initBindView caches the auth flag and registers this
 * activity as the listener for every row, and onViewClick dispatches by view id. The real-name and
 * rename rows choose their target screen from the auth flag string. The update row asks the
 * backend for the latest version off the main thread, compares it with the installed versionCode,
 * and passes newer versions to showDialog4Suatus. That method's forced branch sets isBack so that
 * onKeyDown holds back the back key until the update button is tapped.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.BackendApi;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.entity.bean.AppVersion;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.update.UpdateAppUtils;
import com.rennemex.dianshua.view.CBCommonItemView;
import com.trello.rxlifecycle.ActivityEvent;
import com.alreza.lib.utils.LogUtils;

import java.text.MessageFormat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity {

    private CBCommonItemView bindWinxinLayout;
    private CBCommonItemView checkUpdate;
    private CBCommonItemView contactCustomerService;
    private CBCommonItemView contactOnline;
    private CBCommonItemView realNameAuthentication;
    private CBCommonItemView rateSetting;
    private CBCommonItemView pwdManager;
    private CBCommonItemView versionInfo;
    private CBCommonItemView name;
    /**
     * Most recent dialog created by onViewClick or showDialog4Suatus; button listeners dismiss it
     * through this field, so each new dialog replaces the reference.
     */
    private AlertDialog dialog;
    private AppVersion appVersion;
    /**
     * Copy of the auth flag taken in initBindView; the real-name row and gotoAuth branch on this
     * copy, while the rename row reads the flag again on each click.
     */
    private String authenFlag;
    /**
     * True only between showing the forced-update dialog and tapping its button; onKeyDown reads
     * it to block the back key.
     */
    boolean isBack = false;

    @Override
    public void initBindView() {
        authenFlag = CBAPIHelper.getAuthFlag(this);

        bindWinxinLayout = findViewById(R.id.bind_weixin);
        bindWinxinLayout.setOnClickListener(this);

        realNameAuthentication = findViewById(R.id.real_name_authentication);
        realNameAuthentication.setOnClickListener(this);

        contactCustomerService = findViewById(R.id.contact_customer_service);
        contactCustomerService.setOnClickListener(this);

        contactOnline = findViewById(R.id.contact_online);
        contactOnline.setOnClickListener(this);

        rateSetting = findViewById(R.id.rate_setting);
        rateSetting.setOnClickListener(this);

        pwdManager = findViewById(R.id.pwd_manager);
        pwdManager.setOnClickListener(this);

        versionInfo = findViewById(R.id.version_info);
        versionInfo.setOnClickListener(this);

        checkUpdate = findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(this);

        name = findViewById(R.id.revise_name);
        name.setOnClickListener(this);

        // The left action-bar text works as a back button; onViewClick finishes the activity for
        // it.
        findViewById(R.id.tv_action_left).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        // Every id registered in initBindView has a case here; any other id does nothing.
        switch (view.getId()) {
            case R.id.bind_weixin:
                startActivity(new Intent(this, BindWeixinActivity.class));
                break;
            case R.id.real_name_authentication:
                // Empty, "0" and "7" go to ID upload, and "1" or "5" also go there through the
                // inner branch; any other value, e.g. "3", opens the real-name detail screen with
                // the flag in the bundle. A null flag passes all of these equals checks and
                // reaches the detail-screen branch.
                if (!"".equals(authenFlag) && !"0".equals(authenFlag)&&!"7".equals(authenFlag)) {
                    if ("1".equals(authenFlag)||"5".equals(authenFlag)) {
                        startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_UPLOAD_ID));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, authenFlag);
                        startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MY_REAL_NAME, bundle));

                    }

                } else {
                    startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_UPLOAD_ID));
                }
                break;
            case R.id.contact_customer_service://联系客服
                // MessageFormat fills the two placeholders in text_more_contact_info with the
                // service site and phone number; the negative button's empty listener lets the
                // dialog simply close.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info), "http://www.service-site.example/", AppConstants.SERVICE_TEL)).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; resolveActivity skips startActivity on devices
                        // with no dialer, where it would throw ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + AppConstants.SERVICE_TEL));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }).create();
                dialog.show();
                break;
            case R.id.contact_online://在线客服
                // Opens the in-app web view with a fixed chat page passed as the "url" extra.
                startActivity(new Intent(this, OnlineServiceWebViewActivity.class).putExtra("url","https://support-chat.example/im/visit/text/CHAT_PAGE_ID.html?organId=ORGAN_ID"));
                break;
            case R.id.rate_setting://费率设置
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MY_RATE_SETTING));
                break;
            case R.id.pwd_manager://密码管理
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MY_MANAGE_PWD));
                break;
            case R.id.version_info://版本信息
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MY_VERSION_INFO));
                break;
            case R.id.check_update://版本更新
                //获取当前版本号
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    // Flags 0 asks for basic package info only; versionCode is the installed build
                    // number compared with the server's below.
                    packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final int versioncode = packageInfo.versionCode;
                // The request runs on the io scheduler and results arrive on the main thread;
                // bindUntilEvent(DESTROY) unsubscribes when the activity is destroyed, so
                // callbacks stop after that.
                BackendApi.getIntance().getUpdate(versioncode).compose(this.<BaseBean<AppVersion>>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean<AppVersion>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the user sees no message.
                        LogUtils.e(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseBean<AppVersion> appVersionBaseBean) {
                        // success == 1 marks a usable response, and any other value shows the
                        // check-failed toast; success 1 with a null result does nothing.
                        if (appVersionBaseBean.success == 1) {
                            appVersion = appVersionBaseBean.result;

                            if (appVersion != null) {
                                // Only a strictly higher server number counts as new, e.g. server
                                // 12 against installed 12 shows the up-to-date dialog.
                                if (appVersion.vNumber > versioncode) {//如果大于
                                    showDialog4Suatus(appVersion);
                                } else {
                                    View v = LayoutInflater.from(MoreActivity.this).inflate(R.layout.custom_dialog, null);
                                    TextView text = (TextView) v.findViewById(R.id.custom_dialog_text);
                                    text.setText("当前已是最新版本");
                                    TextView btn = (TextView) v.findViewById(R.id.custom_dialog_btn);
                                    btn.setText("好");
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The listener runs after the assignment below, so the
                                            // field holds this dialog when the button is tapped.
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog = new AlertDialog.Builder(MoreActivity.this).setView(v).create();
                                    dialog.show();
                                }
                            }

                        } else {
                            showToast(R.string.fragment_my_check_flase);
                        }

                    }
                });

                break;
            case R.id.revise_name://修改名称
                // Rename opens only for flags "3" or "D"; every other flag shows the prompt that
                // leads into gotoAuth.
                if (CBAPIHelper.getAuthFlag(this).equals("3") || CBAPIHelper.getAuthFlag
                  (this).equals("D")) {
                    startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MODIFY_NAME));
                } else {
                    showDialogAuth();
                }

                break;

            case R.id.tv_action_left:
                finish();
                break;
        }
    }

    /**
     * Cancel/ok prompt whose ok button runs gotoAuth before closing; it keeps its dialog in a
     * local variable, so the dialog field is left unchanged.
     */
    private void showDialogAuth() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.cancle_ok_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        TextView textCancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView textOk = (TextView) view.findViewById(R.id.text_ok);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAuth();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same routing as the real-name row, but more values go straight to ID upload: empty, "0",
     * "4", "7", "C" and "E", plus "1" and "5" in the inner branch; any other value opens the
     * detail screen with the flag in the bundle.
     */
    private void gotoAuth() {

        if (!"".equals(authenFlag) && !"0".equals(authenFlag) && !"4".equals(authenFlag) && !"7".equals


                (authenFlag) && !"C".equals(authenFlag) && !"E".equals(authenFlag)) {
            if ("1".equals(authenFlag) || "5".equals(authenFlag)) {
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_UPLOAD_ID));

            } else {

                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, authenFlag);
                startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_MY_REAL_NAME, bundle));

            }
        } else {

            startActivity(CommonActivity.getLaunchIntent(this, CommonActivity.TYPE_UPLOAD_ID));

        }
    }


    /**
     * 版本更新提醒
     */
    public void showDialog4Suatus(final AppVersion appVersion) {
        // vUpdateType picks the flow: 0 starts the download at once without asking, 1 and 2 show a
        // dismissible choice, 3 shows a dialog that cannot be cancelled; other values do nothing.
        switch (appVersion.vUpdateType) {
            case 0:
                UpdateAppUtils.downloadApk(this, appVersion.vName, appVersion.vTargetApkUrl);
                break;
            case 1:
            case 2://建议更新
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_close_order, null);
                TextView text = (TextView) view.findViewById(R.id.close_order_text);
                // The message puts the version name and remark on their own lines below the
                // question.
                text.setText("检测到新版本，是否现在更新？\n" + appVersion.vName + "\n" + appVersion.vRemark);
                TextView cancel = (TextView) view.findViewById(R.id.close_order_cancel_btn);
                cancel.setText("暂不更新");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                TextView comfirm = (TextView) view.findViewById(R.id.close_order_comfirm_btn);
                comfirm.setText("现在更新");
                comfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UpdateAppUtils.downloadApk(MoreActivity.this, appVersion.vName, appVersion.vTargetApkUrl);
                    }
                });
                // Stored in the field so that both buttons can dismiss it.
                dialog = new AlertDialog.Builder(this).setView(view).create();
                dialog.show();
                break;
            case 3://强制更新
                // Set before the dialog is shown, so the back key is held from the moment it
                // appears.
                isBack = true;
                View v = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
                TextView textView = (TextView) v.findViewById(R.id.custom_dialog_text);
                textView.setText("检测到新版本，是否现在更新？\n" + appVersion.vName + "\n" + appVersion.vRemark);
                TextView textView1 = (TextView) v.findViewById(R.id.custom_dialog_btn);
                textView1.setText("更新");
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UpdateAppUtils.downloadApk(MoreActivity.this, appVersion.vName, appVersion.vTargetApkUrl);
                        // Cleared only after the download has been started, which gives the back
                        // key its normal behaviour again.
                        isBack = false;
                    }
                });
                dialog = new AlertDialog.Builder(this).setView(v).create();
                // Not cancelable, so back presses and outside taps do not close it and the update
                // button is its only exit.
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isBack is true the key is reported unhandled and super is skipped, so the back
        // press is never tracked and onBackPressed does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBack) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getContentLayoutId() {
        // Layout whose row ids initBindView looks up.
        return R.layout.activity_more;
    }
}
