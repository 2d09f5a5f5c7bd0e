/*
 * Represents one recorded event carrying a type id, name, message, optional value, a tag map and
 * timing, stored as a row of the A_Events table. A new event takes a random 16-hex-digit record id
 * and a nanoTime timestamp. Tags can be added until close, which also adds the result tag and sets
 * the duration from that timestamp. save writes the fields, with the tags serialized to JSON,
 * through a write session from SQLMoments, and load reads the rows for one moment id back into new
 * instances. Field-only Jackson detection means only the @JsonProperty fields appear in JSON.
 */
package com.misarel.sdk.core.events;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.misarel.mx.android.sqlite.SQLBinders;
import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.Event;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.apm.Tag;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventImpl<T extends Event<T>> implements Event<T>, Cloneable
{

    /**
     * Shared by save and load to turn the tag map into the data column and back.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private static final Random random = new SecureRandom();

    /**
     * Concrete raw map type, so Jackson has a class to build when load reads the data column back
     * into tags.
     */
    protected static class TagMap extends HashMap implements Map
    {
    }

    @JsonProperty
    private String message;
    @JsonProperty
    private String typeName;
    @JsonProperty
    protected TagMap tags;
    @JsonProperty
    String parentId;
    @JsonProperty
    private String name;
    @JsonProperty
    private String recordId;
    private long momentId;
    @JsonProperty
    private Integer typeId;
    @Getter
    @JsonProperty
    private long timestamp;
    @JsonProperty
    private Integer value;
    @Setter
    @JsonProperty
    private long duration;
    /**
     * Holds the tag JSON between serialization and insert in save, and the raw data column after
     * load.
     */
    private String dataAsJson;
    /**
     * True when the type's level is not logged at construction; value, message, typeName and tags
     * are then left unset.
     */
    private boolean skipSending;
    protected boolean closed;

    public String getId()
    {
        return recordId;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public String getName()
    {
        return name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(final String typeName)
    {
        this.typeName = typeName;
    }

    public void setName(String name) { this.name = name; }

    public boolean skipSending()
    {
        return skipSending;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public void close(final EventTag... tags)
    {
        closeEvent(null, tags);
    }

    @Override
    public void close(final String result, final EventTag... tags)
    {
        closeEvent(result, tags);
    }

    /**
     * Double-checked: the first test avoids locking on an already closed event, and the second
     * stops two threads that both passed it from closing twice. Tags must go in before closed is
     * set, because addTags ignores everything once closed is true.
     */
    private void closeEvent(final String result, final EventTag... tags)
    {
        if (closed)
            return;
        synchronized (this)
        {
            if (closed)
                return;
            if (result != null)
                addTag(ApmTag.result(result));
            addTags(tags);
            // Both values come from System.nanoTime, so duration is in nanoseconds; an event
            // created at 1,000,000 and closed at 4,500,000 gets 3,500,000.
            setDuration(System.nanoTime() - getTimestamp());
            closed = true;
        }
    }

    void setMomentId(long momentId)
    {
        this.momentId = momentId;
    }

    protected EventImpl()
    {
    }

    EventImpl(final com.misarel.sdk.api.events.EventType type, final Integer value, @Nullable final String message, final EventTag... tags)
    {
        this(type);
        // события с уровнем, который сейчас не логируется, не отправляются
        skipSending = !LogLevel.mustLog(type.getLogLevel());
        if (skipSending)
            return;

        typeName = type.getTypeName();
        this.value = value;
        // Shortening applies only when DEBUG is not logged and the type allows it, and in that
        // branch the tags are not added. A 100-character message keeps its first 63 characters, a
        // shorter one is kept whole, and null stays null because StringUtils.substring accepts it.
        if (!LogLevel.mustLog(LogLevel.DEBUG) && type.allowShortenMessage())
        {
            this.message = StringUtils.substring(message, 0, 63);    // обрезать сообщение до 63 символов
        }
        else
        {
            this.message = message;
            if (tags != null && tags.length != 0)
            {
                addTags(tags);
            }
        }
    }

    protected EventImpl(final com.misarel.sdk.api.events.EventType type)
    {
        // Formats a random long as 16 zero-padded hex digits: 255 gives 00000000000000ff and -1
        // gives ffffffffffffffff.
        recordId = String.format("%016x", random.nextLong());
        // nanoTime counts from an arbitrary origin rather than wall-clock time; closeEvent
        // subtracts it from a later reading.
        timestamp = System.nanoTime();
        typeId = type.getTypeId();
    }

    @Override
    public T addTag(final EventTag tag)
    {
        return addTags(tag);
    }

    @Override
    public T addTag(final String key, final Object value)
    {
        return addTags(new Tag(key, value));
    }

    @Override
    public T addTag(final ApmTag key, final Object value)
    {
        // A null ApmTag key leaves the tags unchanged and still returns this for chaining.
        return (key != null) ? addTags(new Tag(key.key(), value)) : (T) this;
    }

    @Override
    public final T addTags(final EventTag... tags)
    {
        // Nothing changes after close or for a null or empty array; the lock serializes writers to
        // the lazily created map.
        if (!closed && tags != null && tags.length > 0)
            synchronized (this)
            {
                if (!closed)
                {
                    if (this.tags == null)
                        this.tags = new TagMap();
                    // Tags with a null key are skipped, and a null value removes the key, so
                    // addTag("a", 1) followed by addTag("a", null) leaves no "a" entry. A repeated
                    // key keeps the last value.
                    for (EventTag tag : tags)
                        if (tag.key() != null)
                        {
                            if (tag.value() != null)
                                this.tags.put(tag.key(), tag.value());
                            else
                                this.tags.remove(tag.key());
                        }
                }
            }
        return (T) this;
    }

    protected Object getTagValue(ApmTag key)
    {
        // key must be non-null; returns null when no tag was ever added or the key is absent.
        return tags == null ? null : tags.get(key.key());
    }

    void save(SQLiteWriteSession parentSession)
    {
        // If serialization fails, only a debug line is logged and the row is still inserted, with
        // dataAsJson keeping its earlier value.
        if (tags != null && tags.size() > 0)
            try
            {
                dataAsJson = objectMapper.writeValueAsString(tags);
            }
            catch (Exception e)
            {
                Logger.DIRECT.d("Event Logger", "Cannot convert object " + this.getClass().getSimpleName() + " to Json: " + e.getMessage());
            }

        // The session is closed by try-with-resources after commit; any failure in the insert is
        // logged and swallowed, so callers get no error.
        try (SQLiteWriteSession session = SQLMoments.get().openWriteSession(parentSession, this))
        {
            ContentValues values = new ContentValues();
            values.put("momentId", momentId);
            values.put("typeId", typeId);
            values.put("timestamp", timestamp);
            values.put("value", value);
            values.put("message", message);
            values.put("data", dataAsJson);
            values.put("typeName", typeName);
            values.put("duration", duration);
            values.put("parentId", parentId);
            values.put("name", name);
            values.put("recordId", recordId);
            session.insert("A_Events", values);
            session.commit();
        }
        catch (Exception e)
        {
            SQLiteWriteSession.Log.w(e);
        }
    }

    @Override
    public String toString()
    {
        // Prints only the type id, so "" + null yields the text null.
        return "" + typeId;
    }

    static List<EventImpl<?>> load(long momentId)
    {
        List<EventImpl<?>> events = new ArrayList<>();
        String[] args = new String[]{Long.toString(momentId)};
        try (SQLiteReadSession session = SQLMoments.get().openReadSession())
        {
            Cursor cursor = session.rawQuery("SELECT * FROM A_Events WHERE momentId = ?", args);
            // Columns are read by position 1 to 11, so the table's column order must match;
            // position 0 is not read. A failure on any row, such as bad tag JSON, ends the loop
            // and returns the events read so far.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                EventImpl<?> event = new EventImpl<>();
                event.momentId = cursor.getLong(1);
                event.typeId = SQLBinders.getInteger(cursor, 2);
                event.timestamp = cursor.getLong(3);
                event.value = SQLBinders.getInteger(cursor, 4);
                event.message = cursor.getString(5);
                event.dataAsJson = cursor.getString(6);
                event.typeName = cursor.getString(7);
                Long duration = SQLBinders.getLong(cursor, 8);
                // A null duration column becomes 0.
                event.duration = duration == null ? 0 : duration;
                event.parentId = cursor.getString(9);
                event.name = cursor.getString(10);
                event.recordId = cursor.getString(11);
                if (event.dataAsJson != null)
                    event.tags = objectMapper.readValue(event.dataAsJson, TagMap.class);

                events.add(event);
            }
        }
        catch (Exception e)
        {
            SQLiteReadSession.Log.w(e);
        }
        return events;
    }

    @NonNull
    @Override
    protected EventImpl<T> clone() throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy, so the clone shares the same TagMap instance.
        return (EventImpl<T>) super.clone();
    }

    protected void setParentId(String parentId)
    {
        this.parentId = parentId;
    }
}
