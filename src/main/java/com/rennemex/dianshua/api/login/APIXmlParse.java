package com.rennemex.dianshua.api.login;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the gateway's <JFPay> answers: respCode ("0000" is success), respDesc and any other
 * element, such as data (a JSON string) or cashAvailableAmt.
 */
public class APIXmlParse {

    public static String getRespCode4Xml(String xml) throws XmlPullParserException, IOException {
        return getStr4Xml(xml, "respCode");
    }

    public static String getRespDesc4Xml(String xml) throws XmlPullParserException, IOException {
        return getStr4Xml(xml, "respDesc");
    }

    /**
     * Text of the first element named tag, "" when the answer has no such element.
     */
    public static String getStr4Xml(String xml, String tag) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.nextText();
            }
            event = parser.next();
        }
        return "";
    }
}
