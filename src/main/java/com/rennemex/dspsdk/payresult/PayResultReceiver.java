/*
 * Waits for one pay-result broadcast on an action built from the app's package name and hands its
 * PayState and "payResponse" extras to the pending PayCallback. After that delivery it clears the
 * callback and unregisters. start stores a callback only when none is pending, and registers the
 * receiver while idle. reset restores idle, so the next start registers again.
 */
package com.rennemex.dspsdk.payresult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.rennemex.dspsdk.task.PayCallback;
import com.rennemex.dspsdk.task.PayState;

public final class PayResultReceiver {
    private Context context;
    private PayCallback callback;
    private boolean idle = true;
    private String resultAction = "";

    public PayResultReceiver(Context context) {
        this.context = context;
        // For a package named "com.example" the action becomes "com.example.payresult.ACTION".
        resultAction = this.context.getPackageName() + ".payresult.ACTION";
    }

    private void reset() {
        idle = true;
        callback = null;
        if (resultReceiver != null) {
            context.unregisterReceiver(resultReceiver);
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (resultAction.equals(intent.getAction())) {
                // With no callback pending the broadcast is dropped and the receiver stays
                // registered.
                if (callback != null) {
                    PayState payState = (PayState) intent.getSerializableExtra("PayState");
                    Bundle bundle = intent.getExtras();
                    String resultstr = bundle.getString("payResponse");
                    try {
                        callback.result(payState, resultstr);
                    } catch (Exception e) {
                        // errors thrown by the caller's callback are ignored
                    }
                    reset();
                }
            }
        }
    };

    public void register() {
        idle = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(resultAction);
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
    }

    public void start(PayCallback callback) {
        // A second start while a callback is pending is ignored, and the new callback is never
        // called.
        if (this.callback == null) {
            this.callback = callback;
            if (idle) {
                register();
            }
        }
    }

    public boolean isIdle() {
        return idle;
    }
}
