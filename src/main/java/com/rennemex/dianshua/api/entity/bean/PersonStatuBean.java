/*
 * Generic wrapper with a boolean success flag beside a person payload of type T.
 */
package com.rennemex.dianshua.api.entity.bean;

public class PersonStatuBean<T> {

    public boolean success;
    public T person;
}
