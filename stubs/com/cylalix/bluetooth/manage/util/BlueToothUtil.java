/* Stand-in for the TianYu reader SDK's Bluetooth state (not served): whether the reader link is up. */
package com.cylalix.bluetooth.manage.util;

public class BlueToothUtil {

    public static volatile boolean ACL_BT_CONN_STATE = false;
}
