/*
 * Hands out one PreferencesStore per name. Each store is created through PreferencesStoreFactory
 * on first request and reused after that.
 */
package com.v3d.equalcore.internal.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class PreferencesCache {

    @NonNull
    private final Context context;
    @NonNull
    private final HashMap<String, PreferencesStore> stores = new HashMap<>();
    @NonNull
    private final PreferencesStoreFactory factory;

    public PreferencesCache(@NonNull Context context) {
        this.factory = new PreferencesStoreFactory();
        this.context = context;
    }

    @NonNull
    public PreferencesStore getStore(@NonNull String storeName) {
        // Later calls with the same name return the same cached instance.
        PreferencesStore result = stores.get(storeName);
        if(result == null) {
            result = factory.createStore(context, storeName);
            stores.put(storeName, result);
        }
        return result;
    }

    public void clearStore(@NonNull String storeName) {
        // Clearing a name that was never requested does nothing and does not create a store.
        PreferencesStore result = stores.get(storeName);
        if(result != null)
            result.clear();
    }
}
