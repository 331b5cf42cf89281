/*
 * Read-only reply holding one integer match result, with no setter.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 校验姓名与身份证号的返回：0 一致，-2 用户信息失效，其它不一致
 */
public class ValideCIDBeanResult {

    private int matchResult;

    public int getMatchResult() {
        return matchResult;
    }
}
