package com.rennemex.dianshua.api.entity.bean;

import android.content.Intent;

/**
 * Event carrying the bank card scanner's activity result to the screen that asked for the scan.
 */
public class ScanBankCardBean {

    private int resultCode;
    private Intent data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
