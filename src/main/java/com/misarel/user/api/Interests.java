/*
 * A list of interests that observers can watch, with a lookup by key beside List's positional get.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.data.DataObserver;

import java.util.List;

public interface Interests extends List<Interest> {
    void addObserver(DataObserver<Interests> dataObserver);

    void removeObserver(DataObserver<Interests> dataObserver);

    Interest get(String key);
}
