/*
 * Callback interface invoked on keyboard cancellation, receiving the money text.
 */
package com.rennemex.dianshua.view.keyboard;

public interface KeyboardListener {
    /**
     * 键盘取消
     *
     * @param moneyStr
     */
    public void onKeyboardCancel(String moneyStr);

}
