/*
 * Shows a business-income screen. Each resume resets it to placeholder text and fires two separate
 * background requests: one for the linked bank card and one for the available and total balances.
 * The balance reply fills both labels, stores the amounts in shared preferences and starts a ring
 * animation whose fill is the share of cash available in the total. The amount animator and ring
 * replays post to mHandler, which applies text and font size. The card reply fills the card fields
 * that the withdrawal and loan buttons pass to the drawing screen, and those buttons are gated on
 * registration age, a one-time agreement and the auth flag.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.activity.mine.licai.AccountUIAmountAnim;
import com.rennemex.dianshua.activity.mine.licai.UserAgreementDialog;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.entity.bean.UserCardInfo;
import com.rennemex.dianshua.api.login.APIXmlParse;
import com.rennemex.dianshua.api.login.ApiLoginHelper;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.constant.AppConstants;
import com.rennemex.dianshua.cordova.CordovaViewActivity;
import com.rennemex.dianshua.utils.JsonUtil;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.view.RoundProgressBar;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.HttpUtil;
import com.alreza.lib.utils.LogUtils;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 营业收入fragment
 */
public class FragmentOperatingReceipt extends BaseFragment {

    /**
     * mOutSum is the large cash-available figure, resized by text length in mHandler; mOutAllSum
     * is the total-balance line.
     */
    private TextView mOutSum, mOutAllSum;
    private RoundProgressBar mOutRoundProgressBar;
    /**
     * These stay empty until checkCardInfo delivers a card. An empty cardName is the signal every
     * click path uses to open the add-card screen instead of the drawing screen.
     */
    private String cardName = "";
    private String cardNum = "";
    private String cardIdx = "";
    private String cardTag = "";
    /**
     * These are the raw amount strings from the balance reply, kept so a PROGRESS message can
     * replay the ring with the same values.
     */
    private String cashAvailableAmt = "0.00";
    private String availableAmt = "0.00";
    /**
     * maxProgress is the ring's final fill as a percentage of a max of 100; progress is set back
     * to 0 at each animation start.
     */
    private int maxProgress = 0;
    private int progress = 0;
    /**
     * Each animation start increments this and keeps the new value, and its worker loops only
     * while the two still match, so a newer start ends the older loop. It is volatile so the
     * worker thread sees an increment made on the main thread.
     */
    private volatile int animGeneration = 0;
    /**
     * val is only ever incremented, once per step of every animation thread; isAmountAnim is true
     * while a worker loop is stepping.
     */
    private int val = 0;
    private boolean isAmountAnim = false;
    /**
     * This is the drawable id of the first card's bank logo, resolved in checkCardInfo.
     */
    private int cardImg;
    private View line;
    private Button accountLoanBtn;
    /**
     * The auth status code from CBAPIHelper, refreshed on each resume. The loan button proceeds
     * only for "3" or "D", and gotoAuth picks the next screen from it.
     */
    private String authenFlag;
    private RelativeLayout upInterestTreasureDefaultRellay;
    private RelativeLayout mRoundProgressBarLay;
    private LinearLayout mLicaiProfitView;


