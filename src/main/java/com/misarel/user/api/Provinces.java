/*
 * An observable list of the provinces of one country, which is named by its ISO code, with a
 * lookup by province key.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.data.DataObserver;

import java.util.List;

public interface Provinces extends List<Province> {
    void addObserver(DataObserver<Provinces> dataObserver);

    void removeObserver(DataObserver<Provinces> dataObserver);

    String getIsoCountryCode();

    Province get(String key);
}
