/*
 * Stand-in for org.json.XML of org.json:json. That artifact is served, but its XML class is built on that
 * artifact's own JSONObject and JSONTokener, which differ from (and would clash with) Android's org.json
 * classes. This one converts XML text to Android's JSONObject the same way: an element with neither
 * attributes nor child elements becomes its text value, any other element a JSONObject of its attributes
 * and children (text under "content"); repeated names become a JSONArray; numbers and true/false become
 * numbers and booleans.
 */
package org.json;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject result = new JSONObject();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    result.accumulate(name, parseElement(parser));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException("Malformed XML: " + e.getMessage());
        }
        return result;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object parseElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
        }
        boolean hasChildren = false;
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.accumulate(name, parseElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unclosed element");
            }
            event = parser.next();
        }
        String content = text.toString().trim();
        if (!hasChildren && object.length() == 0) {
            return content.length() == 0 ? "" : stringToValue(content);
        }
        if (content.length() > 0) {
            object.accumulate("content", stringToValue(content));
        }
        return object;
    }

    private static Object stringToValue(String string) {
        if (string.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (string.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (string.equalsIgnoreCase("null")) {
            return JSONObject.NULL;
        }
        char first = string.isEmpty() ? ' ' : string.charAt(0);
        boolean leadingZero = string.length() > 1 && first == '0' && string.charAt(1) != '.';
        if (((first >= '0' && first <= '9') || first == '-') && !leadingZero) {
            try {
                if (string.indexOf('.') < 0 && string.indexOf('e') < 0 && string.indexOf('E') < 0) {
                    long value = Long.parseLong(string);
                    if (value == (int) value) {
                        return (int) value;
                    }
                    return value;
                }
                return Double.valueOf(string);
            } catch (NumberFormatException ignore) {
                // not a number: kept as text
            }
        }
        return string;
    }
}
