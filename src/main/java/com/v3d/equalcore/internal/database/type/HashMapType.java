package com.v3d.equalcore.internal.database.type;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HashMap Type
 */
public class HashMapType extends BaseDataType {

    /**
     * Single tone of HashMap type
     */
    private static final HashMapType singleTon = new HashMapType();

    /**
     * HashMap type constructor
     */
    public HashMapType() {
        // SERIALIZABLE stores the column as bytes, but the bytes written here are UTF-16 JSON
        // text, not a serialized Java object.
        super(SqlType.SERIALIZABLE, new Class[]{});
    }

    /**
     * @return Single tone of HashMap Type
     */
    public static HashMapType getSingleton() {
        // ORMLite reaches a persisterClass through its static getSingleton method, so this
        // instance is the one actually used.
        return singleTon;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object objJava) throws SQLException {
        // Use JSON Object
        JSONObject hashToJson = new JSONObject();
        // The obj to be saved must be a map
        if (!(objJava instanceof Map)) {
            // A null value also ends up here, because instanceof is false for null.
            throw new SQLException("Could not save Map, missing map to save", new Exception("Missing map"));
        }

        Map map = (Map) objJava;
        // Keys are stored by their String.valueOf form, so two keys with the same text collapse
        // into one, and a null key becomes "null".
        for (Object mapKey : map.keySet()) {
            // Prepare the key for the hash map
            String key = String.valueOf(mapKey);
            try {
                // Save each value into JSON
                hashToJson.put(key, map.get(mapKey));
            } catch (JSONException e) {
                // JSONObject.put rejects NaN and infinite numbers, and the failure is rethrown as
                // an SQLException.
                throw new SQLException("Could not save Map, Forbidden numeric value: " + map.get(key), e);
            }
        }

        // The JSON text is stored as UTF-16 bytes so the field can hold any unicode character (emojis included)
        return hashToJson.toString().getBytes(Charset.forName("UTF-16"));
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String strDefault) throws SQLException {
        throw new SQLException("Default values for HashMap types are not supported");
    }

    /**
     * The raw bytes are decoded later in sqlArgToJava.
     */
    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
            throws SQLException {
        // Return bytes to be saved into the table
        return results.getBytes(columnPos);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object objJava, int columnPos) throws SQLException {
        ObjectInputStream objInputStream = null;

        final byte[] objData = ((byte[]) objJava);

        try {
            // The field holds UTF-16 encoded JSON
            JSONObject obj = new JSONObject(new String(objData, Charset.forName("UTF-16")));
            // Keys always come back as Strings, so a map saved with non-String keys does not read
            // back equal to the original.
            HashMap<String, Object> hash = new HashMap<String, Object>();
            // Get keys list
            Iterator<String> keys = obj.keys();

            String key;
            // Loop over all the keys
            while (keys.hasNext()) {
                key = keys.next();
                // Place the pair <key, value> into content variable
                hash.put(key, obj.opt(key));
            }
            return hash;
        } catch (JSONException e) {
            // Not JSON: fall back to Java deserialization, or an empty map if that fails too
            try {
                // Bytes that are not valid JSON are read as a Java-serialized object, and whatever
                // object that gives is returned without any check that it is a map.
                objInputStream = new ObjectInputStream(new ByteArrayInputStream(objData));
                return objInputStream.readObject();
            } catch (Exception e1) {
                // Any failure here reads as an empty map, so unreadable data never raises an
                // error.
                return new HashMap<String, Object>();
            } finally {
                if (objInputStream != null) {
                    try {
                        objInputStream.close();
                    } catch (IOException e2) {
                        // ignored
                    }
                }
            }
        }
    }
}
