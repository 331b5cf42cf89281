package com.dramevex.pipe.xml;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * XML to JSON: an element becomes a key; its attributes and child elements become members of its
 * object, a text-only element becomes a string, repeated elements become an array, and text next
 * to attributes or children is kept under "content".
 */
public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    accumulate(root, name, readElement(parser));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new JSONException(e.getMessage());
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        return root;
    }

    /**
     * The parser stands on the element's start tag; it is left on its end tag.
     */
    private static Object readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException, JSONException {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                accumulate(obj, name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        String content = text.toString().trim();
        if (obj.length() == 0) {
            return content;
        }
        if (content.length() > 0) {
            accumulate(obj, "content", content);
        }
        return obj;
    }

    private static void accumulate(JSONObject obj, String key, Object value) throws JSONException {
        Object old = obj.opt(key);
        if (old == null) {
            obj.put(key, value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(old);
            array.put(value);
            obj.put(key, array);
        }
    }
}
