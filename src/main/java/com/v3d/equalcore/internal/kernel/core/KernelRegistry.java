/*
 * Holds one static registry that maps each KernelMode to a Kernel, built lazily through a single
 * KernelFactory. initContext or init must run before getInstance gives anything. From then on,
 * getKernel, getContext and release share the kernels map under the instance lock.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.KernelMode;

import java.util.EnumMap;

/**
 * Process-wide registry of the kernels, one per mode, built on first request by a KernelFactory
 * from the application context and its customer configuration.
 */
public class KernelRegistry {

    @Nullable
    private static KernelRegistry instance;

    @NonNull
    private final Context context;
    @NonNull
    private final KernelFactory factory;
    /**
     * Keyed by mode, so at most one kernel exists per mode at a time.
     */
    @NonNull
    private final EnumMap<KernelMode, Kernel> kernels = new EnumMap<>(KernelMode.class);

    private KernelRegistry(@NonNull Context context) {
        this.context = context;
        // The factory and its DefaultConfig are made once per registry, so every kernel is built
        // from the same customer configuration.
        this.factory = new KernelFactory(context, new DefaultConfig(context));
    }

    /**
     * Only the first call builds the registry; later calls keep its context.
     */
    public static synchronized void initContext(@NonNull Context context) {
        if (instance == null) {
            // Keeps the application context, so the static registry doesn't hold on to the
            // activity or service that was passed in.
            instance = new KernelRegistry(context.getApplicationContext());
        }
    }

    public static void init(@NonNull Context context) {
        initContext(context);
    }

    /**
     * Null until initContext or init has run.
     */
    public static KernelRegistry getInstance() {
        return instance;
    }

    public Kernel getKernel(@NonNull KernelMode mode) {
        return getKernel(mode, true);
    }

    /**
     * @param create whether a missing kernel is built; without it, null is returned
     */
    @Nullable
    public synchronized Kernel getKernel(@NonNull KernelMode mode, boolean create) {
        Kernel kernel = kernels.get(mode);
        // Building and inserting happen under the lock, so two callers asking for the same mode
        // get one kernel, not two.
        if (kernel == null && create) {
            kernel = factory.createKernel(mode);
            kernels.put(mode, kernel);
        }
        return kernel;
    }

    /**
     * The kernel of the mode when it exists (it is a Context), else the application context.
     */
    @NonNull
    public synchronized Context getContext(@NonNull KernelMode mode) {
        Kernel kernel = kernels.get(mode);
        return kernel != null ? kernel : context;
    }

    /**
     * Releases the kernel of the mode and forgets it, so the next getKernel builds a new one.
     */
    public synchronized void release(@NonNull KernelMode mode) {
        // The kernel is removed before its release runs, so a kernel whose release throws is still
        // forgotten.
        Kernel kernel = kernels.remove(mode);
        if (kernel != null) {
            kernel.release();
        }
    }
}
