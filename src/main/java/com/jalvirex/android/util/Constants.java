package com.jalvirex.android.util;

/**
 * Same constants as com.jalvirex.android.common.Constants, under the package some screens import.
 */
public class Constants extends com.jalvirex.android.common.Constants {
}
