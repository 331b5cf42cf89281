/*
 * Implements a money-collection screen with a built-in calculator, then sends the chosen amount to
 * the backend and opens the payment options. Every key and the confirm button share one click
 * handler, onViewClick. It records accepted keys in TipCommand, uses TipChecker and TipShow to
 * lock out a key that breaks the expression rules, and on "=" hands the expression to the inner
 * calc class, which writes the result to input and the expression to mem. The confirm button
 * validates input as the amount and calls requestReceive, whose popup choices in itemsOnClick
 * start a payment flow. getSalesMan runs at bind time and stores the flag the card choice later
 * reads.
 */
package com.rennemex.dianshua.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.common.CommonActivity;
import com.rennemex.dianshua.api.CBAPIHelper;
import com.rennemex.dianshua.api.backend.bean.BaseBean;
import com.rennemex.dianshua.api.bbc.BBCApi;
import com.rennemex.dianshua.api.entity.bean.OrderDetailBean;
import com.rennemex.dianshua.api.entity.bean.SalesManBean;
import com.rennemex.dianshua.base.BaseActivity;
import com.rennemex.dianshua.base.BaseFragment;
import com.rennemex.dianshua.location.LocationHelper;
import com.rennemex.dianshua.utils.ACache;
import com.rennemex.dianshua.utils.MoneyEncoder;
import com.rennemex.dianshua.utils.PayUtil;
import com.rennemex.dianshua.view.SelectPicPopupWindow;
import com.trello.rxlifecycle.FragmentEvent;
import com.alreza.lib.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:收款片段
 */
public class FragmentReceiveMoney extends BaseFragment {

    private Button confirmBtn;
    /**
     * Holds the typed expression and, after "=", the computed result or an error text; the confirm
     * button reads this text as the amount.
     */
    private EditText input;
    /**
     * After an evaluation this shows the original expression followed by "="; requestReceive also
     * sends its text as the second argument of postPayReceive.
     */
    private TextView mem;//结果显示区
    /**
     * The index equals the digit: InitWigdet puts the zero key in btn[0] through the nine key in
     * btn[9].
     */
    private TextView[] btn = new TextView[10];// 数字键
    private TextView div, mul, sub, add, equal, bksp;// 运算符、等号与退格键
    private TextView left, right, dot, c;// 括号、小数点与清除键
    /**
     * str_old keeps the expression exactly as typed when "=" is pressed, for mem and error
     * messages; str_new is the rewritten form passed to calc.process.
     */
    public String str_new, str_old;
    /**
     * vbegin makes the next printed key replace the input instead of appending. tip_lock goes
     * false when TipShow rejects a key and is reset at the end of each click. equals_flag is false
     * only between an evaluation and the next key.
     */
    public boolean vbegin = true, tip_lock = true, equals_flag = true;
    //输入缓冲区
    String[] TipCommand = new String[500];
    /**
     * TipCommand stores one accepted key per slot and tip_i counts them; TipChecker treats
     * TipCommand[tip_i - 1] as the previous key and scans slots 0 to tip_i to count dots and
     * brackets.
     */
    int tip_i = 0;
    /**
     * Amount string sent to the server; the two-decimal dialog may replace it with a rounded value
     * before requestReceive runs.
     */
    String amount;
    /**
     * Set from a successful receive response and read by itemsOnClick to start the payment.
     */
    OrderDetailBean orderBean;

    /**
     * Created anew for each successful receive response and dismissed by itemsOnClick.
     */
    private SelectPicPopupWindow menuWindow;
    @Override
    public String getPageName() {
        return FragmentReceiveMoney.class.getSimpleName();
    }

    /**
     * Widgets must be looked up before listeners are attached, because AllWigdetListener
     * dereferences every field. getSalesMan runs here so the salesman flag can be stored before
     * the card option reads it.
     */
    @Override
    public void bindView(View mContentView) {
        super.bindView(mContentView);
        InitWigdet(mContentView);
        AllWigdetListener();
        setActionTVTitle("收款");
        hideActionTVRight();

        getSalesMan();
    }

