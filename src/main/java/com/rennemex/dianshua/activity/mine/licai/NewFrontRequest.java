package com.rennemex.dianshua.activity.mine.licai;

import android.content.Context;

import com.rennemex.dianshua.activity.mine.RequestWithWeb;

/**
 * Request to the front service (account type, merchant status, ...). It is sent and signed like
 * every RequestWithWeb; the base URL names the service.
 */
public class NewFrontRequest extends RequestWithWeb {

    public NewFrontRequest(Context context, String url) {
        super(context, url);
    }
}
