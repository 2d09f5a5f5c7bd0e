package com.v3d.equalcore.internal.scenario.step.shooter.results;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts.ShooterResultMapper;

import java.util.Map;

/**
 * Result values
 *
 * 
 */
public class ShooterResultValues {

    /** Key/value map */
    @NonNull
    private final Map<String, String> values;
    @NonNull
    private final ShooterResultMapper mapper;

    /**
     * Constructor
     *
     * @param values Values
     *
     * @param mapper
     */
    public ShooterResultValues(@NonNull Map<String, String> values, @NonNull ShooterResultMapper mapper) {
        // The map is kept by reference, so later changes made by the caller show through every
        // getter.
        this.values = values;
        this.mapper = mapper;
    }

    /**
     * @param key key
     * @return Double value for key
     */
    public Double getDouble(String key) {
        // A missing key throws on trim() and is caught, as is unparsable text. Both give null.
        // Example: " 12.5 " gives 12.5.
        try {
            return Double.valueOf(values.get(key).trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param key key
     * @return Float value for key
     */
    public Float getFloat(String key) {
        try {
            return Float.valueOf(values.get(key).trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return Is map empty
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * @param key    Key
     * @return Long value for key
     */
    public Long getLong(String key) {
        try {
            // Text with a decimal part, such as "3.0", does not parse as a Long and gives null.
            return Long.valueOf(values.get(key).trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param key key
     * @return String value for key
     */
    public String getString(String key) {
        // Unlike the numeric getters, this returns the trimmed text. A whitespace-only value such
        // as "  " returns "" rather than null.
        String s = values.get(key);
        if (!TextUtils.isEmpty(s)) {
            return s.trim();
        }
        return null;
    }

    /**
     * @return the values
     */
    @NonNull
    public Map<String, String> getValues() {
        // Returns the live map, not a copy.
        return values;
    }

    /**
     * @return the mapper
     */
    public @NonNull ShooterResultMapper getMapper() {
        return mapper;
    }

    /**
     * @param key    Key
     * @return Integer value for key
     */
    public Integer getInteger(String key) {
        try {
            // Values outside the int range, such as "3000000000", fail to parse and give null.
            return Integer.valueOf(values.get(key).trim());
        } catch (Exception e) {
            return null;
        }
    }
}
