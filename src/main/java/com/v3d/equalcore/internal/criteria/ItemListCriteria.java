/*
 * Keeps an ordered list of counter keys with minimum and maximum counts, an active flag and a GPS
 * configuration. matches checks type, the flag, both counts and GPS configuration identity, then
 * walks the two lists in step, comparing keys at the same position with CounterKey.matches.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.settings.keys.CounterKey;

import java.util.ArrayList;

/**
 * Class to manage criteria with list of counter
 */
public class ItemListCriteria implements Criteria2 {
    private final boolean active;
    private final int minCount;
    private final int maxCount;
    @NonNull
    private final ArrayList<CounterKey> items;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public ItemListCriteria() {
        // The default list is empty, with zero initial capacity.
        this(false, 0, 0, new ArrayList<CounterKey>(0), new GpsConfiguration());
    }

    public ItemListCriteria(boolean active, int minCount, int maxCount, @NonNull ArrayList<CounterKey> items, @NonNull GpsConfiguration gpsConfig) {
        this.active = active;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.items = items;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @NonNull
    public ArrayList<CounterKey> getItems() {
        return items;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        return gpsConfig;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof ItemListCriteria)) {
            return false;
        }
        ItemListCriteria _value = (ItemListCriteria) value;
        if (this.active != _value.isActive()) {
            return false;
        }
        if (this.minCount != _value.getMinCount()) {
            return false;
        }
        if (this.maxCount != _value.getMaxCount()) {
            return false;
        }
        if (gpsConfig != _value.getGps()) {
            return false;
        }
        // Comparing sizes first keeps the indexed get in the loop below within range.
        if (this.items.size() != _value.items.size()) {
            return false;
        }
        // Order matters: lists [x, y] and [y, x] fail unless x matches y and y matches x, because
        // each key is compared only with the key at the same index.
        int i = 0;
        for (CounterKey key : items) {
            CounterKey otherKey = _value.getItems().get(i);
            if (!key.matches(otherKey)) {
                return false;
            }
            i++;
        }
        return true;
    }
}
