/*
 * Empty subclass taking all WeChat callback handling from Umeng's WXCallbackActivity.
 */
package com.rennemex.dianshua.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
