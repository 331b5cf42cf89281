/* Stand-in for the IM SDK's message factory (not served). */
package com.alibaba.mobileim.conversation;

import java.util.List;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(YWMessageType.SUB_TEXT, new YWMessageBody(text), 0, null);
    }

    public static YWMessage createImageMessage(String uri) {
        return new YWMessage(YWMessageType.SUB_IMAGE, new YWMessageBody(uri), 0, null);
    }

    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        return new YWMessage(YWMessageType.SUB_P2P_CUSTOM, body, 0, null);
    }

    public static YWMessage createTribeCustomMessage(YWCustomMessageBody body) {
        return new YWMessage(YWMessageType.SUB_TRIBE_CUSTOM, body, 0, null);
    }

    /**
     * @param atMembers user ids the message names, or null
     * @param atFlag    YWMessage.AT_ALL for everybody
     */
    public static YWMessage createTribeAtMessage(String content, List<String> atMembers, int atFlag) {
        return new YWMessage(YWMessageType.SUB_TEXT, new YWMessageBody(content), atFlag, atMembers);
    }

    /** The body holds the address; the coordinates travel in it as "address(longitude,latitude)" when there is no address. */
    public static YWMessage createGeoMessage(double longitude, double latitude, String address) {
        String content = address != null ? address : "(" + longitude + "," + latitude + ")";
        return new YWMessage(YWMessageType.SUB_GEO, new YWMessageBody(content), 0, null);
    }
}
