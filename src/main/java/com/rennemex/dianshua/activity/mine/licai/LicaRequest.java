package com.rennemex.dianshua.activity.mine.licai;

import android.content.Context;

import com.rennemex.dianshua.activity.mine.RequestWithWeb;

/**
 * Request to the licai (wealth / speed-loan) service. It is sent and signed like every
 * RequestWithWeb; the base URL names the service.
 */
public class LicaRequest extends RequestWithWeb {

    public LicaRequest(Context context, String url) {
        super(context, url);
    }
}
