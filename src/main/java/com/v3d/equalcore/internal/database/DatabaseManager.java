/*
 * Builds the four database helpers from one Context in the constructor and keeps each in a final
 * field that its getter returns as is. Nothing is created lazily, so every helper exists as soon
 * as construction succeeds, and a failure in any step makes the whole manager fail to build.
 */
package com.v3d.equalcore.internal.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.getkeepsafe.relinker.ReLinker;
import com.v3d.equalcore.internal.database2.KpiDatabaseHelper;
import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.database2.TechnicalsDatabase;
import com.v3d.equalcore.internal.message.storage.MessageDao;

public final class DatabaseManager {

    @NonNull
    private final KpiDatabaseHelper kpiDatabase;

    @NonNull
    private final MessageDao configDatabase;

    @NonNull
    private final TechnicalsDatabase technicalsDatabase;

    @NonNull
    private final TaskManagerDatabase taskManagerDatabase;


    public DatabaseManager(@NonNull Context context) {
        // The native sqlcipher library is loaded before any helper is built, so the encrypted
        // helpers constructed below can use it.
        ReLinker.loadLibrary(context, "sqlcipher");
        kpiDatabase = new KpiDatabaseHelper(context);
        technicalsDatabase = new TechnicalsDatabase(context);
        taskManagerDatabase = new TaskManagerDatabase(context);
        configDatabase = new MessageDao(context);
    }

    @NonNull
    public KpiDatabaseHelper getKpiDatabase() {
        return kpiDatabase;
    }

    @NonNull
    public MessageDao getConfigDatabase() {
        return configDatabase;
    }

    @NonNull
    public TaskManagerDatabase getTaskManagerDatabase() {
        return taskManagerDatabase;
    }

    @NonNull
    public TechnicalsDatabase getTechnicalsDatabase() {
        return technicalsDatabase;
    }

}
