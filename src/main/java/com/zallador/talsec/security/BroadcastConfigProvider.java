/*
 * Implements ConfigProvider on top of LocalBroadcastManager. Dispatch calls carrying a string
 * payload become an in-process broadcast, depending on the id value. The ids object handed in at
 * construction is returned unchanged by getIds, which the check bases use to pick their target
 * ids.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcast based implementation of the config provider contract.
 */
public class BroadcastConfigProvider implements ConfigProvider {

    public static final String TAG = StringDecoder.decode("");
    public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

    public final LocalBroadcastManager broadcastManager;
    public final AppSettings.Ids ids;

    public BroadcastConfigProvider(Context context, AppSettings.Ids ids) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        this.ids = ids;
    }

    @Override
    public void dispatch(Integer id, String x) {
        // A null id broadcasts right away, and testing it first keeps the unboxing below from
        // throwing.
        if (id == null) {
            broadcast(x);
            return;
        }
        int value = id;
        // Only 1 (or null) broadcasts. Zero sends nothing, and any other value also sends nothing.
        if (value != 0) {
            if (value != 1) {
                StringDecoder.decode("");
                StringDecoder.decode(StringDecoder.hexToBytes(""));
            } else {
                broadcast(x);
            }
        }
    }

    @Override
    public AppSettings.Ids getIds() {
        return ids;
    }

    /**
     * The broadcast goes only to receivers registered with the same LocalBroadcastManager in this
     * process. The payload is attached as a single string extra.
     */
    public final void broadcast(String json) {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(StringDecoder.hexToBytes("")), json);
        broadcastManager.sendBroadcast(intent);
    }
}
