/*
 * Screen for entering a device SN, either typed or filled from a barcode scan. It checks the SN
 * locally and then registers it with the backend under the signed-in customer's mobile number. The
 * scan icon starts the capture activity with request code 1, and onActivityResult copies the
 * decoded text back into the field. A success code from the server opens the status screen with
 * the SN and finishes the host activity.
 */
package com.rennemex.dianshua.zxing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.SnBean;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.ToolUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentHandSn extends BaseFragment {

    private EditText SN;
    private RelativeLayout img;
    private TextView submit;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("修改交易费率");
        hideActionTVRight();
        SN = (EditText) view.findViewById(R.id.sn_et);
        img = (RelativeLayout) view.findViewById(R.id.view_head_scan_iv);
        submit = (TextView) view.findViewById(R.id.reset_over);

        img.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.view_head_scan_iv:
                // Without camera access, a non-cancellable dialog offers only a button that opens
                // the system settings page.
                if (ToolUtil.cameraIsCanUse()) {
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1);
                } else {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("请先开启相机权限")
                            .setNegativeButton("立即设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 将用户引导到系统设置页面
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }).create().show();
                }
                break;
            case R.id.reset_over:
                // The SN is trimmed and upper-cased before checking, so the value sent and later
                // displayed is the upper-case form.
                String sn = SN.getText().toString().trim().toUpperCase();
                LogUtils.e("==========toUpperCase:" + sn);
                Pattern p = Pattern.compile("[^a-zA-Z0-9]");
                Matcher m = p.matcher(sn);
                // 仅允许字母和数字
                if (sn.equals(m.replaceAll("").trim())) {
                    // Only lengths 15, 16 and 20 pass, so 17 to 19 are rejected even though they
                    // lie between.
                    if (sn.length() == 15 || sn.length() == 16 || sn.length() == 20) {
                        sendSnToService(sn);
                    } else {
                        Toast.makeText(getActivity(), "请输入15位或16位或20位SN号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showToast("请输入字母和数字");
                }

                break;
        }
    }

    /**
     * 发送SN号到服务器
     *
     * @param mSn sn号
     */
    private void sendSnToService(final String mSn) {
        showProgress();
        // The request runs on an io thread and delivers results on the main thread. It is
        // unsubscribed when the fragment is destroyed, so no callback reaches the UI after
        // DESTROY.
        BBCApi.getIntance().sendSn(mSn, CBAPIHelper.getCustomersBean().mobile).compose(FragmentHandSn.this.<BaseBean<SnBean>>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBean<SnBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any network or parse failure hides the progress and shows a generic send-failure
                // toast.
                LogUtils.e("==========sendSnToService:" + e.getMessage());
                showToast("发送SN号失败");
                dismissProgress();
            }

            @Override
            public void onNext(BaseBean<SnBean> snBeanBaseBean) {
                dismissProgress();
                LogUtils.e("==========sendSnToService:" + snBeanBaseBean.result.getCode() + "    " + snBeanBaseBean.result.getMessage());
                // Only result code "0000" counts as success; any other code shows the server's own
                // message and keeps the user on this screen.
                if (snBeanBaseBean.result.getCode().equals("0000")) {
                    Intent intent = new Intent(getActivity(), StatueSnActivity.class);
                    intent.putExtra("sn", mSn);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), snBeanBaseBean.result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with the matching request code fills the field, and a cancelled
        // scan leaves the typed text untouched.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            SN.setText(data.getStringExtra(CaptureActivity.RESULT_URL));
        }
    }

    @Override
    public String getPageName() {
        return FragmentHandSn.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.framgent_hand_sn;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

}
