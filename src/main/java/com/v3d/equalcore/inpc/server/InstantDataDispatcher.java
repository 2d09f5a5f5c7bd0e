/*
 * Fans one remote "new data" signal out to local listeners. getDataListener hands out a single
 * OnNewDataListener.Stub. When the remote side calls onNewData, a task is posted to the main
 * looper, and that task calls onNewData on each registered listener in the order they were added.
 * addListener and removeListener change the list directly.
 */
package com.v3d.equalcore.inpc.server;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.aidl.userdata.OnNewDataListener;
import com.v3d.equalcore.external.manager.instantdata.EQInstantDataListener;

import java.util.ArrayList;
import java.util.List;

public class InstantDataDispatcher {

    @NonNull
    private final List<EQInstantDataListener> listeners;

    @NonNull
    private final Handler handler;

    @NonNull
    private final OnNewDataListener.Stub dataListener;

    public InstantDataDispatcher() {
        listeners = new ArrayList<>();
        // Bound to the main looper, so listeners run on the main thread rather than on the binder
        // thread that delivered the call.
        handler = new Handler(Looper.getMainLooper());
        dataListener = new OnNewDataListener.Stub() {
            @Override
            public void onNewData() {
                notifyListeners();
            }
        };
    }

    private void notifyListeners() {
        // The list is read when the task runs, not when it is posted. Listeners added or removed
        // in between decide who gets notified.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EQInstantDataListener listener : listeners) {
                    listener.onNewData();
                }
            }
        });
    }

    public void addListener(@NonNull EQInstantDataListener listener) {
        // ArrayList accepts duplicates, so a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    public void removeListener(@NonNull EQInstantDataListener listener) {
        // Removes only the first matching entry, so one call undoes a single addListener.
        listeners.remove(listener);
    }

    @NonNull
    public OnNewDataListener.Stub getDataListener() {
        return dataListener;
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }
}
