/* Stand-in for the hybrid web framework's base fragment activity (com.android.thinkive, not served):
   starts the framework with the application context; subclasses build their screen. */
package com.android.thinkive.framework.compatible;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.thinkive.framework.ThinkiveInitializer;

public abstract class TKFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThinkiveInitializer.getInstance().initialize(this);
        super.onCreate(savedInstanceState);
    }

    protected abstract void initViews();

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract void initData();
}