    /**
     * 初始化计算器
     */
    private void InitWigdet(View mContentView) {
        // input与mem分别为输入输出区和结果显示区
        input = (EditText) mContentView.findViewById(R.id.input);
        mem = (TextView) mContentView.findViewById(R.id.mem);
        btn[0] = (TextView) mContentView.findViewById(R.id.zero);
        btn[1] = (TextView) mContentView.findViewById(R.id.one);
        btn[2] = (TextView) mContentView.findViewById(R.id.two);
        btn[3] = (TextView) mContentView.findViewById(R.id.three);
        btn[4] = (TextView) mContentView.findViewById(R.id.four);
        btn[5] = (TextView) mContentView.findViewById(R.id.five);
        btn[6] = (TextView) mContentView.findViewById(R.id.six);
        btn[7] = (TextView) mContentView.findViewById(R.id.seven);
        btn[8] = (TextView) mContentView.findViewById(R.id.eight);
        btn[9] = (TextView) mContentView.findViewById(R.id.nine);
        div = (TextView) mContentView.findViewById(R.id.divide);
        mul = (TextView) mContentView.findViewById(R.id.mul);
        sub = (TextView) mContentView.findViewById(R.id.sub);
        add = (TextView) mContentView.findViewById(R.id.add);
        equal = (TextView) mContentView.findViewById(R.id.equal);
        bksp = (TextView) mContentView.findViewById(R.id.bksp);
        left = (TextView) mContentView.findViewById(R.id.left);
        right = (TextView) mContentView.findViewById(R.id.right);
        dot = (TextView) mContentView.findViewById(R.id.dot);
        c = (TextView) mContentView.findViewById(R.id.c);
        confirmBtn = (Button) mContentView.findViewById(R.id.receiver_confirm_btn);
    }

