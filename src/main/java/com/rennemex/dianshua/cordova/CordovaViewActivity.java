package com.rennemex.dianshua.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Shows a Cordova page: the "url" extra (a bundled page such as
 * file:///android_asset/www/rwd_web/www/entry.html#/mainList), or the content page of
 * res/xml/config.xml when none is given. The plugins it can call are the ones config.xml registers.
 */
public class CordovaViewActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        loadUrl(url != null ? url : launchUrl);
    }
}
