/*
 * Parses a legacy shared-preferences XML file once, on first read, into a map of name to string.
 * The typed getters convert that text on each call and fall back to the default given. The map is
 * never reloaded, so later changes to the file are not seen.
 */
package com.v3d.equalcore.internal.utils.prefs;

import android.content.Context;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an old preferences file, in the XML form of Android's shared preferences, kept as
 * name.xml in the application's folder of the given name.
 */
public class XmlSharedPreferences {

    @NonNull
    private final File file;
    @Nullable
    private Map<String, String> values;

    public XmlSharedPreferences(@NonNull Context context, @NonNull String folder, @NonNull String name) {
        // getDir creates the folder if it is missing, so constructing an instance has that side
        // effect even when the file does not exist.
        file = new File(context.getDir(folder, Context.MODE_PRIVATE), name + ".xml");
    }

    public boolean fileExists() {
        return file.exists();
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        String value = values().get(key);
        return value != null ? value : defaultValue;
    }

    public int getInt(@NonNull String key, int defaultValue) {
        try {
            String value = values().get(key);
            // Text that is not an int, such as "abc" or "1.5", gives the default.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        String value = values().get(key);
        // Only "true", in any letter case, gives true. Text such as "yes" gives false.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * The entries of the file: the text of string entries, the value attribute of the others. An
     * unreadable file has none.
     */
    @NonNull
    private synchronized Map<String, String> values() {
        // The lock ensures the file is parsed only once even when getters race on several threads.
        if (values == null) {
            values = new HashMap<>();
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                String name = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        // A start tag such as <int name="count" value="3"/> stores "count" as "3"
                        // right away.
                        name = parser.getAttributeValue(null, "name");
                        String value = parser.getAttributeValue(null, "value");
                        if (name != null && value != null) {
                            values.put(name, value);
                        }
                    } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                        values.put(name, parser.getText());
                    } else if (event == XmlPullParser.END_TAG) {
                        // Resetting on the end tag keeps text that follows a closing tag from
                        // being filed under the previous name.
                        name = null;
                    }
                }
            } catch (Exception e) {
                // A missing or malformed file drops any partial entries, so every getter returns
                // its default. The map stays non-null, so the file is not read again.
                values.clear();
            }
        }
        return values;
    }
}
