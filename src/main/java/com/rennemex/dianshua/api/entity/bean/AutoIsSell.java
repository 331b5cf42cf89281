package com.rennemex.dianshua.api.entity.bean;

/**
 * Answer of the automatic store opening; message is shown when the store could not be opened.
 */
public class AutoIsSell {

    private String message;

    public String getMessage() {
        return message;
    }
}
