/*
 * Resolves a compound key by descending through nested maps, one level per non-empty segment of
 * the key, starting from this map.
 */
package com.misarel.shop.core.legacy;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class Attributes extends LinkedHashMap {

    /**
     * Resolves a path through nested maps; returns null if any step fails.
     */
    @Nullable
    public Object get(String s) {
        try {
            if (!s.contains("")) s = "" + s;
            String[] split = StringUtils.split(s, "");
            // A null level, a non-map level or a null key throws, and the catch turns that into
            // null.
            Object r = this;
            for (String name : split)
                if (name.length() > 0)
                    r = ((HashMap) r).get(name);
            return r;
        } catch (Exception e) {
        }
        return null;
    }

}
