package com.jalvirex.android.common;

/**
 * Same toast as ToastUtils, under the name some screens use.
 */
public class ToastUtil extends ToastUtils {
}
