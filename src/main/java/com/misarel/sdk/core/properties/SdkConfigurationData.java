/*
 * Keeps a map from keys to ObservableProperty entries, creating an entry the first time any key is
 * touched. Setting a value or default notifies that property's observers and then this object's
 * own observers, passing the key. Properties marked persistent are put on a static queue, which a
 * background task drains by upserting rows into A_Properties. loadPersistent reads those rows
 * back, turning each stored key string into a Class, a static field value or a plain string, and
 * marks every loaded property persistent.
 */
package com.misarel.sdk.core.properties;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.java.Logger;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.configuration.PropertyKey;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class SdkConfigurationData extends Observable {

    /**
     * Static, so it is shared by every instance. A key can be queued many times; each save reads
     * the property's value at write time, so a duplicate only rewrites the same row.
     */
    private static final ConcurrentLinkedQueue<Object> writeCache = new ConcurrentLinkedQueue<>();

    /**
     * Keys may be any object; getKeyName stores PropertyKey and Class keys specially and all
     * others through toString().
     */
    protected ConcurrentHashMap<Object, ObservableProperty> properties = new ConcurrentHashMap<>();

    /* ********************************************************
        ================ PUBLIC METHODS ========================
       ******************************************************** */

    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object key) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // assigns the result. Reading an unknown key creates an empty entry.
        return (T) get(key).getValue();
    }

    /**
     * Observers fire only when setValue reports that the value actually changed.
     */
    public void setProperty(Object key, Object value) {
        if (key == null) return;
        ObservableProperty property = get(key);
        if (property.setValue(value))
            onChanged(key, property);
    }

    public void setDefault(Object key, Object defaultValue) {
        if (key == null) return;
        ObservableProperty property = get(key);
        if (property.setDefaultValue(defaultValue))
            onChanged(key, property);
    }

    /**
     * The observer is called directly, with this object as the Observable and the current value,
     * rather than through the property's own notification.
     */
    public void addPropertyObserver(Object key, Observer observer, boolean updateImmediately) {
        get(key).addObserver(observer);
        if (updateImmediately) observer.update(this, getProperty(key));
    }

    public void removePropertyObserver(Object key, Observer observer) {
        get(key).deleteObserver(observer);
    }

    public void removePropertyObservers(Object key) {
        get(key).deleteObservers();
    }

    /**
     * The property is flagged as changed first, so observers are told even when the value has not
     * changed.
     */
    public void notifyPropertyObservers(Object key) {
        final ObservableProperty property = get(key);
        property.forceChanged();
        property.notifyObservers(property.getValue());
    }

    /**
     * Unlike get, this returns null for an unknown key and adds no entry.
     */
    public ObservableProperty getPropertyObject(Object key) {
        return properties.get(key);
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect this object.
     */
    public ConcurrentHashMap<Object, ObservableProperty> getProperties() {
        return properties;
    }

    /**
     * A write is queued only when the persistent flag really changed or force is true, and only
     * when turning persistence on; turning it off leaves any stored row in place.
     */
    public void setPersistent(Object key, boolean isPersistent, boolean force) {
        if (key == null) return;
        ObservableProperty property = get(key);
        if (property.setPersistent(isPersistent) || force) {
            if (isPersistent) queueForWrite(key);
        }
    }

    public void loadPersistent() {
        try (SQLiteReadSession session = SQLProperties.get().openReadSession("Reading persistent properties...")) {
            // Columns are read by position: 1 is the key name, 2 the value type and 3 the
            // serialized value.
            Cursor c = session.rawQuery("SELECT * FROM A_Properties");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                final String keyName = c.getString(1);
                final Object key = getKeyFromString(keyName);
                final String valueType = c.getString(2);
                final String objectValue = c.getString(3);
                try {
                    // A value that cannot be parsed has its row deleted in a separate write
                    // session; any other failure is only logged and the loop moves on.
                    final Object value = ObservableProperty.valueAsObject(objectValue, valueType);
                    // Goes through setPersistentProperty, so when a loaded value differs from the
                    // current one, onChanged queues it to be written back.
                    setPersistentProperty(key, value);
                } catch (JsonProcessingException | ClassNotFoundException exception) {
                    Logger.DIRECT.e("SdkProperties", "Incorrect property format '" + key + "':\n" + ExceptionUtils.getStackTrace(exception));
                    try (SQLiteWriteSession writeSession = SQLProperties.get().openWriteSession("Deleting corrupted property")) {
                        writeSession.execSQL("DELETE FROM A_Properties WHERE key = ?", keyName);
                        writeSession.commit();
                    } catch (Exception ex) {
                        SQLiteWriteSession.Log.w(ex);
                    }
                } catch (Exception exception) {
                    Logger.DIRECT.e("SdkProperties", "Could not load property '" + key + "':\n" + ExceptionUtils.getStackTrace(exception));
                }
            }
        } catch (Exception exception) {
            SQLiteReadSession.Log.w(exception);
        }
    }

    /**
     * Synchronized so that two threads cannot each create a separate property for the same key. A
     * null key makes ConcurrentHashMap throw NullPointerException, so the setters check for null
     * before calling this.
     */
    private synchronized ObservableProperty get(Object key) {
        if (properties.get(key) == null) {
            properties.put(key, new ObservableProperty(key));
        }
        return properties.get(key);
    }

    private void setPersistentProperty(Object key, Object value) {
        if (key == null) return;
        ObservableProperty property = get(key);
        boolean changed = property.setValue(value);
        // The flag is set even when the value was unchanged, so loaded keys are always persistent.
        property.setPersistent(true);
        if (changed) onChanged(key, property);
    }

    /**
     * Queues the write first, then notifies the property's observers, then this object's
     * observers. setChanged is needed because Observable skips notifyObservers unless the changed
     * flag is set.
     */
    private void onChanged(Object key, ObservableProperty property) {
        if (property.isPersistent()) queueForWrite(key);
        property.notifyObservers(property.getValue());
        setChanged();
        notifyObservers(key);
    }

    private void queueForWrite(Object keyToQueue) {
        writeCache.add(keyToQueue);
        // Each call schedules its own task; a later task that finds the queue already drained does
        // nothing.
        Sdk.priv().addBackgroundTask(() -> {
            Object key;
            while ((key = writeCache.poll()) != null)
                save(key);
        });
    }

    private void save(Object key) {
        try (SQLiteWriteSession session = SQLProperties.get().openWriteSession("Writing persistent property " + getSimpleKeyName(key))) {
            // A clone is used so that the stored type and value come from one snapshot.
            ObservableProperty property = get(key).getClone();
            String keyName = getKeyName(key);
            ContentValues values = new ContentValues();
            values.put("key", keyName);
            values.put("valueType", property.getTypeAsString());
            values.put("value", ObservableProperty.valueAsString(property.getValue()));
            values.put("lastUpdate", System.currentTimeMillis());
            ContentValues where = new ContentValues();
            where.put("key", keyName);
            // Matches on the key column, updating an existing row or inserting a new one;
            // lastUpdate is wall-clock milliseconds.
            session.upsert("A_Properties", values, where);
            session.commit();
        } catch (Exception exception) {
            SQLiteWriteSession.Log.w(exception);
        }
    }

    /**
     * The first two characters select the kind. For example, "C:a.b.Foo" yields the class a.b.Foo,
     * "T:a.b.Keys.NAME" yields the static field NAME of a.b.Keys, and "S:" or any other prefix
     * yields the rest as a string.
     */
    private static Object getKeyFromString(String key) {
        try {
            final String prefix = key.substring(0, 2);
            key = key.substring(2);
            switch (prefix) {
                case "C:": return classForCanonicalName(key);
                // get(null) reads a static field, so the field must be static.
                case "T:": return classForCanonicalName(key.substring(0, key.lastIndexOf("."))).getDeclaredField(key.substring(key.lastIndexOf(".") + 1)).get(null);
                case "S:": return key;
                default: return key;
            }
        } catch (Exception exception) {
            // If substring(0, 2) fails, the input comes back whole; a failure after that returns
            // it without its two-character prefix.
            return key;
        }
    }

    /**
     * Loads a class from its canonical name, turning trailing dots into '$' until a nested class
     * is found.
     */
    private static Class<?> classForCanonicalName(String name) throws ClassNotFoundException {
        // For "a.b.Outer.Inner" it tries that name, then "a.b.Outer$Inner", then "a$b$Outer$Inner"
        // after two more steps. Once no dot is left, it rethrows the last ClassNotFoundException.
        String candidate = name;
        while (true) {
            try {
                return Class.forName(candidate);
            } catch (ClassNotFoundException exception) {
                int dot = candidate.lastIndexOf('.');
                if (dot < 0) throw exception;
                candidate = candidate.substring(0, dot) + "$" + candidate.substring(dot + 1);
            }
        }
    }

    /**
     * These prefixes are the ones getKeyFromString parses, so stored keys round-trip.
     */
    private static String getKeyName(Object key) {
        if (key instanceof PropertyKey) return "T:" + ((PropertyKey)key).getCanonicalName();
        else if (key instanceof Class) return "C:" + ((Class)key).getCanonicalName();
        else return "S:" + key.toString();
    }

    /**
     * Used only to label the write session.
     */
    private static String getSimpleKeyName(Object key) {
        if (key instanceof PropertyKey) return ((PropertyKey)key).getSimpleName();
        else if (key instanceof Class) return ((Class)key).getSimpleName();
        else return key.toString();
    }

}
