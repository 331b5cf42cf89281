/*
 * Read-only holder for the back side's issuing authority and validity text; both stay null until
 * filled.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证反面识别结果
 */
public class IDCardInfoBackFromPhotograph {

    private String issued_by;
    private String valid_date;

    public String getIssued_by() {
        return issued_by;
    }

    public String getValid_date() {
        return valid_date;
    }
}
