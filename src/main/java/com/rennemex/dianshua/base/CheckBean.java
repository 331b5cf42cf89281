/*
 * Serializable pair of a value and a checked flag for selection lists; the one-argument
 * constructor leaves the flag false, and both fields can be changed later.
 */
package com.rennemex.dianshua.base;

import java.io.Serializable;

public class CheckBean<T> implements Serializable{
    private boolean isChecked;
    private T object;

    public CheckBean(T object) {
        this.object = object;
    }

    public CheckBean(boolean isChecked, T object) {
        this.isChecked = isChecked;
        this.object = object;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
