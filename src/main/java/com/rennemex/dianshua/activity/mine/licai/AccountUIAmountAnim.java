package com.rennemex.dianshua.activity.mine.licai;

import android.os.Handler;

import com.rennemex.dianshua.activity.mine.FragmentOperatingReceipt;
import com.rennemex.dianshua.utils.MoneyEncoder;

/**
 * Counts an amount up from zero in about one second and hands each step, as yuan text without
 * the currency sign, to the handler: type 1 as FragmentOperatingReceipt.BALANCE, type 2 as
 * FragmentOperatingReceipt.TOTALAMOUNT. Amounts are given in fen.
 */
public class AccountUIAmountAnim {
    private static final int STEPS = 20;
    private static final long STEP_MILLIS = 50;

    private final Handler mHandler;

    public AccountUIAmountAnim(Handler handler) {
        mHandler = handler;
    }

    public void setBalanceAnim(int type, String amountFen) {
        final int what = type == 1 ? FragmentOperatingReceipt.BALANCE : FragmentOperatingReceipt.TOTALAMOUNT;
        final long total = Long.parseLong(amountFen);
        for (int i = 1; i <= STEPS; i++) {
            long value = total * i / STEPS;
            String text = MoneyEncoder.decodeFormat(String.valueOf(value)).replace("￥", "");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, text), STEP_MILLIS * i);
        }
    }
}
