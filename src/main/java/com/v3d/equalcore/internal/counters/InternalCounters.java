/*
 * Holds eleven static TaskExecutor objects, A to K, which are created once when the class loads
 * and are shared by every InternalCounters instance, because the getters only read static fields.
 * Each executor can be reached through a letter getter, and all except G also through a task-named
 * getter. Both getters for a letter return the same object, so work queued through getCounterA and
 * through getBatteryCounter lands on one executor.
 */
package com.v3d.equalcore.internal.counters;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

/**
 * Provides access to shared static {@link TaskExecutor} instances.
 */
public class InternalCounters {

    /**
     * Static and final, so creating several InternalCounters objects never creates new executors;
     * each instance hands out these same objects.
     */
    @NonNull
    private static final TaskExecutor counterA = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterB = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterC = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterD = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterE = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterF = new TaskExecutor();

    /**
     * G is the only executor with no task-named getter below, so getCounterG is its only accessor
     * in this class.
     */
    @NonNull
    private static final TaskExecutor counterG = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterH = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterI = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterJ = new TaskExecutor();

    @NonNull
    private static final TaskExecutor counterK = new TaskExecutor();

    /**
     * The letter getters are aliases of the task-named getters further down; getCounterE and
     * getConfigurationCounter return the same object, so moving a task to another letter means
     * changing both places.
     */
    @NonNull
    public TaskExecutor getCounterE() {
        return counterE;
    }

    @NonNull
    public TaskExecutor getCounterD() {
        return counterD;
    }

    @NonNull
    public TaskExecutor getCounterC() {
        return counterC;
    }

    @NonNull
    public TaskExecutor getCounterB() {
        return counterB;
    }

    @NonNull
    public TaskExecutor getCounterK() {
        return counterK;
    }

    @NonNull
    public TaskExecutor getCounterF() {
        return counterF;
    }

    @NonNull
    public TaskExecutor getCounterA() {
        return counterA;
    }

    @NonNull
    public TaskExecutor getCounterG() {
        return counterG;
    }

    @NonNull
    public TaskExecutor getCounterH() {
        return counterH;
    }

    @NonNull
    public TaskExecutor getCounterJ() {
        return counterJ;
    }

    @NonNull
    public TaskExecutor getCounterI() {
        return counterI;
    }

    /*
     * The executors by the task that uses them, as the service factory hands them out: A battery,
     * B DAT and C RAT monitoring, D application statistics, E configuration, F spooler, H debug,
     * I messages, J tickets, K post-processing.
     */
    @NonNull public TaskExecutor getBatteryCounter() { return counterA; }
    @NonNull public TaskExecutor getDatCounter() { return counterB; }
    @NonNull public TaskExecutor getRatCounter() { return counterC; }
    @NonNull public TaskExecutor getApplicationStatisticsCounter() { return counterD; }
    @NonNull public TaskExecutor getConfigurationCounter() { return counterE; }
    @NonNull public TaskExecutor getSpoolerCounter() { return counterF; }
    @NonNull public TaskExecutor getDebugCounter() { return counterH; }
    @NonNull public TaskExecutor getMessageCounter() { return counterI; }
    @NonNull public TaskExecutor getTicketCounter() { return counterJ; }
    @NonNull public TaskExecutor getPostProcessingCounter() { return counterK; }
}
