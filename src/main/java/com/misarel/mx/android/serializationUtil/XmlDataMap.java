/*
 * Parses an XML string once, in the constructor, into a table keyed by dot-joined element paths
 * such as "root.item". Each path holds one entry per occurrence of that element, in document
 * order. Each entry keeps the element's text and a lazily created attribute table. Lookups either
 * expect a single entry for a path or index into its list, with getEntryData enforcing which form
 * a path has. The find methods filter a path's list with a predicate.
 */
package com.misarel.mx.android.serializationUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReadableTable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unused")
public final class XmlDataMap {

    /**
     * Supplies an empty list for a path that has none yet; the constructor's contents.get calls
     * rely on this before appending an entry.
     */
    private final LazyInitStrictHashtable<String, LinkedList<EntryData>> contents = new LazyInitStrictHashtable<String, LinkedList<EntryData>>() {
        @Override
        protected LinkedList<EntryData> onInitializeFromKey(String key) {
            return new LinkedList<>();
        }
    };

    /**
     * Parser and read errors are wrapped in InstantiationException. Example: <root><item
     * id="1">a</item><item id="2">b</item></root> gives one entry under "root" and two under
     * "root.item", the first with value "a" and attribute id=1.
     */
    public XmlDataMap(@NonNull String xmlContent) throws InstantiationException {
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlContent));

            // pathStack holds the names of the open elements; completeKeys holds the joined path
            // of each open element so a TEXT event can find its owner.
            LinkedList<String> pathStack = new LinkedList<>();
            LinkedList<String> completeKeys = new LinkedList<>();

            int nType = parser.getEventType();
            while (nType != XmlPullParser.END_DOCUMENT) {
                switch (nType) {
                    case XmlPullParser.START_TAG:
                        pathStack.addLast(parser.getName());
                        // The path joins every open element name, so the same tag name under
                        // different parents lands under different keys.
                        String sPath = IterableOps.elementsToStringSeparatedBy(".", pathStack);
                        completeKeys.addLast(sPath);
                        // A new entry is appended for each start tag, so repeated siblings build
                        // up a list; the attributes are then copied into that newest entry.
                        contents.get(sPath).addLast(new EntryData());
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            contents.get(sPath).getLast().__getAttrMap().add(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text goes to the newest entry of the innermost open element and
                        // overwrites any earlier text. With mixed content, only the last text
                        // chunk stays, including whitespace-only text after a child closes.
                        contents.get(completeKeys.getLast()).getLast().value = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Both stacks pop together, so completeKeys always lines up with
                        // pathStack.
                        pathStack.removeLast();
                        completeKeys.removeLast();
                        break;
                    default: break;
                }
                nType = parser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            throw new InstantiationException(ex);
        }
    }

    /**
     * Calls the handler once per stored path, with that path's entries viewed as IEntryData.
     */
    public void __iterateThroughContents(Action2<String, Iterable<IEntryData>> iterationHandler) {
        for (String key : contents.__getInternalInstance().__getKeys()) {
            //noinspection unchecked
            iterationHandler.invoke(key, IterableOps.convertToCommonSuperclass(contents.get(key)));
        }
    }

    /**
     * Needs exactly one entry at path; otherwise getEntryData throws IllegalArgumentException.
     */
    public String getPropertyValue(@NonNull String path) {
        return getEntryData(path, null).value;
    }

    /**
     * Needs a path with other than one entry. index goes straight to LinkedList.get, so an
     * out-of-range index throws IndexOutOfBoundsException.
     */
    public String getPropertyArrayElementValue(@NonNull String path, int index) {
        return getEntryData(path, index).value;
    }

    /**
     * The same single-entry rule as getPropertyValue applies before the attribute lookup.
     */
    public String getPropertyAttr(@NonNull String path, @NonNull String attrName) {
        return getEntryData(path, null).__getAttrMap().get(attrName);
    }

    public String getPropertyArrayElementAttr(@NonNull String path, @NonNull String attrName, int index) {
        //noinspection ConstantConditions
        return getEntryData(path, index).__getAttrMap().get(attrName);
    }

    /**
     * Returns the first matching entry in document order, or null; unlike getEntryData, it accepts
     * paths with any number of entries.
     */
    @Nullable
    public IEntryData tryFindPropertyArrayElement(@NonNull String path, @NonNull Func1<IEntryData, Boolean> whereClause) {
        if (whereClause == null) throw new NullArgumentException("whereClause");
        for (int i = 0; i < contents.get(path).size(); i++) {
            if (whereClause.invoke(contents.get(path).get(i))) return contents.get(path).get(i);
        }
        return null;
    }

    /**
     * Collects every matching entry, in document order, into a new list that may be empty.
     */
    public Iterable<IEntryData> findPropertyArrayElements(@NonNull String path, @NonNull Func1<IEntryData, Boolean> whereClause) {
        if (whereClause == null) throw new NullArgumentException("whereClause");
        ArrayList<IEntryData> result = new ArrayList<>();
        for (int i = 0; i < contents.get(path).size(); i++) {
            if (whereClause.invoke(contents.get(path).get(i))) result.add(contents.get(path).get(i));
        }
        return result;
    }

    /**
     * An unknown path throws. A size of exactly one forbids an index, and any other size,
     * including zero, demands one.
     */
    private EntryData getEntryData(@NonNull String path, @Nullable Integer index) {
        if (!contents.containsKey(path)) {
            throw new IllegalArgumentException("Could not find entry for path \"" + path + "\".");
        }
        if (contents.get(path).size() == 1) {
            if (index != null) throw new IllegalArgumentException("Index was provided but is not an array.");
        } else {
            if (index == null) throw new IllegalArgumentException("Is array but no index was provided.");
        }
        return index != null ?
                contents.get(path).get(index) :
                contents.get(path).getFirst();
    }

    /**
     * value is assigned directly by the constructor's TEXT handling; attrMap is created on first
     * access through either getter.
     */
    private static final class EntryData implements IEntryData {
        public String value;
        private StrictHashtable<String, String> attrMap;

        @Override
        public String getValue() { return value; }

        @Override
        public IReadableTable<String, String> getAttrMap() { return __getAttrMap(); }

        @Override
        public StrictHashtable<String, String> __getAttrMap() {
            if (attrMap == null) attrMap = new StrictHashtable<>();
            return attrMap;
        }
    }

    /**
     * getAttrMap and __getAttrMap return the same table, the latter typed so it can be written to,
     * which the constructor uses to add attributes.
     */
    public interface IEntryData {
        String getValue();
        IReadableTable<String, String> getAttrMap();
        StrictHashtable<String, String> __getAttrMap();
    }

    /**
     * Thrown by the constructor with the parser's exception as its cause.
     */
    public static final class InstantiationException extends Exception {
        public InstantiationException(Throwable cause) {
            super(cause);
        }

        public InstantiationException(String details) {
            super(details);
        }
    }

}
