package com.rennemex.dianshua.activity.mine;

import com.rennemex.dianshua.cordova.BackWebViewActivity;

/**
 * Online customer-service chat: the web page given in the "url" extra, shown by
 * BackWebViewActivity (title from the page, back walks the page history).
 */
public class OnlineServiceWebViewActivity extends BackWebViewActivity {
}