    /**
     * 给计算器每个按键添加监听器
     */
    private void AllWigdetListener() {
        // All keys share this fragment as their listener. onViewClick tells the confirm button
        // apart by its id and the calculator keys by their displayed text.
        for (int count = 0; count < 10; count++)
            btn[count].setOnClickListener(this);
        div.setOnClickListener(this);
        mul.setOnClickListener(this);
        sub.setOnClickListener(this);
        add.setOnClickListener(this);
        equal.setOnClickListener(this);
        bksp.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        dot.setOnClickListener(this);
        c.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }


    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.receiver_confirm_btn) {
            // A missing cached latitude, or one equal to that exact string, starts a new location
            // request; validation continues without waiting for it.
            String lat = ACache.get(getActivity()).getAsString("latitude");
            if ("4.9E-324".equals(lat) || lat == null)
                LocationHelper.getInstance(getActivity()).startLocation();
            amount = input.getText().toString();
            // "NA" is the text showError(1) writes after a division by zero, so neither an error
            // result nor an empty field can be sent.
            if ("NA".equals(amount) || "".equals(amount)) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("收款金额必须为一个计算结果值或直接输入值").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                alertDialog.show();
                return;
            }
            // "0" is what AC and backspace leave in the field. "0.00" passes this check but is
            // stopped by the range check below.
            if ("0".equals(amount)) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("请输入收款金额").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                alertDialog.show();
                return;
            }
            final double dou;
            try {
                // An unevaluated expression such as "3+4" throws NumberFormatException here and
                // shows the same dialog as "NA".
                dou = Double.parseDouble(amount);
            } catch (Exception e) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("收款金额必须为一个计算结果值或直接输入值").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                alertDialog.show();
                return;
            }
            // For example, 0.005 and 9999999.5 are both rejected with a toast, while 0.01 and
            // 9999999 pass.
            if (dou < 0.01 || dou > 9999999.00) {
                showToast("请输入0.01～9999999之间的数值");
                return;
            }

            if (amount.contains(".")) {
                // The -1 limit keeps a trailing empty piece, so "5." gives split[1] = "" and is
                // accepted. "12.3456" has four decimals and opens the dialog; agreeing formats the
                // parsed value as "12.35".
                String[] split = amount.split("\\.", -1);
                String decimal = split[1];
                char[] chars = decimal.toCharArray();
                if (chars.length > 2) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("您输入的小数位数过多，是否同意保留2位有效数字？").setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            amount = String.format("%.2f", dou);
                            requestReceive();
                        }
                    }).setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清空输入
                            input.setText("");
                            // Declining resets the calculator to its start state, so the next key
                            // replaces the text instead of appending to it.
                            mem.setText("");
                            vbegin = true;
                            tip_i = 0;
                            tip_lock = true;
                            equals_flag = true;
                        }
                    }).create();
                    alertDialog.show();
                } else {
                    requestReceive();
                }
            } else {
                requestReceive();
            }
        }
        String buf, cal;
        // Calculator keys are identified by their label text, so the comparisons below ("←", "AC",
        // "=") must match the labels in the layout.
        String keys = ((TextView) v).getText().toString();// 获取按键内容
        String exp = input.getText().toString(); // 输出内容
        // Runs on the first key after an evaluation. If the result is a valid expression, an
        // operator or ")" continues from it: its characters are copied into TipCommand and vbegin
        // goes false. For example, result "7" then "+" gives tip_i 1 and display "7+". A digit
        // instead replaces the result, because vbegin is still true. Error text fails right() and
        // resets the field to "0".
        if (!equals_flag && "0123456789.()+-×÷".indexOf(keys) != -1) {
            if (right(exp)) {
                if ("+-×÷)".indexOf(keys) != -1) {//前面的运算符
                    for (int i = 0; i < exp.length(); i++) {
                        TipCommand[tip_i] = String.valueOf(exp.charAt(i));
                        tip_i++;
                    }
                    vbegin = false;
                }
            } else {  //排除错误的输入
                input.setText("0");
                vbegin = true;
                tip_i = 0;
                tip_lock = true;
            }
            equals_flag = true;
        }

        // Checks the key against the last accepted key, or against "#" when nothing is recorded,
        // so an invalid key clears tip_lock before the recording step below.
        if (tip_i > 0) {  //键盘的联想输入
            TipChecker(TipCommand[tip_i - 1], keys);
        } else if (tip_i == 0)
            TipChecker("#", keys);

        // When TipChecker rejects a key it is neither recorded nor printed, so TipCommand stays
        // aligned with the displayed characters.
        if ("0123456789.()+-×÷".indexOf(keys) != -1 && tip_lock) {
            TipCommand[tip_i] = keys;
            tip_i++;
        }
        if ("0123456789.()+-×÷".indexOf(keys) != -1 && tip_lock)   //输出一个字符
            print(keys);
        else if (keys.compareTo("←") == 0 && equals_flag) {     //删除一个字符 例：退格
            // Outside an evaluation, backspace trims one character, or resets to "0" when one
            // character remains or the text is not a valid expression.
            if (right(exp)) {
                if (exp.length() > 1)
                    input.setText(exp.substring(0, exp.length() - 1));
                else if (exp.length() == 1) {
                    input.setText("0");
                    vbegin = true;
                    tip_i = 0;
                }
            } else {
                input.setText("0");
                vbegin = true;
                tip_i = 0;
            }
            // A lone "-" left after trimming is treated as empty and reset.
            if (input.getText().toString().compareTo("-") == 0 || equals_flag == false) {
                input.setText("0");
                vbegin = true;
                tip_i = 0;
            }
            tip_lock = true;
            // Drops the last recorded key to mirror the removed character; after a reset tip_i is
            // already 0 and stays there.
            if (tip_i > 0) tip_i--;
        } else if (keys.compareTo("←") == 0 && equals_flag == false) {
            // Backspace right after an evaluation clears the whole result, not one character.
            input.setText("0");
            vbegin = true;
            tip_i = 0;
            tip_lock = true;
        } else if (keys.compareTo("AC") == 0) {   //删除所有字符
            input.setText("0");
            mem.setText("0");
            vbegin = true;
            tip_i = 0;
            tip_lock = true;
            equals_flag = true;
        } else if (keys.compareTo("=") == 0 && tip_lock && right(exp) && equals_flag) {
            tip_i = 0;
            tip_lock = false;
            equals_flag = false;
            str_old = exp;
            vbegin = true;
            buf = exp;
            // Each "-" becomes "-1×" so the parser reads every minus as an operator on a
            // multiplied term. "5-3" becomes "5-1×3" = 5-3 = 2, and a leading "-2+3" becomes
            // "-1×2+3" = 1.
            cal = buf.replaceAll("-", "-1×");
            str_new = cal;
            // A fresh calc per evaluation; all of its stacks are local to process, so nothing
            // carries over between evaluations.
            calc cal1 = new calc();
            cal1.process(str_new);
        }
        // A lock therefore affects only the key that triggered it; the next click is checked again
        // from scratch.
        tip_lock = true;

    }

    /**
     * 请求收款
     */
    private void requestReceive() {
        // The subscription is bound to the fragment's DESTROY event, so no callback runs after
        // destruction. The request runs on the io scheduler and its callbacks on the main thread.
        BBCApi.getIntance().postPayReceive(amount, mem.getText().toString())
                .compose(this.<OrderDetailBean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetailBean>() {
                    @Override
                    public void onError(Throwable e) {
                        showToast("onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(OrderDetailBean orderBean) {

                        if (orderBean == null) {
                            showToast("生成订单失败");
                        } else {
                            // Kept in the field because itemsOnClick reads it after the user picks
                            // a payment method.
                            FragmentReceiveMoney.this.orderBean = orderBean;
                            LogUtils.e("++++++++++++++++++++++3+++++++++++++++++");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The popup is anchored at the bottom centre of ll_receive.
                                    // The window is dimmed to alpha 0.5 while it is open, and the
                                    // dismiss listener restores alpha 1.
                                    menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick, 5, orderBean);
                                    //显示窗口

                                    menuWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_receive), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                    lp.alpha = 0.5f;
                                    getActivity().getWindow().setAttributes(lp);
                                    //关闭时恢复background透明度为1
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

                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first also fires the dismiss listener, which restores the window alpha
            // before a payment screen opens.
            menuWindow.dismiss();

            // Each method passes orderBean, its price formatted by MoneyEncoder.getRMBStyle, and
            // PAY_SHOUKUAN to PayUtil.doPay, then finishes the host activity.
            switch (v.getId()) {
                case R.id.btn_NFC:
                    PayUtil.doPay("com.rennemex.dspsdk.act.PayNFCActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUKUAN);
                    getActivity().finish();
                    break;
                case R.id.btn_scan:
                    PayUtil.doPay("com.rennemex.dspsdk.act.NoCardPayActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUKUAN);
                    getActivity().finish();
                    break;
                case R.id.btn_card:
                    // The card path reads the flag stored by getSalesMan; with "1" it pays
                    // directly. Otherwise, auth flags "2", "3" or "D" show the price dialog
                    // instead of paying and keep the activity open. The activity is finished in
                    // the other card cases.
                    if (CBAPIHelper.getHaveSalesMan(getActivity()).equals("1")) {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUKUAN);

                    } else if ("2".equals(CBAPIHelper.getAuthFlag(getActivity())) || "3".equals(CBAPIHelper.getAuthFlag(getActivity())) || "D".equals(CBAPIHelper.getAuthFlag(getActivity())) ) {
                        showDialogBandSn();
                        break;
                    } else {
                        PayUtil.doPay("com.rennemex.dspsdk.act.CardPayActivity", (BaseActivity) getActivity(), orderBean, MoneyEncoder.getRMBStyle(orderBean.orderPrice), PayUtil.PAY_SHOUKUAN);
                    }

                    getActivity().finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 显示修改价格弹框
     */
    private void showDialogBandSn() {

        // Opens a two-button dialog. The cancel button just closes it; the confirm button opens
        // CommonActivity for manual serial entry and then closes it. The host activity stays open,
        // so the user can return to this screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = View.inflate(getActivity(), R.layout.cancle_ok_dialog, null);
        builder.setView(inflate);
        builder.setCancelable(true);
        final android.app.AlertDialog dialog = builder.create();
        // 初始化控件
        TextView tvCancle = (TextView) inflate.findViewById(R.id.text_cancel);
        TextView tvOk = (TextView) inflate.findViewById(R.id.text_ok);
        tvOk.setText("修改价格");
        tvCancle.setText("暂不更新");
        TextView message = (TextView) inflate.findViewById(R.id.text_content);
        message.setText("是否需要更新价格");
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommonActivity.getLaunchIntent(getActivity(), CommonActivity.TYPE_MANUAL_INPUT_SN));
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * 获取推荐人的信息
     */
    private void getSalesMan() {
        // Looks up the salesman by the logged-in customer's mobile number. A failure only logs and
        // toasts and leaves any previously stored flag unchanged.
        BBCApi.getIntance()
                .getSalesMan(CBAPIHelper.getCustomersBean().mobile)
                .compose(this.<BaseBean<SalesManBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBean<SalesManBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("获取推荐人失败：" + e.getMessage());
                        showToast(R.string.fragment_my_get_man_flase);
                    }

                    @Override
                    public void onNext(BaseBean<SalesManBean> response) {
                        LogUtils.e("fragmentreceivamoney==推荐人:    " + response.success);
                        // "" + success stores, for example, 1 as "1", the exact string the card
                        // option compares against.
                        CBAPIHelper.setHaveSalesMan(getActivity(), "" + response.success);
                        // Name and phone are stored only on success 1; other values update the
                        // flag alone.
                        if (response.success == 1) {
                            LogUtils.e("fragmentreceivamoney==推荐人:" + response.result.getSalesMan() + "    " + response.success);
                            CBAPIHelper.setSalesMan(getActivity(), response
                                    .result
                                    .getSalesMan());
                            CBAPIHelper.setSalesManPhone(getActivity(), response
                                    .result
                                    .getSalesManPhone());

                        }

                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * 确定是否为合法下一个命令
     */
    private void TipChecker(String pcom, String pinput) {
        // Classifies the previous key (cmd) and the new key (item) as 1 "(", 2 ")", 3 ".", 4 digit
        // or 5 operator. The switch then turns a forbidden pair into an error code and an allowed
        // pair into 0. For example, "(" then "×" gives 1, "(" then "-" gives 0 (allowing a
        // negative), "5" then "(" gives 4, "+" then "+" gives 5, and ")" then a digit gives 2.
        int item = 0, cmd = 0;
        // At the start only "-" among the operators and ")" is allowed; "÷", "×", "+" and ")" get
        // -1.
        if (pcom.compareTo("#") == 0 && (pinput.compareTo("÷") == 0 || pinput.compareTo("×") == 0 || pinput.compareTo("+") == 0 || pinput.compareTo(")") == 0))
            item = -1;
        else if (pcom.compareTo("#") != 0) {
            if (pcom.compareTo("(") == 0) cmd = 1;
            else if (pcom.compareTo(")") == 0) cmd = 2;
            else if (pcom.compareTo(".") == 0) cmd = 3;
            else if ("0123456789".indexOf(pcom) != -1) cmd = 4;
            else if ("+-×÷".indexOf(pcom) != -1) cmd = 5;

            if (pinput.compareTo("(") == 0) item = 1;
            else if (pinput.compareTo(")") == 0) item = 2;
            else if (pinput.compareTo(".") == 0) item = 3;
            else if ("0123456789".indexOf(pinput) != -1) item = 4;
            else if ("+-×÷".indexOf(pinput) != -1) item = 5;

            switch (cmd) {
                case 1:
                    item = (item == 2 || (item == 5 && pinput.compareTo("-") != 0) || item == 6) ? 1 : 0;
                    break;
                case 2:
                    item = (item == 1 || item == 3 || item == 4 || item == 7) ? 2 : 0;
                    break;
                case 3:
                    item = (item == 3) ? 8 : ((item == 1 || item == 7) ? 3 : 0);
                    break;
                case 4:
                    item = (item == 1 || item == 7) ? 4 : 0;
                    break;
                case 5:
                    item = (item == 2 || item == 5 || item == 6) ? 5 : 0;
                    break;
                case 6:
                    item = (item == 2 || item == 5 || item == 6 || item == 7) ? 6 : 0;
                    break;
                case 7:
                    item = (item == 2 || item == 5 || item == 6 || item == 7) ? 7 : 0;
                    break;
                default:
                    item = 0;
                    break;
            }
        } else item = 0;
        // Counts dots since the last operator or bracket. For example, "1.2" followed by "."
        // counts one earlier dot and gives 8, while "1.2+3" followed by "." restarts the count at
        // "+" and is allowed.
        if (item == 0 && pinput.compareTo(".") == 0) {
            int calcnum = 0;
            for (int i = 0; i < tip_i; i++) {
                if (TipCommand[i].compareTo(".") == 0) calcnum++;
                if (TipCommand[i].compareTo("÷") == 0 || TipCommand[i].compareTo("×") == 0 || TipCommand[i].compareTo("-") == 0 || TipCommand[i].compareTo("+") == 0 || TipCommand[i].compareTo("(") == 0 || TipCommand[i].compareTo(")") == 0)
                    calcnum = 0;
            }
            if ((calcnum + 1) > 1) item = 8;
        }
        // A ")" with no unclosed "(" gives 10; for example, after "(2)" the balance is 0.
        if (item == 0 && pinput.compareTo(")") == 0) {
            int aaa = 0;
            for (int i = 0; i < tip_i; i++) {
                if (TipCommand[i].compareTo("(") == 0) aaa++;
                if (TipCommand[i].compareTo(")") == 0) aaa--;
            }
            if (aaa == 0) item = 10;
        }
        int aa = 0;
        // For "=", unclosed brackets give 9 with the missing count. For example, "(2+3" then "="
        // gives 9 and locks input, so the "=" branch in onViewClick is skipped. A balanced
        // expression ending in an operator gives 5.
        if (item == 0 && pinput.compareTo("=") == 0) {
            aa = 0;
            for (int i = 0; i < tip_i; i++) {
                if (TipCommand[i].compareTo("(") == 0) aa++;
                if (TipCommand[i].compareTo(")") == 0) aa--;
            }
            if (aa > 0) item = 9;
            else if (aa == 0 && "+-×÷".indexOf(pcom) != -1) {
                item = 5;
                aa = 0;
            } else aa = 0;
        }
        // The help code is 2 for AC, 4 for backspace and 0 otherwise; it only selects the usage
        // text in TipShow.
        int tmp1 = (pinput.compareTo("AC") == 0) ? 2 : 0;
        int tmp2 = (pinput.compareTo("←") == 0) ? 4 : tmp1;
        TipShow(aa, item, tmp2, pcom, pinput);
    }

    /**
     * 根据正确与否生成提示，出错时锁定输入
     */
    private void TipShow(int parantheses, int err, int help,
                         String cmd, String input) {
        String str = "";
        // Clearing tip_lock is the only effect other code reads: onViewClick then skips recording,
        // printing and evaluating for this key. The message text is built from err, and the help
        // suffix from help.
        if (err != 0) tip_lock = false;
        switch (err) {
            case -1:
                str = input + "  不能作为第一个算符\n";
                break;
            case 0:
                break;
            case 1:
                str = cmd + "  后应输入：数字/(/./-/函数 \n";
                break;
            case 2:
                str = cmd + "  后应输入：)/算符 \n";
                break;
            case 3:
                str = cmd + "  后应输入：)/数字/算符 \n";
                break;
            case 4:
                str = cmd + "  后应输入：)/./数字 /算符 \n";
                break;
            case 5:
                str = cmd + "  后应输入：(/./数字/函数 \n";
                break;
            case 6:
                str = cmd + "  后应输入：(/./数字 \n";
                break;
            case 7:
                str = cmd + "  后应输入：(/./数字 \n";
                break;
            case 8:
                str = "小数点重复\n";
                break;
            case 9:
                str = "不能计算，缺少 " + parantheses + " 个 )";
                break;
            case 10:
                str = "不需要  )";
                break;
        }
        switch (help) {
            case 1:
                str += "[MC 用法: 清除记忆 MEM]";
                break;
            case 2:
                str += "[C 用法: 归零]";
                break;
            case 3:
                str += "[DRG 用法: 选择 DEG 或 RAD]";
                break;
            case 4:
                str += "[Bksp 用法: 退格]";
                break;
        }
    }

    private void print(String in) {
        // The first key after a start or reset overwrites "0" or the last result; later keys
        // append.
        if (vbegin) input.setText(in);
        else input.append(in);
        vbegin = false;
    }

    /**
     * Returns true when every character is a digit, '.', an operator, a bracket or one of 'i',
     * 'o', 'a'; an empty string also returns true. "12+3" passes, while "NA" and the quoted error
     * texts fail.
     */
    private boolean right(String chk) {
        int i;
        for (i = 0; i < chk.length() && (chk.charAt(i) == '0' || chk.charAt(i) == '1' || chk.charAt(i) == '2' || chk.charAt(i) == '3' || chk.charAt(i) == '4' || chk.charAt(i) == '5' || chk.charAt(i) == '6' || chk.charAt(i) == '7' || chk.charAt(i) == '8' || chk.charAt(i) == '9' || chk.charAt(i) == '.' || chk.charAt(i) == '-' || chk.charAt(i) == '+' || chk.charAt(i) == '×' || chk.charAt(i) == '÷' || chk.charAt(i) == 'i' || chk.charAt(i) == 'o' || chk.charAt(i) == 'a' || chk.charAt(i) == '(' || chk.charAt(i) == ')'); i++) ;
        if (i == chk.length()) return true;
        else return false;
    }

    /**
     * Evaluates an infix expression with parallel stacks: ovalue for operands, opch for operator
     * characters and opr for their priorities.
     */
    public class calc {

        final int MAXLEN = 500;

        public void process(String input) {
            int sgn; /* 正负号 */
            int opr[] = new int[MAXLEN]; /* 运算符优先级栈 */
            double ovalue[] = new double[MAXLEN]; /* 操作数栈 */
            double value; /* 操作数 */
            char tempch = 0; /* 当前输入字符 */
            char opch[] = new char[MAXLEN]; /* 运算符栈 */
            // The tokenizer yields the numbers in order; a token is pulled each time the scan
            // reaches the first character of a number.
            StringTokenizer st = new StringTokenizer(input, "+-×÷()");// Processes the Input with delimiter () + - × and ÷
            int op = 0, ov = 0;
            sgn = 1;
            int prio = 0;
            int n = 0;
            int times = 0;

            for (int i = 0; i < input.length(); i++) {    //检取字符串中的合法信息
                tempch = input.charAt(i);
                // A "-" at the start or right after "(" sets sgn to -1 and is applied to the next
                // number instead of being pushed, because the operator test below requires sgn ==
                // 1.
                if (i == 0) {
                    if (tempch == '-') sgn = -1;
                } else {
                    if (input.charAt(i - 1) == '(') {
                        if (tempch == '-') sgn = -1;
                    }
                }
                if ((tempch <= '9' && tempch >= '0') || tempch == '.' || tempch == 'E') {
                    String token = st.nextToken();
                    tempch = input.charAt(i);
                    Log.e("guojs", tempch + "--->" + i);
                    // 跳过当前操作数的其余字符，tempch保持为操作数的首字符
                    char next = tempch;
                    // Advances i past the number; the adjustment below leaves i on the number's
                    // last character so the loop's i++ reaches the next one. For example, in
                    // "12+3" from i 0 the scan ends at i 3, i -= 2 gives 1, and the next pass
                    // reads '+'. tempch keeps the number's first character, so the bracket and
                    // operator tests skip it.
                    while (i < input.length() && ((next <= '9' && next >= '0') || next == '.' || next == 'E')) {
                        next = input.charAt(i++);
                        Log.e("guojs", "i的值为：" + i);
                    }
                    //  若操作数小于等于字符串的长度，则接着处理赋值的后一个字符
                    if (!(i < input.length())) i--;
                    else
                        i -= 2;
                    if (token.compareTo(".") == 0) ovalue[ov++] = 0;
                    else {
                        value = Double.parseDouble(token);
                        ovalue[ov++] = sgn * value;
                        sgn = 1;
                    }
                }
                //   若是“(”，标志着进入左括号

                if (tempch == 40) prio += 4;
                // Each bracket level shifts prio by 4, more than the gap between "+"/"-" (1) and
                // "×"/"÷" (2), so every operator inside a bracket outranks every operator outside.
                // For example, "2×(3+4)" pushes × at 2 and + at 5, then reduces 3+4 = 7 and 2×7 =
                // 14.
                if (tempch == ')') prio -= 4;
                if ((tempch == '-' && sgn == 1) || tempch == '+' || tempch == '×' || tempch == '÷') {
                    if (tempch == '+' || tempch == '-') n = prio + 1;
                    else if (tempch == '×' || tempch == '÷') n = prio + 2;
                    else n = prio + 4;
                    // Reducing while the stack top is greater than or equal to the new priority
                    // makes equal operators left-associative. For example, in "8-3-2" the second
                    // "-" first reduces 8-3 = 5, giving 5-2 = 3.
                    if (op != 0 && (opr[op - 1] >= n)) {        //若运算栈顶所存优先级不低于所设的优先级 则逐次处理运算符
                        int yunsuanfu;
                        for (yunsuanfu = ' ', times = op; times > 0 && opr[times - 1] >= n; times--) {
                            yunsuanfu = opch[times - 1];
                            switch (yunsuanfu) {
                                case '+':
                                    ovalue[ov - 2] = ovalue[ov - 2] + ovalue[ov - 1];
                                    break;
                                case '-':
                                    ovalue[ov - 2] = ovalue[ov - 2] - ovalue[ov - 1];
                                    break;
                                case '×':
                                    ovalue[ov - 2] = ovalue[ov - 2] * ovalue[ov - 1];
                                    break;
                                case '÷':
                                    // A zero divisor writes "NA" and returns before mem is
                                    // updated, so mem still shows the previous content.
                                    if (ovalue[ov - 1] == 0) {
                                        showError(1, str_old);
                                        return;
                                    }
                                    ovalue[ov - 2] = ovalue[ov - 2] / ovalue[ov - 1];
                                    break;
                            }
                            ov--;
                        }
                        opr[times] = n;
                        opch[times] = tempch;
                        op = times + 1;
                    } else {
                        opr[op] = n;
                        opch[op] = tempch;
                        op++;
                    }
                }
            }
            //   处理栈中剩余的运算符
            for (times = op; times > 0; ) {
                switch (opch[times - 1]) {
                    case '+':
                        ovalue[ov - 2] = ovalue[ov - 2] + ovalue[ov - 1];
                        break;
                    case '-':
                        ovalue[ov - 2] = ovalue[ov - 2] - ovalue[ov - 1];
                        break;
                    case '×':
                        ovalue[ov - 2] = ovalue[ov - 2] * ovalue[ov - 1];
                        break;
                    case '÷':
                        if (ovalue[ov - 1] == 0) {
                            showError(1, str_old);
                            return;
                        }
                        ovalue[ov - 2] = ovalue[ov - 2] / ovalue[ov - 1];
                        break;
                }
                ov--;
                times--;
            }

            // Any result above this bound shows the out-of-range text instead of a number.
            if (ovalue[0] > 7.3e306) {
                showError(3, str_old);
                return;
            }
            //   输出运算的表达式，及相应的结果
            FragmentReceiveMoney.this.input.setText(String.valueOf(FP(ovalue[0])));
            mem.setText(str_old + "=");
        }

        //   保留有效位数
        public double FP(double Rad) {
            // Formats to at most 13 decimals and parses back. For example, 0.1+0.2 =
            // 0.30000000000000004 becomes 0.3, so the field shows "0.3".
            DecimalFormat dF = new DecimalFormat("0.#############");
            return Double.parseDouble(dF.format(Rad));
        }

        //   计算阶乘
        public double N(double n) {
            // Multiplies 1 through the integer part of n; any n below 1 returns 1, and 3.5 gives
            // 6.
            double result = 1;
            for (int i = 1; i <= n; i++)
                result *= (double) i;
            return result;
        }

        public void showError(int err, String func) {
            // Code 1 writes "NA", which the confirm button rejects; codes 2 and 3 write the quoted
            // expression plus a message, which fails both right() and parseDouble.
            switch (err) {
                case 1:
                    input.setText("NA");
                    break;
                case 2:
                    input.setText("\"" + func + "\": 函数格式错误");
                    break;
                case 3:
                    input.setText("\"" + func + "\": 值太大了，超出范围");
                    break;
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fg_receive_money;
    }

    @Override
    public boolean isDisplayDefaultActionTV() {
        return true;
    }

}
