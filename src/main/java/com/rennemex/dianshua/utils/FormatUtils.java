/*
 * Identity-number check that delegates entirely to IdcardValidatorUtil's 15/18-digit validation.
 */
package com.rennemex.dianshua.utils;

public class FormatUtils {

    /**
     * 校验身份证号码
     */
    public static boolean isIndetityCard(String idCard) {
        return IdcardValidatorUtil.isValidatedAllIdcard(idCard);
    }
}
