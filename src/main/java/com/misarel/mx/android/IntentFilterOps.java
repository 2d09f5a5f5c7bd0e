/*
 * Builds an IntentFilter that holds each given action in order; passing no actions gives an empty
 * filter.
 */
package com.misarel.mx.android;

import android.content.IntentFilter;

public final class IntentFilterOps
{
    private IntentFilterOps() {}

    public static IntentFilter newWithActions(String... actions)
    {
        final IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        return filter;
    }
}
