/*
 * Converts an XML stream to a JSONObject by walking it with Android's pull parser. toJson skips to
 * the first start tag and hands it to readElement, which recurses once per child element.
 * readElement returns a String, a JSONObject or, for elements named in orderedLists, a JSONArray.
 * Nothing is kept between calls; the parser and the partial JSON live on the stack of one
 * conversion.
 */
package com.v3d.equalcore.internal.utils.xml;

import android.util.Xml;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Turns an XML document into JSON: the root element becomes the only key of the result, each
 * element an object of its attributes and children, a child that repeats an array, an element with
 * only text its text (with attributes, the text goes under "content"). The children of the elements
 * named in orderedLists keep their order across names: they become an array of one-key objects,
 * {child name: child}.
 */
public final class XmlJsonConverter {

    private XmlJsonConverter() {
    }

    @NonNull
    public static JSONObject toJson(@NonNull InputStream xml, @NonNull Collection<String> orderedLists)
            throws XmlPullParserException, IOException, JSONException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(xml, null);
        JSONObject result = new JSONObject();
        int event = parser.getEventType();
        // Skips the prolog and anything else before the root; a document with no element at all
        // returns an empty object.
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        if (event == XmlPullParser.START_TAG) {
            String name = parser.getName();
            result.put(name, readElement(parser, orderedLists));
        }
        return result;
    }

    /**
     * Reads the element the parser stands on, up to its end tag.
     */
    @NonNull
    private static Object readElement(@NonNull XmlPullParser parser, @NonNull Collection<String> orderedLists)
            throws XmlPullParserException, IOException, JSONException {
        // An ordered element returns only the array built below, so its attributes and text never
        // reach the result.
        boolean ordered = orderedLists.contains(parser.getName());
        JSONObject object = new JSONObject();
        JSONArray orderedChildren = new JSONArray();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        // Each pass consumes one event. A nested readElement consumes its child through the
        // child's end tag, so the END_TAG that ends this loop is always this element's own.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                Object child = readElement(parser, orderedLists);
                if (ordered) {
                    orderedChildren.put(new JSONObject().put(name, child));
                } else if (object.has(name)) {
                    Object previous = object.get(name);
                    // The second child of a name turns the stored value into a two-element array,
                    // and later ones are appended: <a><b>1</b><b>2</b><b>3</b></a> gives
                    // {"b":["1","2","3"]}.
                    JSONArray array = previous instanceof JSONArray ? (JSONArray) previous : new JSONArray().put(previous);
                    object.put(name, array.put(child));
                } else {
                    object.put(name, child);
                }
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        if (ordered) {
            return orderedChildren;
        }
        // Text pieces around children are joined before trimming, so whitespace-only text adds no
        // "content" key. <a x="1"> hi </a> gives {"x":"1","content":"hi"}, while <a/> gives "".
        String content = text.toString().trim();
        if (!hasChildren && object.length() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            object.put("content", content);
        }
        return object;
    }
}
