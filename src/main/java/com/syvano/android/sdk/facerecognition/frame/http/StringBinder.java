/*
 * Binder that returns the response text unchanged as its bound String.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

public abstract class StringBinder extends ResponseBinder<String>{
    @Override
    protected String bindData(String data) {
        return data;
    }
}
