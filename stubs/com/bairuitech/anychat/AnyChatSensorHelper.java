/* Stand-in for the AnyChat video SDK's sensor helper (com.bairuitech.anychat, not served): the video
   carries no picture here, so there is no orientation to follow. */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {

    public void InitSensor(Context context) {
    }
}
