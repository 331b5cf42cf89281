/*
 * Builds the screen for paying the mobile number passed in the fragment arguments. The user enters
 * an amount, an optional remark and an optional voucher photo; the server then creates an order,
 * and a bottom popup offers ways to pay it. bindView wires the views and the amount watcher, loads
 * the payee and requests the sales-man flags. A confirm click validates the amount, may ask about
 * rounding and confirm the payee, then calls requestPay. requestPay posts the order, updates the
 * recent-payee list and, once a voucher crop has succeeded (isUpload), uploads the photo on a
 * worker thread before showing the payment popup. The voucher flow goes from camera or gallery to
 * crop through request codes 0, 1 and 2, and all of them share one file at imagePath.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.entity.bean.RecentlyPayBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.api.uploader.Uploader;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.ConvertUtils;
import com.rennemex.dianshua.utils.ImageUtil;
import com.rennemex.dianshua.utils.MD5Util;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.utils.ToolUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentPayInfo extends BaseFragment {
    private TextView nameText;
    private CircleImageView headImg;
    private TextView moblieText;
    private EditText amountEdit;
    private EditText remarkEdit;
    private TextView cardInfo;
    private ImageView uploadImage;
    private LinearLayout uploadLayout;
    private Button confirmPay;
    private PopupWindow window;
    /**
     * imageFile, imageUri and imagePath all name the same file: the camera writes it, the crop
     * overwrites it, the preview shows it and the upload reads it, so each new picture replaces
     * the last.
     */
    private File imageFile;
    private Uri imageUri;
    private String imagePath = Environment.getExternalStorageDirectory() + "/rennemex/upload_pay_order.jpg";
    /**
     * Becomes true only when a crop returns RESULT_OK in onActivityResult, and nothing in this
     * class sets it back. It gates both the long-press preview and the voucher upload in
     * requestPay.
     */
    boolean isUpload = false;
    /**
     * Holds the amount string after ConvertUtils.formatMoney, or its two-decimal rounding if the
     * user accepts the rounding dialog; requestPay posts this value.
     */
    private String amount;
    //收款人手机号
    private String mobile;
    private String name;

    private SelectPicPopupWindow menuWindow;
    /**
     * Set by requestPay when the order comes back. The upload thread reads its orderId, and the
     * payment popup and itemsOnClick read it for the price.
     */
    OrderDetailBean orderBean;

    @Override
    public String getPageName() {
        return FragmentPayInfo.class.getSimpleName();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_payment;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("付款信息");
        hideActionTVRight();

        cardInfo = (TextView) view.findViewById(R.id.id_info);
        // Html.fromHtml turns the font tags into colour spans, so each limit figure is drawn in
        // #E94834 inside one TextView.
        cardInfo.setText(Html.fromHtml("刷卡限额：验证通过的信用卡单笔单卡<font color='#E94834'>5万元</font>，单卡单日<font color='#E94834'>10" +
                "" + "万元</font>，单卡单日立即到帐额度<font color='#E94834'>10万元</font>；IC卡单笔单卡<font color='#E94834'>10" +
                "万元</font>，单卡单日<font color='#E94834'>20万元</font>，单卡单日立即到帐额度<font color='#E94834'>20万元</font>；" +
                "非验证磁条卡单笔限额为不超过用户的立即到帐账户额度且不超过<font color='#E94834'>3万元</font>，立即到帐额度可到" +
                "个人中心查询，节假日共享额度。"));

        headImg = (CircleImageView) view.findViewById(R.id.pay_cost_head_img);
        view.findViewById(R.id.ll_pay).setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.pay_cost_name);
        moblieText = (TextView) view.findViewById(R.id.pay_cost_mobile);
        amountEdit = (EditText) view.findViewById(R.id.pay_cost_amount);
        amountEdit.requestFocus();

        // The watcher is attached here so that decimals beyond two are cut while typing, before
        // any confirm click reads the field.
        amountFormDouable();
        remarkEdit = (EditText) view.findViewById(R.id.pay_cost_remark);

        uploadImage = (ImageView) view.findViewById(R.id.payment_pay_voucher_img);
        uploadImage.setOnClickListener(this);
        uploadImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The preview opens only after a crop has succeeded. When no preview opens,
                // returning false does not consume the press, so the click handler can also run.
                if (isUpload) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type_image", imagePath);
                    startActivity(CommonActivity.getLaunchIntent(getAndActivity(), CommonActivity.TYPE_MY_PAY_BIG_IMG, bundle));
                    return true;
                }
                return false;
            }
        });

        uploadLayout = (LinearLayout) view.findViewById(R.id.payment_pay_voucher_layout);
        uploadLayout.setOnClickListener(this);
        confirmPay = (Button) view.findViewById(R.id.confirm_pay_btn);
        confirmPay.setOnClickListener(this);

        // Without arguments, mobile and name stay null and the payee labels stay empty, yet
        // requestPay still posts mobile.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            moblieText.setText(mobile);
            name = getArguments().getString(AppConstants.SP_KEY_REALNAME);
            nameText.setText(name);
            // The avatar is loaded from the address MD5Util.getMD5Url builds from the payee
            // mobile.
            ImageUtil.loadHeadImg(getActivity(), MD5Util.getMD5Url(mobile), headImg);
        }
        // Built after the arguments are read but independent of them; camera capture writes
        // through Uri.fromFile(imageFile), while the crop output goes to imageUri.
        imageFile = new File(imagePath);
        imageUri = Uri.fromFile(imageFile);

        // Any touch landing on the root view hides the soft keyboard on ACTION_DOWN. Returning
        // false leaves the event unconsumed, so child views still receive it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.e("====================================================");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils.e("===============================1=====================");
                    // hideSoftInputFromWindow needs a window token, so both the focused view and
                    // its token are checked first.
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus()
                            .getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });

        // Requested at bind time so the have-sales-man flag is already stored when the card option
        // in itemsOnClick reads it.
        getSalesMan();
    }

    // 调用获取推荐人网络请求
    private void getSalesMan() {
        // This local shadows the payee field and holds the logged-in customer's own mobile; when
        // it is empty no request is made and the stored flags keep their earlier values.
        String mobile = CBAPIHelper.getCustomersBean().mobile;
        if (!TextUtils.isEmpty(mobile)) {
            BBCApi.getIntance()
                    .getSalesMan(mobile)
                    .compose(this.<BaseBean<SalesManBean>>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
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
                            LogUtils.e("fragmentpayinfo==推荐人:    " + salesManBeanBaseBean.success);
                            // The numeric success code is stored as text, e.g. 1 becomes "1",
                            // which is the exact string itemsOnClick compares against.
                            CBAPIHelper.setHaveSalesMan(getActivity(), salesManBeanBaseBean.success + "");// 设置是否有推荐人
                            // Sales-man name and phone are stored only for success 1; other codes
                            // store just the flag.
                            if (salesManBeanBaseBean.success == 1) {
                                LogUtils.e("MainActivity==推荐人SalesMan:" + salesManBeanBaseBean.result.getSalesMan() + "    " +
                                        salesManBeanBaseBean.success);
                                CBAPIHelper.setSalesMan(getActivity(), salesManBeanBaseBean.result.getSalesMan());
                                CBAPIHelper.setSalesManPhone(getActivity(), salesManBeanBaseBean.result.getSalesManPhone());
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_pay_btn:
                // A missing latitude, or one equal to the text of Double.MIN_VALUE, restarts
                // location; the payment flow continues without waiting for a fix.
                String latitude = ACache.get(getActivity()).getAsString("latitude");
                if ((Double.MIN_VALUE + "").equals(latitude) || latitude == null) {
                    LocationHelper.getInstance(getActivity()).startLocation();
                }
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    showToast("请输入金额");
                    return;
                }
                amount = amountEdit.getText().toString();
                amount = ConvertUtils.formatMoney(amount);
                // Example: "9.99" fails the lower bound and "10" passes; the check below runs on
                // the parsed double, not the text.
                final double dou = Double.parseDouble(amount);
                //金额限制为10.00~999999.99之间
                if (dou < 10.00 || dou > 999999.99) {
                    showToast("请输入10.00～999999.99之间的金额");
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Example: "12.345" splits into "12" and "345"; three digits is more than two, so
                // the rounding dialog shows, while "12.3" and "12" go straight to confirmation.
                if (amount.contains(".")) {
                    // 小数位数过多时提示
                    String[] str = amount.split("\\.");
                    if (str.length >= 2) {
                        if (str[1].toCharArray().length > 2) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("您输入的小数位数过多，是否同意保留2位有效数字？").setPositiveButton("同意", new
                                    DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // %.2f rounds the parsed value, e.g. 12.346 becomes "12.35",
                                    // and the rounded text replaces the field so requestPay posts
                                    // it.
                                    FragmentPayInfo.this.amount = String.format("%.2f", dou);
                                    showPayPersonInfo(moblieText.getText().toString().trim(), amount);
                                }
                            }).setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the field ends this attempt; the user must type an
                                    // amount and press confirm again.
                                    amountEdit.setText("");
                                }
                            }).create();
                            dialog.show();
                            // Leaves the switch with nothing posted; only the dialog's agree
                            // button continues the payment.
                            break;
                        } else {
                            showPayPersonInfo(moblieText.getText().toString().trim(), amount);
                        }
                    }
                } else {
                    //收款信息弹框
                    showPayPersonInfo(moblieText.getText().toString().trim(), amount);
                }
                break;
            // Both the empty placeholder layout and the preview image open the source picker, so a
            // voucher can be retaken after a crop has hidden the layout.
            case R.id.payment_pay_voucher_layout:
            case R.id.payment_pay_voucher_img:
                //支付凭证
                initPopupWindow();
                break;
            case R.id.ll_pay:
                InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.first:
                // first, second and third are registered only inside initPopupWindow, so window
                // has been created before any of these cases arrives.
                window.dismiss();
                // When ToolUtil.cameraIsCanUse reports false, a non-cancelable dialog offers only
                // a button that opens the system Settings screen.
                if (ToolUtil.cameraIsCanUse()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full photo into imageFile; request code 0 then crops
                    // from that same file in onActivityResult.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    try {
                        // A failure to launch the camera is caught and shown as a toast instead of
                        // ending the screen.
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        showToast("相机打开失败，请检查是否打开拍照权限");
                    }
                } else {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("请先开启相机权限").setNegativeButton
                            ("立即设置", new DialogInterface.OnClickListener() {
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
                Intent intentfromgallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI);
                // Request code 1: the picked image's content URI is mapped to a file path in
                // onActivityResult before cropping.
                startActivityForResult(intentfromgallery, 1);
                break;

            case R.id.third:
                window.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Shows progress and posts payee mobile, amount and remark. On error or a null order it toasts
     * and dismisses progress. On success it records the payee, then either uploads the voucher and
     * shows the payment popup, or shows the popup directly.
     */
    private void requestPay() {
        showProgress();
        LogUtils.e("mobile：" + mobile + "     amount：" + amount + "     remarkEdit:" + remarkEdit.getText().toString());
        BBCApi.getIntance()
                .postPayCost(mobile, amount, remarkEdit.getText().toString())
                .compose(this.<OrderDetailBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        showToast("生成订单失败");
                        dismissProgress();
                    }

                    @Override
                    public void onNext(OrderDetailBean orderDetailBean) {
                        boolean isInRecent = false;
                        if (orderDetailBean == null) {
                            showToast("生成订单失败");
                            dismissProgress();
                            return;
                        }
                        // Kept in a field because the upload thread and the payment popup listener
                        // both use the order after this callback returns.
                        orderBean = orderDetailBean;
                        //更新最近交易
                        List<RecentlyPayBean.RecentlyBean> recentlyBeen = CBAPIHelper.getRecentlyPay();
                        if (recentlyBeen == null) {
                            recentlyBeen = new ArrayList<RecentlyPayBean.RecentlyBean>();
                        }
                        RecentlyPayBean.RecentlyBean recentlyBean = new RecentlyPayBean.RecentlyBean();

                        // Both branches fill the new entry with name and mobile; it is inserted at
                        // the front only when no stored entry matches both fields. Example: [A, B]
                        // paying C gives [C, A, B], while paying B leaves [A, B] unchanged.
                        if (recentlyBeen.size() != 0) {
                            recentlyBean.name = name;
                            recentlyBean.mobile = mobile;
                            for (int i = 0; i < recentlyBeen.size(); i++) {
                                if (mobile.equals(recentlyBeen.get(i).mobile) && name.equals(recentlyBeen.get(i).name)) {
                                    isInRecent = true;
                                    break;
                                }
                            }
                            if (!isInRecent)
                                recentlyBeen.add(0, recentlyBean);
                        } else {
                            recentlyBean.name = name;
                            recentlyBean.mobile = mobile;
                            recentlyBeen.add(0, recentlyBean);
                        }
                        RecentlyPayBean recentlyPayBean = new RecentlyPayBean();
                        // Keeps at most six payees; a seventh entry at the end, the oldest, is
                        // dropped before the list is saved through CBAPIHelper.setRecentlyPay.
                        if (recentlyBeen.size() > 6)
                            recentlyPayBean.recentList = recentlyBeen.subList(0, 6);
                        else
                            recentlyPayBean.recentList = recentlyBeen;
                        CBAPIHelper.setRecentlyPay(recentlyPayBean);

                        dismissProgress();
                        if (isUpload) {
                            // The activity is captured on the main thread because the worker uses
                            // its baseHandler. Message 1 carries the upload result text shown to
                            // the user; messages 2 and 3 are sent before and after the upload.
                            final BaseActivity activity = (BaseActivity) getActivity();
                            //启动线程上传凭证
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.baseHandler.sendEmptyMessage(2);
                                    // Uploader.upload blocks this worker thread; an empty or null
                                    // result is reported as a failed upload, but the payment popup
                                    // is shown either way.
                                    String result = Uploader.upload(orderBean.orderId + "", imagePath);
                                    activity.baseHandler.sendEmptyMessage(3);
                                    if (!TextUtils.isEmpty(result)) {
                                        activity.baseHandler.sendMessage(activity
                                                .baseHandler.obtainMessage(1, "支付凭证上传成功"));
                                    } else {
                                        activity.baseHandler.sendMessage(activity
                                                .baseHandler.obtainMessage(1, "支付凭证上传失败"));
                                    }
                                    // The popup must be built on the UI thread; the getActivity
                                    // check returns early if the fragment was detached while the
                                    // upload ran.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            //订单生成后弹框结算
                                            menuWindow = new SelectPicPopupWindow(getActivity(),
                                                    itemsOnClick, 4, orderBean);
                                            //显示窗口
                                            menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_ll),
                                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                            // The activity window is dimmed to 0.5 while the popup
                                            // is open, and the dismiss listener restores it to 1.
                                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                            lp.alpha = 0.5f;
                                            getActivity().getWindow().setAttributes(lp);
                                            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    WindowManager.LayoutParams lp = getActivity().getWindow()
                                                            .getAttributes();
                                                    lp.alpha = 1f;
                                                    getActivity().getWindow().setAttributes(lp);
                                                }
                                            });

                                        }
                                    });
                                    LogUtils.e("++++++++++++++++++++++1+++++++++++++++++");
                                }
                            }).start();
                        } else {
                            // This branch runs with no voucher. The callback is already on the
                            // main thread through observeOn, so runOnUiThread runs the block at
                            // once.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //订单生成后弹框结算
                                    menuWindow = new SelectPicPopupWindow(getActivity(),
                                            itemsOnClick, 4, orderBean);
                                    //显示窗口
                                    menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_ll),
                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                    lp.alpha = 0.5f;
                                    getActivity().getWindow().setAttributes(lp);
                                    menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                            lp.alpha = 1f;
                                            getActivity().getWindow().setAttributes(lp);
                                        }
                                    });

                                }
                            });
                            LogUtils.e("++++++++++++++++++++++2+++++++++++++++++");
                        }

                    }
                });
    }


    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, which also restores the window alpha. Each button then
            // passes an activity class name, the order, the price formatted by
            // MoneyEncoder.getRMBStyle and PayUtil.PAY_FUKUAN to PayUtil.doPay.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_scan:
                    //收款扫码
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder
                            .getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);
                    break;
                case R.id.btn_card:
                    // Card payment is diverted to showDialogBandSn when the stored have-sales-man
                    // flag is not "1" and the auth flag is "2", "3" or "D"; every other
                    // combination pays by card.
                    if (!CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
                        if ("2".equals(CBAPIHelper.getAuthFlag(getActivity())) || "3".equals(CBAPIHelper.getAuthFlag(getActivity())) || "D".equals(CBAPIHelper.getAuthFlag(getActivity()))) {
                            showDialogBandSn();
                            return;
                        }
                    }
                    //收款刷卡
                    PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder
                            .getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);
                    break;
                case R.id.btn_NFC:
                    //收款闪付
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder
                            .getRMBStyle(orderBean.orderPrice), PayUtil.PAY_FUKUAN);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 确认信息并付款
     */
    private void showPayPersonInfo(final String mobile, String amount) {
        //判断是否是自己的账号
        if (mobile.equals(CBAPIHelper.getCustomersBean().mobile)) {
            //是，则直接跳转
            requestPay();
        } else {
            // For a payee other than the logged-in customer, a non-cancelable dialog shows the
            // payee and amount, and only its positive button calls requestPay. The amount
            // parameter is used for display only, because requestPay reads the field.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage("您正在向 " + mobile + " 账号付款，金额：" + amount + "元");
            builder.setNegativeButton(R.string.alert_cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.alert_true_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestPay();
                }
            });
            builder.show();
        }
    }

    /**
     * 显示是否需要绑定sn弹窗
     */
    private void showDialogBandSn() {
        // Uses a custom cancel/ok layout; ok opens the manual SN input screen through
        // CommonActivity.TYPE_MANUAL_INPUT_SN, and either button closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(true);
        final AlertDialog dlg = dialog.create();

        TextView cancle = (TextView) view.findViewById(R.id.text_cancel);
        TextView ok = (TextView) view.findViewById(R.id.text_ok);
        ok.setText("修改价格");
        cancle.setText("暂不更新");
        TextView content = (TextView) view.findViewById(R.id.text_content);
        content.setText("是否需要更新价格");

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(getActivity(),
                        CommonActivity.TYPE_MANUAL_INPUT_SN));
                dlg.cancel();
            }
        });
        dlg.show();
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow() {
        // Each call builds a new PopupWindow and replaces window. Its three options come back to
        // onViewClick as the first, second and third cases.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_select_option, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        //设置PopupWindow可触
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Dims the activity to 0.5 just before showing, after the line above has reset it to 1.
        backgroundAlpha(0.5f);
        window.setOutsideTouchable(true);
        try {
            // Anchored to uploadLayout only for its window token, since the popup is placed at the
            // bottom of the screen; a failure to show is printed rather than thrown.
            window.showAtLocation(uploadLayout, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are attached after showing, which works because the clicks can only happen
        // once the popup is visible.
        view.findViewById(R.id.first).setOnClickListener(this);
        view.findViewById(R.id.second).setOnClickListener(this);
        view.findViewById(R.id.third).setOnClickListener(this);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK is ignored, so a cancelled camera, gallery or crop
        // leaves isUpload and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    Uri uri = intent.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // managedQuery resolves the gallery content URI to the file path in the DATA
                    // column; any failure along the way, including a missing row, ends in the
                    // toast below.
                    Cursor mCursor = getActivity().managedQuery(uri, proj, null, null, null);
                    int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    mCursor.moveToFirst();
                    //获取图片的路径
                    String path = mCursor.getString(column_index);
                    File avatarFile = new File(path);
                    Uri avaterUri = Uri.fromFile(avatarFile);
                    // Crops from the picked file, but the crop output still goes to imageUri, so
                    // the gallery original is not overwritten.
                    startPhotoZoom(avaterUri);
                } catch (Exception e) {
                    showToast("图片获取失败!");
                }
            } else if (requestCode == 0) {
                startPhotoZoom(Uri.fromFile(imageFile));
            } else if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    showToast("裁剪成功");
                    //拍摄照片显示出来
                    uploadImage.setVisibility(View.VISIBLE);
                    // Clearing the URI first forces ImageView to reload, because setImageURI
                    // ignores a URI equal to the one it already shows and the path never changes.
                    uploadImage.setImageURI(null);
                    uploadImage.setImageURI(imageUri);
                    uploadLayout.setVisibility(View.GONE);
                    isUpload = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToast("取消裁剪");
                } else {
                    showToast("裁剪失败");
                }
            }
        }
    }

    /**
     * 开始裁剪的方法
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Launches a crop activity on the given image. It writes a JPEG to imageUri and returns
        // with request code 2, where the preview is shown and isUpload is set.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 2);
    }

    /**
     * 精确金额监听
     */
    private void amountFormDouable() {
        // Guards the amount field as the user types: a leading dot clears the field, and more than
        // two decimals are cut, not rounded. Example: "1.2345" becomes "1.23", with the cursor
        // moved to the end.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String substring = s.toString();
                if (substring == null || "".equals(substring)) {
                    return;
                } else if (substring.startsWith(".")) {
                    amountEdit.setText("");
                } else if (substring.contains(".") && substring.substring(substring.indexOf(".") + 1, substring
                        .length()).length() > 2) {
                    // substring1 keeps the two digits after the dot and substring2 keeps
                    // everything up to and including the dot.
                    String substring1 = substring.substring(substring.indexOf(".") + 1, substring.indexOf(".") + 3);
                    String substring2 = substring.substring(0, substring.indexOf(".") + 1);
                    // setText fires this watcher again, but the new text has at most two decimals,
                    // so the second pass changes nothing.
                    amountEdit.setText(substring2 + substring1);
                    amountEdit.requestFocus();
                    amountEdit.setSelection(amountEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }
}
