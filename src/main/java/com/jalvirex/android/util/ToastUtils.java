package com.jalvirex.android.util;

/**
 * Same toast as com.jalvirex.android.common.ToastUtils, under the package some screens import.
 */
public class ToastUtils extends com.jalvirex.android.common.ToastUtils {
}
