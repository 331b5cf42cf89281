/*
 * Passes PipeRequestParams straight to the base doPost and doGet, so url resolution, cache key and
 * plugin handling are those of AsyncHttpRequest.
 */
package com.dramevex.pipe.request;

import android.content.Context;

public class GeneralRequest extends AsyncHttpRequest implements PipeRequest<PipeRequestParams>{
    public GeneralRequest(Context context,String baseUrl){
        super(context,baseUrl);
    }
    @Override
    public void post(PipeRequestParams param, PipeResponse r) {
        doPost(param, r);

    }

    @Override
    public void get(PipeRequestParams param, PipeResponse r) {
        doGet(param, r);
    }
}
