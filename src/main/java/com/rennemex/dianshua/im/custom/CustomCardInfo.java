/*
 * Plain holder pairing a card's type string with its data string.
 */
package com.rennemex.dianshua.im.custom;

public class CustomCardInfo {
    public String type;
    public String data;

}