    /**
     * These are message codes for mHandler: BALANCE sets the large amount, TOTALAMOUNT the total
     * line, and PROGRESS replays the ring.
     */
    public static final int BALANCE = 406577;
    public static final int PROGRESS = 406578;
    public static final int TOTALAMOUNT = 427331;

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_operating_receipt;
    }

    @Override
    public String getPageName() {
        return FragmentOperatingReceipt.class.getSimpleName();
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        setActionTVTitle("营业收入");
        hideActionTVRight();
        // Read when the view is bound, and read again on each onResume.
        authenFlag = CBAPIHelper.getAuthFlag(getActivity());
        mOutSum = (TextView) view.findViewById(R.id.accountOutSumText);
        mOutAllSum = (TextView) view.findViewById(R.id.accountAllSumText);
        upInterestTreasureDefaultRellay = (RelativeLayout) view.findViewById(R.id.upInterestTreasureDefaultRellay);
        mRoundProgressBarLay = (RelativeLayout) view.findViewById(R.id.accountOutRoundProgressBarlay);
        mRoundProgressBarLay = (RelativeLayout) view.findViewById(R.id.accountOutRoundProgressBarlay);
        mOutRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.accountOutRoundProgressBar);
        line = view.findViewById(R.id.v_line);
        accountLoanBtn = (Button) view.findViewById(R.id.accountLoanBtn);
        accountLoanBtn.setOnClickListener(this);
        // Only tradeType "SD" hides the loan button and its divider. Any other value, null
        // included, shows them.
        if ("SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
            line.setVisibility(View.GONE);
            accountLoanBtn.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
            accountLoanBtn.setVisibility(View.VISIBLE);

        }
        view.findViewById(R.id.accountOutBalanceBtn).setOnClickListener(this);
        view.findViewById(R.id.accountPayRecordBtn).setOnClickListener(this);

        // The ring container is made a square of three fifths of the screen width, with the
        // division done first. For example, 1080 px gives 1080/5*3 = 648, and 1084 px also gives
        // 648.
        mRoundProgressBarLay.getLayoutParams().height = getDisplayMetrics(getActivity()).widthPixels / 5 * 3;
        mRoundProgressBarLay.getLayoutParams().width = getDisplayMetrics(getActivity()).widthPixels / 5 * 3;
        //初始化理财
        mLicaiProfitView = (LinearLayout) view.findViewById(R.id.lv_licai);
        // The wealth row opens a web view on a page packaged in the app's assets.
        mLicaiProfitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CordovaViewActivity.class).putExtra("url", "file:///android_asset/www/rwd_web/www/entry.html#/mainList"));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Loading();
        authenFlag = CBAPIHelper.getAuthFlag(getActivity());
        checkCardInfo(); // 查询账户信息
        getRenneMexAcctEnquiry();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 页面加载处理
     */
    private void Loading() {
        // Puts the screen into its waiting state, with placeholder text in both labels and an
        // empty ring, so figures from the previous visit are not shown while the requests run.
        mOutSum.setText("客官别急");
        mOutAllSum.setText("结余营业收入(元):" + "稍待片刻");
        mOutRoundProgressBar.setProgress(0);
        mOutRoundProgressBar.setRoundWidth(20);
        upInterestTreasureDefaultRellay.setVisibility(View.VISIBLE);
    }

    /**
     * The first argument is the total and the second the cash available. It starts the amount
     * animators, then fills the ring to the cash share on a worker thread over about 1.5 seconds.
     */
    private void doProgressBarAnim(String amount, String cashAmount) {

        // Both values go through Long.parseLong, so the strings must be whole numbers in digits.
        long hasAmount = Long.parseLong(amount);
        long outAmount = Long.parseLong(cashAmount);

        //漂亮的圆形进度条动画
        mOutRoundProgressBar.setProgress(0);

        // The animator is built on mHandler, so whatever it posts is applied there. The total is
        // started before the zero check, so the total line animates even when no cash is
        // available.
        AccountUIAmountAnim lendingMoneyAnim = new AccountUIAmountAnim(mHandler);
        lendingMoneyAnim.setBalanceAnim(2, amount + "");
        //余额为0.00

        if (outAmount == 0) {
            // With zero cash the large label is set directly and the method returns before any
            // ring work, which leaves the ring at the 0 set above.
            mOutSum.setText("" + "0.00");
            return;
        }
        lendingMoneyAnim.setBalanceAnim(1, cashAmount + "");

        // The raw strings are compared, and identical text gives a full ring.
        if (amount.equals(cashAmount)) {
            maxProgress = 100;

        } else {
            // This is an integer percentage: cash 1234 of total 5000 gives 123400/5000 = 24. Under
            // 1 becomes 2, so cash 1 of 1000 still shows a sliver. 100 or more becomes 98, so only
            // identical strings give a full ring.
            maxProgress = (int) ((outAmount * 100) / hasAmount);
            if (maxProgress <= 0) {
                maxProgress = 2;
            }
            if (maxProgress >= 100) {
                maxProgress = 98;
            }
        }

        // With the max fixed at 100, each step of the loop is one percent.
        mOutRoundProgressBar.setMax(100);
        progress = 0;
        final int target = maxProgress;
        // target is a final copy for the thread to read. The generation is taken by pre-increment,
        // so it differs from every earlier run's value.
        final int generation = ++animGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop body runs only when target is above 0, so the sleep below never
                // divides by zero. A newer animation makes this one stop.
                int step = 0;
                while (step < target && generation == animGeneration) {
                    isAmountAnim = true;
                    step++;
                    val++;
                    mOutRoundProgressBar.setProgress(step);

                    try {
                        // Each step sleeps 1500/target ms, so a fill lasts about 1.5 seconds
                        // whatever its size: 24 steps of 62 ms, or 98 steps of 15 ms.
                        Thread.sleep(1500 / target);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This is cleared once the loop exits, whether it reached target or saw a newer
                // generation.
                isAmountAnim = false;
            }
        }).start();

    }

    //UI线程, 更新banlace UI
    public Handler mHandler = new Handler(Looper.myLooper()) {
        // Built on the looper of the thread that creates the fragment, it takes its text from
        // msg.obj for the two label cases. Unknown codes are ignored.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BALANCE:
                    mOutSum.setText("" + msg.obj.toString());
                    int length = msg.obj.toString().length();

                    // Font size steps down as the text grows: up to 9 characters 33, 10 gives 30,
                    // 11 to 12 gives 28, 13 to 14 gives 26, and anything else, the empty string
                    // included, gives 25. For example, "12,345.67" has 9 characters and gets 33.
                    if (length > 0 && length <= 9) {
                        mOutSum.setTextSize(33f);

                    } else if (9 < length && length <= 10) {
                        mOutSum.setTextSize(30f);
                    } else if (10 < length && length <= 12) {
                        mOutSum.setTextSize(28f);
                    } else if (12 < length && length <= 14) {
                        mOutSum.setTextSize(26f);
                    } else {
                        mOutSum.setTextSize(25f);
                    }
                    break;
                case TOTALAMOUNT:
                    mOutAllSum.setText("结余营业收入(元): " + msg.obj.toString());
                    break;
                case PROGRESS:
                    // Replays the ring using the amounts last stored by getRenneMexAcctEnquiry.
                    doProgressBarAnim(availableAmt, cashAvailableAmt);
                    break;
                default:
                    break;

            }

        }
    };


    @Override
    public void onClickActionRight() {
        super.onClickActionRight();
        // Opens the turnover screen for a result, with request code 1.
        startActivityForResult(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_SHOP_TURNOVER_SCREEN), 1);


    }

    @Override
    public void onViewClick(View view) {
        // All three buttons route here through the listener set in bindView.
        switch (view.getId()) {
            case R.id.accountOutBalanceBtn:
                // A value of 0 blocks withdrawal with a dialog. This check comes before the
                // agreement, so blocked users never see the agreement.
                if (CBAPIHelper.getIsRegister90Days(getActivity()) == 0) {
                    is90DaysDialog();
                    return;
                }
                LogUtils.e("cardnum:" + cardName);
                // The flag defaults to false, so a user who has never accepted sees the agreement,
                // while SD-type users skip it. Accepting there runs the same card check as below.
                if (!SharedPreferencesHelper.getInstance(getActivity()).getBoolean("first_account", false) &&
                        !"SD".equals(CBAPIHelper.getCustomersBean().tradeType)) {
                    showUserAgreementDialog();
                    return;
                }
                // cardName holds the last card reply, which may predate this resume. When it is
                // empty the user is sent to add a card; otherwise the card fields go to the
                // drawing screen tagged from 32.
                if (cardName.length() <= 0) {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ADD_CARD));
                } else {
                    Bundle bundles = new Bundle();
                    bundles.putInt("from", 32);
                    bundles.putInt("id", cardImg);
                    bundles.putString("cardname", cardName);
                    bundles.putString("cardnum", cardNum);
                    bundles.putString("cardIdx", cardIdx);
                    bundles.putString("cardTag", cardTag);
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING, bundles));
                }
                break;
            case R.id.accountPayRecordBtn:
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_TRANSACTION));
                break;
            case R.id.accountLoanBtn://我的贷款界面
                // Only auth flags "3" and "D" proceed. They then follow the same card check as
                // withdrawal, but the bundle is tagged from 48, and every other flag gets the auth
                // prompt.
                if (authenFlag.equals("3") || authenFlag.equals("D")) {
                    LogUtils.e("cardnum:" + cardName);
                    if (cardName.length() <= 0) {
                        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ADD_CARD));
                    } else {
                        Bundle bundles = new Bundle();
                        bundles.putInt("from", 48);
                        bundles.putInt("id", cardImg);
                        bundles.putString("cardname", cardName);
                        bundles.putString("cardnum", cardNum);
                        bundles.putString("cardIdx", cardIdx);
                        bundles.putString("cardTag", cardTag);
                        startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING, bundles));
                    }
                } else {
                    showDialogAuth("您目前尚未认证通过，暂时不能使用该功能，是否现在去认证");
                }
                break;
        }

    }


    private void is90DaysDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.custom_dialog, null);
        builder.setView(v);
        builder.setCancelable(true);

        TextView dialog_text = (TextView) v.findViewById(R.id.custom_dialog_text);
        TextView dialog_btn = (TextView) v.findViewById(R.id.custom_dialog_btn);

        dialog_text.setText("90天内注册用户咱不能使用该功能");
        dialog_btn.setText("知道了");

        dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button finishes the host activity, not just the dialog. Dismissing with
                // back, allowed by setCancelable(true), leaves the screen open.
                getActivity().finish();
            }
        });


        builder.create().show();
    }

    /**
     * 弹出授权
     *
     * @param msg 提示内容
     */
    private void showDialogAuth(String msg) {
        // OK runs gotoAuth before closing the dialog, while Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(v);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        TextView textCancel = (TextView) v.findViewById(R.id.text_cancel);
        TextView textOK = (TextView) v.findViewById(R.id.text_ok);
        TextView textContent = (TextView) v.findViewById(R.id.text_content);

        textContent.setText(msg);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        textOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAuth();

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * 做跳转,判断下个页面
     */
    private void gotoAuth() {
        // An empty flag or any of 0, 4, 7, C, E and 5 goes to ID upload. Every other value, null
        // included, since no equals call matches it, passes the flag to the real-name screen; for
        // example, "1" goes there.
        if ("".equals(authenFlag) || "0".equals(authenFlag) || "4".equals(authenFlag)
                || "7".equals(authenFlag) || "C".equals(authenFlag) || "E".equals(authenFlag) || "5".equals(authenFlag)) {
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_UPLOAD_ID));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.SP_KEY_AUTHENFLAG, authenFlag);
            startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MY_REAL_NAME, bundle));

        }
    }


    private void showUserAgreementDialog() {
        // Accepting stores first_account as true so later taps skip this dialog, then repeats the
        // card check with from 32. Declining writes false, so the agreement appears again on the
        // next tap.
        final UserAgreementDialog dialog = new UserAgreementDialog.
                Builder().get(getActivity());
        dialog.showDialog();
        dialog.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesHelper.getInstance(getActivity()).putBoolean("first_account", true);
                if (cardName.length() <= 0) {
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_ADD_CARD));
                } else {
                    Bundle bundles = new Bundle();
                    bundles.putInt("from", 32);
                    bundles.putInt("id", cardImg);
                    bundles.putString("cardname", cardName);
                    bundles.putString("cardnum", cardNum);
                    bundles.putString("cardIdx", cardIdx);
                    bundles.putString("cardTag", cardTag);
                    startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_DRAWING, bundles));

                }
            }
        });
        dialog.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesHelper.getInstance(getActivity()).putBoolean("first_account", false);
            }
        });
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        Resources mResources;
        // With no context, for example when getActivity() returns null after detach, system
        // resources supply the metrics instead.
        if (context == null) {
            mResources = Resources.getSystem();

        } else {
            mResources = context.getResources();
        }
        DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();

        return mDisplayMetrics;
    }

    /**
     * 获取可用营业收益
     */
    private void getRenneMexAcctEnquiry() {
        // Builds the enquiry XML, posts it as the requestXml form field on an io thread and hands
        // the raw reply to the main thread. bindUntilEvent(DESTROY) ends the subscription when the
        // fragment is destroyed, so later callbacks are dropped.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String requestXML = null;
                HashMap<String, String> map = new HashMap<>();
                try {
                    requestXML = ApiLoginHelper.getRenneMexAcctEnquiry(getActivity());
                    map.put("requestXml", requestXML);
                    requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + requestXML);
                    // Success emits the whole reply once. Any exception, network failure included,
                    // reaches onError, which shows a toast.
                    subscriber.onNext(requestXML);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("vvvvvonError:" + e.toString());
                showToast("获取营业额失败");
            }

            @Override
            public void onNext(String s) {
                try {
                    // Response code "0000" means success. The labels show the decoded money text
                    // with the currency sign removed, while the raw values are saved to
                    // preferences and given to the ring animation.
                    if (APIXmlParse.getRespCode4Xml(s).equals("0000")) {
                        cashAvailableAmt = APIXmlParse.getStr4Xml(s, "cashAvailableAmt");
                        availableAmt = APIXmlParse.getStr4Xml(s, "availableAmt");
                        mOutSum.setText("" + MoneyEncoder.decodeFormat(cashAvailableAmt).replace("￥", ""));
                        mOutAllSum.setText("结余营业收入(元):" + MoneyEncoder.decodeFormat(availableAmt).replace("￥", ""));

                        SharedPreferencesHelper.getInstance(getActivity()).putString("cashAvailableAmt", cashAvailableAmt); // 可用余额
                        SharedPreferencesHelper.getInstance(getActivity()).putString("availableAmt", availableAmt); // 余额
                        doProgressBarAnim(availableAmt, cashAvailableAmt);

                    } else {
                        // If a failure description contains the re-login phrase, message 5 goes to
                        // the host's baseHandler, which requires the host to be a BaseActivity.
                        // Other failures show the description.
                        if (APIXmlParse.getRespDesc4Xml(s).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);
                        } else {
                            showToast(APIXmlParse.getRespDesc4Xml(s));
                        }
                    }
                } catch (XmlPullParserException e) {
                    // A reply that cannot be parsed gets the same toast as a network failure.
                    e.printStackTrace();
                    showToast("获取营业额失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("获取营业额失败");
                }
            }
        });

    }


    /**
     * 校验用户卡信息
     */
    private void checkCardInfo() {

        LogUtils.e("==============checkCardInfo===================");
        // Posting, parsing and the success check all run on the io thread. The main thread
        // receives only a ready UserCardInfo, emitted when the code is "0000" and the message is
        // not "无记录". In that "无记录" case nothing is emitted, so the card fields keep their previous
        // values.
        Observable.create(new Observable.OnSubscribe<UserCardInfo>() {
            @Override
            public void call(Subscriber<? super UserCardInfo> subscriber) {

                String requestXML = null;
                HashMap<String, String> map = new HashMap<>();
                try {
                    requestXML = ApiLoginHelper.checkCardInfo(getActivity(), "01", "00", "20");
                    map.put("requestXml", requestXML);

                    requestXML = HttpUtil.postMethod("https://app.payservice.example/unifiedAction.do", map);
                    LogUtils.e("请求服务器数据..................requestXML:" + requestXML);

                    String respCode = APIXmlParse.getRespCode4Xml(requestXML);
                    LogUtils.e("请求服务器数据..................:" + APIXmlParse.getRespDesc4Xml(requestXML) + "<<<<<<<<<" + APIXmlParse.getStr4Xml(requestXML, "data"));
                    // The card list arrives as JSON inside the XML data element and is mapped to
                    // UserCardInfo.
                    UserCardInfo userCardInfo = JsonUtil.getInstance().get(APIXmlParse.getStr4Xml(requestXML, "data"), UserCardInfo.class);

                    if (userCardInfo != null) {
                        LogUtils.e("..................:" + userCardInfo.toString() + "......................" + userCardInfo.getResult().getMessage());
                    }
                    if (!"0000".equals(respCode)) {

                        // The re-login message is sent from the io thread, and the handler
                        // delivers it on its own looper. No error is emitted in that case.
                        if (APIXmlParse.getRespDesc4Xml(requestXML).contains("重新登录")) {
                            ((BaseActivity) getActivity()).baseHandler.sendEmptyMessage(5);

                        } else {
                            subscriber.onError(new Throwable("获取信息失败" + APIXmlParse.getRespDesc4Xml(requestXML)));
                        }
                        return;
                    } else {
                        if (!userCardInfo.getResult().getMessage().equals("无记录")) {
                            subscriber.onNext(userCardInfo);
                            subscriber.onCompleted();
                        }
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<UserCardInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserCardInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                LogUtils.e("vvvvvonError:" + e.toString());
                showToast("网络异常");
            }

            @Override
            public void onNext(UserCardInfo info) {

                // Stores the card count, then uses only the first card. Its logo is the drawable
                // "bank_" plus its bankId, so "102" gives bank_102; when no such drawable exists
                // getIdentifier returns 0 and bank_000 is used.
                CBAPIHelper.setUserCard(getActivity(), info.getResultBean().size());
                int resId = getActivity().getResources().getIdentifier("bank_" + info.getResultBean().get(0).getBankId(), "drawable", getActivity().getPackageName());
                int id;
                if (resId == 0) {
                    id = getActivity().getResources().getIdentifier("bank_000", "drawable", getActivity().getPackageName());
                } else {
                    id = resId;
                }

                cardImg = id;
                cardName = info.getResultBean().get(0).getBankName();
                LogUtils.e("==============cardName===================" + cardName);

                String cardNumber = info.getResultBean().get(0).getAccountNo();
                // cardNum and cardTag both get the last four characters of the account number, so
                // "1234567890123456" gives "3456".
                cardNum = cardNumber.substring((cardNumber.length() - 4), cardNumber.length());
                cardIdx = info.getResultBean().get(0).getCardIdx();
                cardTag = cardNumber.substring((cardNumber.length() - 4), cardNumber.length());
                LogUtils.e("id:" + cardImg + "      name:" + cardName + "     num:" + cardNumber);

            }
        });
    }


}
