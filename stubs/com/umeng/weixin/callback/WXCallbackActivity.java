/* Stand-in for the Umeng share SDK's WeChat callback screen (com.umeng, not served). Shares go through
   the system chooser, so WeChat never calls back here; the screen closes at once if it is opened. */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
