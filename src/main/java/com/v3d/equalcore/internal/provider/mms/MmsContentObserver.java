/*
 * Watches a content URI and, on each change notification, asks the MMS KPI trackers to re-read
 * their message boxes. Both trackers are built once in the constructor and share the same context,
 * anonymous filter and listener: one serves the inbox and the other serves every other box. The
 * one-argument onChange forwards to the two-argument version, which loops over all MessageBox
 * values and calls process() on the tracker chosen for each box.
 */
package com.v3d.equalcore.internal.provider.mms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;
import com.v3d.equalcore.internal.provider.mms.kpi.AbstractMmsKpi;
import com.v3d.equalcore.internal.provider.mms.kpi.InboxKpi;
import com.v3d.equalcore.internal.provider.mms.kpi.OutboxSentKpi;

/**
 * Update MMS KPIs for SLM functionality.
 *
 */
public class MmsContentObserver extends ContentObserver {

    @NonNull
    private final InboxKpi inboxTracker;

    @NonNull
    private final OutboxSentKpi otherTracker;

    MmsContentObserver(@NonNull Context context, @NonNull KpiAnonymousFilter anonymousFilter,
                       @Nullable MmsEventListener listener) {
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // that thread must have a Looper, and change callbacks are delivered on it.
        super(new Handler());
        this.inboxTracker = new InboxKpi(context, anonymousFilter, listener);
        this.otherTracker = new OutboxSentKpi(context, anonymousFilter, listener);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The uri is not used by the two-argument version, so passing null changes nothing.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        AbstractMmsKpi listener;
        // With N message boxes, one notification runs inboxTracker.process() once and
        // otherTracker.process() N-1 times.
        for (MessageBox box : MessageBox.values()) {
            switch (box) {
                case Inbox:
                    listener = inboxTracker;
                    break;
                default:
                    listener = otherTracker;
                    break;
            }
            listener.process();
        }
    }
}
