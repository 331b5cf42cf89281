/*
 * Drives the personal-center screen. It fills fee rates, real-name state and recommender rows from
 * the cached customer record, then refreshes them with remote queries that run again on every
 * resume. Referral data, magnetic-stripe quota, quick-loan quota and merchant-entry status come
 * from four separate requests. Their callbacks update labels on the main thread, and the referral
 * and status queries also store results that later clicks read. One shared click handler takes
 * taps from both the layout and the avatar popup. The avatar flow runs permission check, option
 * popup, camera or gallery, crop, then a background upload, with one fixed image file carrying the
 * picture between those steps.
 */
package com.rennemex.dianshua.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.LoginActivity;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.licai.JfLicaiRequestParams;
import com.rennemex.dianshua.activity.mine.licai.LicaRequest;
import com.rennemex.dianshua.activity.mine.licai.NewFrontRequest;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.entity.bean.SpeedLoanQuotaBean;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.api.uploader.Uploader;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.utils.SensitiveDataUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.utils.JsonAdapter;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;
import com.alreza.lib.widget.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentPersonCencer extends BaseFragment {
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the camera answer and
     * grantResults[1] as the storage answer.
     */
    static final String[] PERMISSIONS = new String[]{"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the avatar
     * permission request.
     */
    private static final int REQUEST_CODE = 0x65;
    /**
     * Avatar option popup, set by initPopupWindow and dismissed by each of its three option
     * clicks, so those clicks must come from a popup that was shown.
     */
    private PopupWindow window;
    private LinearLayout real_name;
    private TextView name, poundage, poundage_no, poundage_to;
    private TextView magnetic_stripe;
    private LinearLayout recommend_name;
    private TextView re_name;
    private TextView ic_info;
    private TextView poundage_nfc;
    private TextView reset_sn;
    private CircleImageView shopHeadImg;
    /**
     * Single file shared by the avatar flow: the camera writes here, the crop writes here through
     * imageUri, and the upload thread sends the file at this path.
     */
    private String imagePath = Environment.getExternalStorageDirectory() + "/rennemex/shop_head.jpg";
    private LinearLayout shop_info, ll_tenant;
    private File imageFile;
    private Uri imageUri;
    private TextView tv_poundage_to, tv_poundage, tv_poundage_no, tv_poundage_nfc, tv_status;
    /**
     * Cleared before each upload and set in onDestroy; the upload thread checks it after the
     * upload returns and skips the success message once the fragment is destroyed.
     */
    private boolean stopThread;
    /**
     * Copy of the stored auth flag, read again on each resume; "3" shows the real name, and "3" or
     * "D" unlocks the tenant entry.
     */
    private String authenFlag = "0";
    private AlertDialog dialog;
    private TextView jsd_total;
    private LinearLayout ll_jsd;

    /**
     * Merchant-entry status from the last successful getStatus answer; it stays empty until then,
     * and the tenant click opens a page only for "P" or "E".
     */
    private String currentStatus = "";

    @Override
    public String getPageName() {
        return FragmentPersonCencer.class.getSimpleName();
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("个人中心");
        // The QR action on the right shows only when the stored referral flag is "1" and the
        // customer's userAttr is "M"; onClickActionRight then opens the shop QR page.
        if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
            showActionTVRight();
            setActionRightTVIcon(R.drawable.icon_qr);
        } else {
            hideActionTVRight();
        }
        // The flag read above is the one stored by an earlier query. This call refreshes it, and
        // its callback is delivered through the main thread, so it runs only after this method has
        // assigned the views it updates.
        getSalesMan();//查询是否有推荐人
        getMagneticStripe();
        authenFlag = CBAPIHelper.getAuthFlag(getActivity());
        shopHeadImg = (CircleImageView) view.findViewById(R.id.modify_head_img);
        // The avatar is looked up by an MD5-based URL built from the mobile number.
        ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(CBAPIHelper.getCustomersBean().mobile), shopHeadImg);
        shopHeadImg.setOnClickListener(this);
        reset_sn = (TextView) view.findViewById(R.id.reset_sn);
        recommend_name = (LinearLayout) view.findViewById(R.id.recommend_name);
        re_name = (TextView) view.findViewById(R.id.re_name);
        real_name = (LinearLayout) view.findViewById(R.id.real_name);
        name = (TextView) view.findViewById(R.id.name);
        poundage = (TextView) view.findViewById(R.id.poundage);//刷卡支付费率
        poundage_no = (TextView) view.findViewById(R.id.poundage_no);//无卡支付费率
        tv_poundage_to = (TextView) view.findViewById(R.id.tv_poundage_to);//立即到账费率描述文案
        poundage_to = (TextView) view.findViewById(R.id.poundage_to);//立即到账费率
        poundage_nfc = (TextView) view.findViewById(R.id.poundage_nfc);//nfc手续费率
        shop_info = (LinearLayout) view.findViewById(R.id.shop_info);
        magnetic_stripe = (TextView) view.findViewById(R.id.magnetic_stripe);//磁条卡额度
        tv_poundage = (TextView) view.findViewById(R.id.tv_poundage);//刷卡支付费率描述
        tv_poundage_no = (TextView) view.findViewById(R.id.tv_poundage_no);//无卡支付费率描述
        tv_poundage_nfc = (TextView) view.findViewById(R.id.tv_poundage_nfc);//nfc支付费率描述
        ic_info = (TextView) view.findViewById(R.id.ic_info);//额度说明

        jsd_total = (TextView) view.findViewById(R.id.tv_jsd_total);//付秒贷总额度

        ll_jsd = (LinearLayout) view.findViewById(R.id.ll_person);//付秒贷
        tv_status = (TextView) view.findViewById(R.id.tv_status);//进件状态

        ll_tenant = (LinearLayout) view.findViewById(R.id.ll_tenant);//小微商户进件
        view.findViewById(R.id.fg_cencer_logout).setOnClickListener(this);//退出登录

        reset_sn.setOnClickListener(this);
        recommend_name.setOnClickListener(this);
        real_name.setOnClickListener(this);
        shop_info.setOnClickListener(this);
        ll_tenant.setOnClickListener(this);

        // Rates come from the cached customer record and are shown as percentages; for example, a
        // payMainFee of 0.6 reads "0.6%".
        poundage.setText(CBAPIHelper.getCustomersBean().payMainFee + "%");
        poundage_no.setText(CBAPIHelper.getCustomersBean().notCardFee + "%");
        poundage_nfc.setText(CBAPIHelper.getCustomersBean().nfcRate + "%");
        ic_info.setText("验证通过的信用卡单笔单卡5万元，单卡单日10万元，单卡单日立即到帐额度10万元；IC卡单笔单卡10万元，单卡单日20万元，单卡单日立即到帐额度20万元；非验证磁条卡单笔限额为不超过用户的立即到帐账户额度且不超过3万元，节假日共享额度。");

        // For trade type "SD" the instant-withdrawal row shows a fixed per-transaction fee in yuan
        // from payOtherfee instead of a percentage rate.
        if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
            tv_poundage_to.setText("秒到提款费率");
            poundage_to.setText(CBAPIHelper.getCustomersBean().payOtherfee + "元/笔");
        } else {
            poundage_to.setText(CBAPIHelper.getCustomersBean().rate + "%");
        }
        // imageUri points at imagePath and serves as both the crop output and the picture shown
        // after cropping.
        imageFile = new File(imagePath);
        imageUri = Uri.fromFile(imageFile);

        if ("3".equals(authenFlag)) {//授权通过显示姓名
            name.setText(SharedPreferencesHelper.getInstance(getActivity()).getString(AppConstants.SP_KEY_REALNAME, ""));
        } else {
            name.setText("实名认证");
        }

        //没有推荐人的状态
        if (!CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
            // Without a recommender (flag not "1") the recommender row is hidden and every rate
            // label is marked as not updated; the SN reset entry shows only for auth flags "3",
            // "2" or "D".
            recommend_name.setVisibility(View.GONE);
            tv_poundage.setText("刷卡支付费率(未更新)");
            tv_poundage_no.setText("无卡支付费率(未更新)");
            if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
                tv_poundage_to.setText("秒到提款费率(未更新)");
            } else {
                tv_poundage_to.setText("立即提款费率(未更新)");
            }
            tv_poundage_nfc.setText("NFC手续费(未更新)");
            if ("3".equals(authenFlag) || "2".equals(authenFlag) || "D".equals(authenFlag)) {
                reset_sn.setVisibility(View.VISIBLE);
            } else {
                reset_sn.setVisibility(View.GONE);
            }
            shop_info.setVisibility(View.GONE);
        } else if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
            //有推荐人展示
            recommend_name.setVisibility(View.VISIBLE);
            // With a recommender the plain rate labels return, SN reset is hidden and the stored
            // recommender name fills the row; getSalesMan repeats the same setup when its answer
            // reports success 1.
            tv_poundage.setText("刷卡支付费率");
            tv_poundage_no.setText("无卡支付费率");
            if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
                tv_poundage_to.setText("秒到提款费率");
            } else {
                tv_poundage_to.setText("立即提款费率");
            }
            tv_poundage_nfc.setText("NFC手续费");
            reset_sn.setVisibility(View.GONE);
            if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
                re_name.setText(CBAPIHelper.getSalesMan(getActivity()));
            } else {
                re_name.setText("");
            }
            shop_info.setVisibility(View.GONE);

        } else if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1") && CBAPIHelper.getCustomersBean().userAttr.equals("M")) {
            //有推荐人展示
            recommend_name.setVisibility(View.VISIBLE);
            tv_poundage.setText("刷卡支付费率");
            tv_poundage_no.setText("无卡支付费率");
            if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
                tv_poundage_to.setText("秒到提款费率");
            } else {
                tv_poundage_to.setText("立即提款费率");
            }
            tv_poundage_nfc.setText("NFC手续费");
            reset_sn.setVisibility(View.GONE);
            re_name.setText(CBAPIHelper.getSalesMan(getActivity()));
            if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
                re_name.setText(CBAPIHelper.getSalesMan(getActivity()));
            } else {
                re_name.setText("");
            }
            shop_info.setVisibility(View.VISIBLE);

        }


    }


    /**
     * Queries the quick-loan quota for the current mobile number and shows the first record's
     * creditLimit, converted by fenToWangYuan, in jsd_total.
     */
    private void getSpeedLoanQuota() {

        LicaRequest request = new LicaRequest(getActivity(), "https://mfront.finance.example:12872/financial_prepo/");
        JfLicaiRequestParams params = new JfLicaiRequestParams();
        params.setApi("tiWoHuan_queryActive");
        params.put("loanProductCode", "1000");
        params.put("bizCode", "132");
        params.put("userCode", CBAPIHelper.getCustomersBean().mobile);
        params.setUrl("tiWoHuan_queryActive");
        request.post(params, new PipeResponse() {
            @Override
            public void success(int statusCode, Object data) {
                SpeedLoanQuotaBean baseBean = JsonAdapter.getBaseBean((String) data, SpeedLoanQuotaBean.class);
                // Updates only when the head code is "0000" and the data list is non-empty;
                // otherwise, and on error, the label keeps its previous text.
                if (baseBean != null && "0000".equals(baseBean.getRespHead().getCode()) && baseBean.getRespBean().getData().size() > 0) {
                    String creditLimit = baseBean.getRespBean().getData().get(0).getCreditLimit();
                    // For example, a creditLimit of "50000000" divided by one million becomes
                    // "50.00", and the label reads "50.00万元".
                    jsd_total.setText(fenToWangYuan(creditLimit) + "万元");
                }
            }

            @Override
            public void error(int statusCode, Object data) {
                LogUtils.e(data.toString());
            }
        });
    }

    //查询是否有推荐人
    private void getSalesMan() {
        // Bound to the fragment's DESTROY event, so no callback reaches the views after
        // destruction; the call runs on the io scheduler and results arrive on the main thread.
        BBCApi.getIntance().getSalesMan(CBAPIHelper.getCustomersBean().mobile).compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<SalesManBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        showToast(R.string.fragment_my_get_man_flase);
                    }

                    @Override
                    public void onNext(BaseBean<SalesManBean> salesManBeanBaseBean) {
                        LogUtils.e("个人中心==推荐人salesMan:    " + salesManBeanBaseBean.success);
                        // The success code is stored as text for every answer, so a later bindView
                        // or QR check sees "1" only if the last answer reported 1.
                        CBAPIHelper.setHaveSalesMan(getActivity(), salesManBeanBaseBean.success + "");
                        // Only success 1 stores the name and phone and updates the views; any
                        // other code leaves the layout from bindView as it is.
                        if (salesManBeanBaseBean.success == 1) {
                            LogUtils.e("个人中心==推荐人salesMan:" + salesManBeanBaseBean.result.getSalesMan() + "    " + salesManBeanBaseBean.success);
                            CBAPIHelper.setSalesMan(getActivity(), salesManBeanBaseBean.result.getSalesMan());
                            CBAPIHelper.setSalesManPhone(getActivity(), salesManBeanBaseBean.result.getSalesManPhone());
                            recommend_name.setVisibility(View.VISIBLE);
                            tv_poundage.setText("刷卡支付费率");
                            tv_poundage_no.setText("无卡支付费率");
                            if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
                                tv_poundage_to.setText("秒到提款费率");
                            } else {
                                tv_poundage_to.setText("立即提款费率");
                            }
                            tv_poundage_nfc.setText("NFC手续费");
                            reset_sn.setVisibility(View.GONE);
                            re_name.setText(salesManBeanBaseBean.result.getSalesMan());
                            shop_info.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //获取小微工商进件状态
    private void getStatus() {

        //获取工商进件状态
        NewFrontRequest request = new NewFrontRequest(getActivity().getApplicationContext(), "https://appdl.paygateway.example/jfpay_prepo_new/");
        // The mobile number goes out encrypted, together with the stored token; the answer is JSON
        // carrying respCode, status and respDesc.
        JfLicaiRequestParams params = new JfLicaiRequestParams();
        params.setUrl("CheckMerchantStatus.Req");
        params.put("mobileNo", SensitiveDataUtil.EncrypString(CBAPIHelper.getCustomersBean().mobile));
        params.put("token", CBAPIHelper.getJfToken(getContext()));
        // The tenant entry is disabled in onResume before this call. Only a "0000" response with a
        // status re-enables it; any other answer or a network error leaves it disabled.
        request.post(params, new PipeResponse() {
            @Override
            public void success(int statusCode, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    LogUtils.e("FragmentMy getStatus:respCode==" + jsonObject.getString("respCode"));
                    if (TextUtils.equals(jsonObject.getString("respCode"), "0000")) {
                        LogUtils.e("FragmentMy getStatus:status==" + jsonObject.getString("status"));
                        // Stored before the entry is re-enabled, so a tap after enabling always
                        // sees this answer's status.
                        currentStatus = jsonObject.getString("status");
                        ll_tenant.setEnabled(true);
                        if (TextUtils.equals(currentStatus, "P")) {//进件中
                            tv_status.setVisibility(View.VISIBLE);
                            tv_status.setText("审核中");
                        } else {
                            tv_status.setVisibility(View.GONE);
                        }
                    } else {
                        ll_tenant.setEnabled(false);
                        showToast(jsonObject.getString("respDesc"));
                    }
                } catch (JSONException e) {
                    // Every getString that can throw runs before setEnabled(true), so whenever a
                    // malformed body or a missing key lands here the entry is still disabled.
                    e.printStackTrace();
                    showToast("进件状态查询失败");
                }
            }

            @Override
            public void error(int statusCode, Object data) {
                showToast("进件状态查询失败");
                ll_tenant.setEnabled(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so a real-name change made on another screen affects the tenant
        // check and the real-name click target.
        authenFlag = CBAPIHelper.getAuthFlag(getActivity());
        getSalesMan();
        getMagneticStripe();
        getSpeedLoanQuota();
        // Disabled until getStatus answers, so a tap cannot act on a status left over from an
        // earlier visit.
        ll_tenant.setEnabled(false);
        getStatus();
    }

    /**
     * Fetches the magnetic-stripe card quota and shows it in magnetic_stripe; the request and its
     * XML checks run off the main thread, and the label is set on the main thread.
     */
    private void getMagneticStripe() {

        // Inside Observable.create, on the io scheduler, a blocking form POST sends the login
        // helper's XML, and the XML answer is checked for its respCode.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("requestXml", ApiLoginHelper.getMagnetic(getActivity()));
                    String result = HttpUtil.postMethod("https://app.paygateway.example/unifiedAction.do", hashMap);
                    LogUtils.e("请求服务器数据..................getMagneticStripe:" + result);
                    String status = APIXmlParse.getRespCode4Xml(result);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(result) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(result, "data"));
                    if (!"0000".equals(status)) {
                        // A re-login answer sends message 5 to the host activity's handler and
                        // returns without onError or onCompleted, so the subscriber gets no
                        // callback and no failure toast appears.
                        if (APIXmlParse.getRespDesc4Xml(result).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                            return;
                        }
                        // Any other non-"0000" code fails with the server's description, which
                        // onError logs before showing a generic toast.
                        subscriber.onError(new Throwable(APIXmlParse.getRespDesc4Xml(result)));
                        return;
                    }
                    // Passes on the raw "data" element of the XML, which onNext expects to be JSON
                    // text.
                    subscriber.onNext(APIXmlParse.getStr4Xml(result, "data"));
                    subscriber.onCompleted();

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("FragmentPersonCencer onError:" + e.toString());
                        showToast("磁条卡额度获取失败");

                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.e(s + "  磁条卡额度，，，，");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The outer JSON holds its payload as a string under "data", so that
                            // string is parsed a second time before "amount" is read.
                            jsonObject = new JSONObject(jsonObject.getString("data"));
                            LogUtils.e(" 磁条卡额度(amount)=" + jsonObject.getString("amount"));
                            // For example, an amount of "30000000" shows as "30.00万元".
                            magnetic_stripe.setText(fenToWangYuan(jsonObject.getString("amount")) + "万元");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Divides the value by one million and formats it with two decimals; callers append "万元". For
     * example, "12345678" gives 12.345678 and returns "12.35". Null, empty or the quoted text
     * "\"null\"" returns "0.00"; any other input must parse as a decimal number.
     */
    public String fenToWangYuan(String amount) {
        if (TextUtils.isEmpty(amount) || "\"null\"".equals(amount)) {
            return "0.00";
        }
        Double v = Double.parseDouble(amount) / 1E06;

        // The pattern ##0.00 keeps at least one integer digit and exactly two decimals, so 0.5
        // formats as "0.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(v);
    }


    /**
     * Single handler for the layout rows, the avatar, and the three popup options, which
     * initPopupWindow wires to this fragment.
     */
    @Override
    public void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.fg_cencer_logout:
                // Clears the login through CBAPIHelper, opens the login screen, then calls
                // PayUtil.exitApp2 with the context.
                CBAPIHelper.logout(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                PayUtil.exitApp2(getContext());
                break;
            case R.id.ll_tenant:
                // The tenant entry needs auth flag "3" or "D". With those, status "P" opens the
                // in-progress page of the bundled web app and "E" opens its entry form; any other
                // status, including the empty default, does nothing.
                if ("3".equals(authenFlag) || "D".equals(authenFlag)) {
                    if (TextUtils.equals(currentStatus, "P")) {
                        startActivity(new Intent(getActivity(), CommercialTenantActivity.class)
                                .putExtra("url", "file:///android_asset/dist/index.html#/ing"));
                    } else if (TextUtils.equals(currentStatus, "E")) {
                        // The form URL carries the encrypted mobile number and the current token
                        // as query parameters, alongside fixed client values.
                        String mobile = SensitiveDataUtil.EncrypString(CBAPIHelper.getCustomersBean().mobile);
                        startActivity(new Intent(getActivity(), CommercialTenantActivity.class)
                                .putExtra("url", "file:///android_asset/dist/index.html#/?appUser=dianshua&clientType=02&mobileSerialNum=A454AE7D0CDD42E30115D50E5BD625C7E00000000&mobileNo=" + mobile + "&version=4.3.6&token=" + CBAPIHelper.getJfToken(getActivity())));
                    }
                } else {
                    showToast("小微商户进件需实名认证通过，请先实名认证");
                }
                break;
            case R.id.modify_head_img:
                // From API 23, camera and storage must both be granted at runtime before the popup
                // opens; otherwise both are requested together and onRequestPermissionsResult
                // opens the popup once both are granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        initPopupWindow();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_CODE);
                    }
                } else {
                    initPopupWindow();
                }
                break;
            case R.id.real_name:
                // Flags "", "0", "7", "1" and "5" lead to the ID upload page; every other flag
                // opens the real-name details page.
                if ("".equals(authenFlag) || "0".equals(authenFlag) || "7".equals(authenFlag) || "1".equals(authenFlag) || "5".equals(authenFlag)) {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
                } else {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME));
                }
                break;
            case R.id.recommend_name:
                // The message fills the resource pattern's first two arguments with the stored
                // recommender name and phone.
                dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact), CBAPIHelper.getSalesMan(getActivity()), CBAPIHelper.getSalesManPhone(getActivity())))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("联系推荐人", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer with the number filled in; no
                                // call starts, so no call permission is involved.
                                Intent phoneintent = new Intent();
                                phoneintent.setAction(Intent.ACTION_DIAL);
                                phoneintent.setData(Uri.parse("tel:" + CBAPIHelper.getSalesManPhone(getActivity())));
                                startActivity(phoneintent);
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.reset_sn:
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
                break;
            case R.id.shop_info:
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_INFO));
                break;
            case R.id.first:
                window.dismiss();
                // Option one: the camera writes the full picture into imageFile and answers with
                // request code 0, which leads to cropping.
                if (ToolUtil.cameraIsCanUse()) {
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    try {
                        startActivityForResult(takePhotoIntent, 0);
                    } catch (Exception e) {
                        showToast("相机打开失败，请检查是否打开拍照权限");
                    }
                } else {
                    // When the camera check fails, a non-cancelable dialog offers only a button to
                    // the system settings screen.
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("请先开启相机权限").setNegativeButton("立即设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }).create().show();
                }
                break;
            case R.id.second:
                window.dismiss();
                // Option two: the gallery pick answers with request code 1, where the picked
                // item's file path is resolved before cropping.
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
                break;
            case R.id.third:
                window.dismiss();
                break;

        }
    }

    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        // The right action is only visible under the condition checked in bindView, so this opens
        // the QR page only in that case.
        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_QR_CODE));
    }

    /**
     * Image saved by the popup built in showPopWindows; when it is null, the save option shows a
     * failure toast instead.
     */
    Bitmap bitmap;

    private void showPopWindows(View view) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_layout, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // measure(0, 0) passes UNSPECIFIED specs, which yields the popup's natural size before it
        // is shown.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centres the popup horizontally over the anchor and puts its bottom edge on the anchor's
        // top. For example, an anchor at (100, 400) that is 200 wide, with a 120 by 60 popup,
        // gives x = 100 + 100 - 60 = 140 and y = 400 - 60 = 340.
        mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2, location[1] - height);
        mPopWindow.update();
        contentView.findViewById(R.id.tv_copy_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                if (bitmap != null) {
                    ImageUtil.saveImageToGallery(getActivity(), bitmap);
                } else {
                    showToast("保存失败");
                }
            }
        });

    }

    /**
     * Builds the full-width bottom option popup anchored to the avatar view, dims the host window
     * to half opacity while it shows, and restores full opacity when it is dismissed.
     */
    private void initPopupWindow() {
        View mPop = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupwindow_select_option, null);
        window = new PopupWindow(mPop,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        // Resets the window to fully opaque before dimming; this is the same value the dismiss
        // listener restores.
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(cd);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() // 窗口关闭事件
        {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.5f);
        window.setOutsideTouchable(true);
        try {
            window.showAtLocation(shopHeadImg, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each option routes back to onViewClick, with this fragment as the click listener.
        mPop.findViewById(R.id.first).setOnClickListener(this);
        mPop.findViewById(R.id.second).setOnClickListener(this);
        mPop.findViewById(R.id.third).setOnClickListener(this);
    }

    /**
     * Sets the alpha of the whole host activity window, not just this fragment, so all content in
     * that activity dims together.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // Fewer than two results, such as an interrupted request, ends without any action.
                if (grantResults.length < 2) {
                    break;
                }
                //如果拒绝获取
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A camera denial (index 0) or a storage denial (index 1) shows a toast and
                    // finishes the host activity instead of showing the popup.
                    showToast(R.string.fragment_my_refuse);
                    getActivity().finish();
                    break;
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showToast("您已拒绝读取相册权限的获取");
                    getActivity().finish();
                    break;
                }

                // Runs only when both permissions are granted.
                initPopupWindow();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results go on to the request-code branches below.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 1) {
            try {
                // Resolves the picked content URI to a file path through the DATA column; a null
                // cursor, missing column or empty result throws into the outer catch, which shows
                // the failure toast.
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                String imagePath;
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // This local imageUri is the picked file and serves only as the crop input; the
                // crop output still goes to the field imageUri.
                Uri imageUri = Uri.fromFile(new File(imagePath));
                startPhotoZoom(imageUri);
            } catch (Exception mE) {
                showToast("图片获取失败!");
            }
        } else if (requestCode == 0) {
            // The camera wrote into imageFile, so that file is both the crop input and, through
            // imageUri, its output.
            startPhotoZoom(Uri.fromFile(imageFile));

        } else if (requestCode == 2) {//裁剪返回
            if (resultCode == Activity.RESULT_OK) {
                shopHeadImg.setVisibility(View.VISIBLE);
                // Setting null first forces a reload, because ImageView ignores a URI equal to the
                // one it already shows, and the file behind imageUri was just rewritten.
                shopHeadImg.setImageURI(null);
                shopHeadImg.setImageURI(imageUri);
                //上传头像
                stopThread = false;
                // Captured before the thread starts, since the upload runs off the main thread and
                // reports through the host activity's handler with messages 2, 3 and 1.
                final BaseActivity baseActivity = (BaseActivity) getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.baseHandler.sendMessage(baseActivity.baseHandler.obtainMessage(2));
                        // Blocking upload of the file at the imagePath field, which now holds the
                        // cropped picture.
                        final String path = Uploader.upload(CBAPIHelper.getCustomersBean().mobile, imagePath);
                        baseActivity.baseHandler.sendMessage(baseActivity.baseHandler.obtainMessage(3));
                        LogUtils.e("===========path===============:" + path);
                        LogUtils.e("===========stopThread===============:" + stopThread);
                        if (!stopThread) {
                            LogUtils.e("===========path===============:" + path);
                            // A null path, or one of five characters or fewer, counts as a failed
                            // upload and sends no success message.
                            if (null == path || path.length() <= 5) {
                                return;
                            } else {
                                baseActivity.baseHandler.sendMessage(baseActivity.baseHandler.obtainMessage(1, "上传成功"));
                                AppConstants.RANDOM_TIME = Math.random();
                            }
                        }
                    }
                }).start();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToast("取消裁剪");
                shopHeadImg.setVisibility(View.VISIBLE);
                shopHeadImg.setImageURI(null);
                shopHeadImg.setImageURI(imageUri);
            } else {
                showToast("裁剪失败");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells a running upload thread not to post its success message after this point; the
        // upload itself is not interrupted.
        stopThread = true;
        LogUtils.e("====pc===1====stopThread========onDestroy=======:" + stopThread);
    }

    /**
     * Starts the crop activity for the given image, with output written to imageUri (the shared
     * avatar file) in JPEG format; its answer arrives with request code 2.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 2);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_person_cencer;
    }


    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
