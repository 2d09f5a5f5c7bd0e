/*
 * Resolves candidate host names to addresses through HostResolver within one overall time limit.
 * resolveWithTimeout runs resolveAll on a cached thread pool and waits up to 5000 ms for the whole
 * batch, not per host.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DnsResolver {

    @NonNull
    private final HostResolver resolver;
    @NonNull
    private final ExecutorService executor;

    public DnsResolver(@NonNull HostResolver resolver) {
        this.resolver = resolver;
        executor = Executors.newCachedThreadPool();
    }

    @VisibleForTesting
    ArrayList<Pair<URL, InetAddress>> resolveAll(@NonNull ArrayList<URL> urls) {
        EQLog.d("V3D-BEST-SERVER", "performDNSResolution on : %s servers");
        ArrayList<Pair<URL, InetAddress>> resolved = new ArrayList<>();

        // Hosts are resolved one after another in input order. A host that throws
        // UnknownHostException is left out, so the result may be shorter than the input.
        for (URL url : urls) {
            try {
                resolved.add(new Pair<>(url, resolver.resolve(url)));
            } catch (UnknownHostException e) {
                EQLog.w("V3D-BEST-SERVER", e.getMessage());
            }
        }
        return resolved;
    }

    ArrayList<Pair<URL, InetAddress>> resolveWithTimeout(@NonNull final ArrayList<URL> urls) {
        ArrayList<Pair<URL, InetAddress>> resolveUrls = new ArrayList<>();
        Future<ArrayList<Pair<URL, InetAddress>>> future = executor.submit(new Callable<ArrayList<Pair<URL, InetAddress>>>() {
            @Override
            public ArrayList<Pair<URL, InetAddress>> call() throws Exception {
                return resolveAll(urls);
            }
        });

        try {
            // On timeout, interruption or an exception from the task, the initial empty list is
            // returned and hosts already resolved are discarded. The task is not cancelled and
            // keeps running on the pool.
            resolveUrls = future.get(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            EQLog.w("V3D-BEST-SERVER", e.getMessage());
        }

        return resolveUrls;
    }
}
