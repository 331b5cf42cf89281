/*
 * Shows a confirmation page for a QR-code login. The scanned text arrives as the "info" argument
 * and PayUtil.decodeUrl turns it into a key-value map whose name and imgUrl entries fill the
 * header. Tapping confirm runs scanLogin, which builds request XML from the map's tempCode, appId,
 * scope, redirect_url, return_param and sign entries plus the signed-in customer's mobile. It
 * posts that request on an IO thread, then switches from the before layout to the success or fail
 * layout on the main thread. Every other button just closes the activity.
 */
package com.rennemex.dianshua.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.utils.PayUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.network.AndHttpUtil;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentScanLogin extends BaseFragment {

    private ImageView img;
    private TextView title, content;
    private Button comfirmBtn, cancelBtn;
    private Button successBtn, failBtn;
    private LinearLayout beforeLayout, successLayout, failLayout;
    /**
     * Null until bindView decodes the arguments, and it stays null when decoding fails. In that
     * case the activity is finished before any button listener is attached, so scanLogin only runs
     * with a non-null map.
     */
    Map<String, String> scanInfoMap = null;

    @Override
    public void bindView(View v) {
        super.bindView(v);
        setActionTVTitle("扫码登录");
        hideActionTVRight();
        // A missing Bundle and an undecodable QR string both end in a toast and a finished
        // activity, so the views are bound only when the map exists.
        if (getArguments() != null) {
            scanInfoMap = PayUtil.decodeUrl(getArguments().getString("info"));
            if (scanInfoMap == null) {
                showToast("抱歉，二维码信息不正确");
                getActivity().finish();
            } else {
                // Must run before the text and image are set, because it is what assigns title,
                // content and img.
                initViews(v);
                title.setText("授权应用:" + scanInfoMap.get("name"));
                content.setText(scanInfoMap.get("name") + "登录确认");
                AndHttpUtil.getInstance(getActivity()).image(scanInfoMap.get("imgUrl"), img, R.drawable.icon_default_product);
            }
        } else {
            showToast("信息错误");
            getActivity().finish();
        }
    }

    public void initViews(View v) {
        title = (TextView) v.findViewById(R.id.scan_login_title);
        img = (ImageView) v.findViewById(R.id.scan_login_img);
        content = (TextView) v.findViewById(R.id.scan_login_content);
        comfirmBtn = (Button) v.findViewById(R.id.scan_login_comfirm_btn);
        cancelBtn = (Button) v.findViewById(R.id.scan_login_cancel_btn);
        beforeLayout = (LinearLayout) v.findViewById(R.id.scan_login_before_layout);
        successLayout = (LinearLayout) v.findViewById(R.id.scan_login_success_layout);
        failLayout = (LinearLayout) v.findViewById(R.id.scan_login_fail_layout);
        successBtn = (Button) v.findViewById(R.id.scan_login_success);
        failBtn = (Button) v.findViewById(R.id.scan_login_fail);

        // The fragment itself is passed as the listener for all four buttons.
        comfirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        successBtn.setOnClickListener(this);
        failBtn.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return FragmentScanLogin.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_scan_login;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.scan_login_comfirm_btn:
                //请求后台接口
                scanLogin();
                break;
            case R.id.scan_login_cancel_btn:
            // Cancel and the two buttons shown after the result all just close the hosting
            // activity.
            case R.id.scan_login_fail:
            case R.id.scan_login_success:
                getActivity().finish();
                break;
        }
    }

    public void scanLogin() {
        // bindUntilEvent(DESTROY) stops delivery once the fragment is destroyed. subscribeOn(io)
        // runs the request body in the background, and observeOn(mainThread) brings results back
        // so the layout changes below touch views on the UI thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    // Building the XML and the network post both run inside the Observable body,
                    // so they happen on the IO thread. Any exception thrown here is caught at the
                    // bottom and delivered as onError.
                    map.put("requestXml", ApiLoginHelper.getScanLogin(getActivity(), CBAPIHelper.getCustomersBean().mobile, scanInfoMap.get("tempCode"),
                            scanInfoMap.get("appId"), scanInfoMap.get("scope"), scanInfoMap.get("redirect_url"),
                            scanInfoMap.get("return_param"), scanInfoMap.get("sign")));
                    ((BaseActivity) getActivity()).baseHandler.sendMessage(((BaseActivity) getActivity()).baseHandler.obtainMessage(4, "授权中..."));
                    String rs = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(3);
                    // Only a response code of "0000" counts as success; it emits one empty string
                    // and completes, which makes onNext show the success layout.
                    if ("0000".equals(APIXmlParse.getRespCode4Xml(rs))) {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    } else {
                        // When the description contains "重新登录", handler message 5 is sent and the
                        // subscriber gets neither onNext nor onError, so the layouts stay
                        // unchanged. Any other failure becomes onError with the text "授权失败".
                        if (APIXmlParse.getRespDesc4Xml(rs).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        } else {
                            subscriber.onError(new Throwable("授权失败"));
                        }
                        return;
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast shows either "授权失败" or the message of a caught exception, and
                        // then the fail layout is shown.
                        LogUtils.e("onError:" + e.getMessage());
                        showToast(e.getMessage());
                        // The visibility changes are wrapped so that a failure here only prints a
                        // stack trace instead of escaping from onError.
                        try {
                            beforeLayout.setVisibility(View.GONE);
                            successLayout.setVisibility(View.GONE);
                            failLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(String bean) {
                        // Exactly one of the three layouts is visible at a time.
                        beforeLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                        failLayout.setVisibility(View.GONE);
                    }
                });
    }
}
