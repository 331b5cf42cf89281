package com.rennemex.dianshua.api.backend.bean;

import java.io.Serializable;

/**
 * Envelope of the backend's JSON answers: success is 1 when the call went through, result holds
 * the payload.
 */
public class BaseBean<T> implements Serializable {

    public int success;
    public T result;

    @Override
    public String toString() {
        return "BaseBean{success=" + success + ", result=" + result + "}";
    }
}
