/*
 * Picks a shooter server to run requests against and reports it to a ServerStatusListener.
 * startServerSelection asks ServerCandidates for URLs: a single candidate is reported at once with
 * duration -1. Several candidates are resolved through DnsResolver, turned into shooter check URLs
 * by ShooterUrlBuilder and handed to BestServerTask, which calls back onSetupDone or onFailure on
 * this object. The winner is saved in ServerStore, and ServerCandidates puts a stored best server
 * first among its candidates. The listener lives in one field shared by these callbacks, so each
 * new selection replaces the listener of any earlier one.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.shooter.ShooterUrlBuilder;
import com.v3d.equalcore.internal.scenario.bestserver.listener.BestServerListener;
import com.v3d.equalcore.internal.scenario.bestserver.listener.ServerStatusListener;
import com.v3d.equalcore.internal.scenario.bestserver.task.BestServerTask;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BestServerSelector implements BestServerListener {

    /**
     * Starts as a listener that ignores every call, so callbacks arriving before
     * startServerSelection do nothing.
     */
    @NonNull
    private ServerStatusListener listener = NO_OP_LISTENER;
    @NonNull
    private final Looper looper;
    @NonNull
    private final DnsResolver dnsResolver;
    @NonNull
    private final ServerCandidates candidates;
    @NonNull
    private final ServerStore store;
    @NonNull
    private final BestServerTask task;
    @NonNull
    private final ShooterScenarioConfig config;


    public BestServerSelector(@NonNull ServerStore store, @NonNull ServerCandidates candidates, @NonNull DnsResolver dnsResolver, @NonNull BestServerTask task,
                              @NonNull ShooterScenarioConfig config, @NonNull Looper looper) {
        this.store = store;
        this.candidates = candidates;
        this.dnsResolver = dnsResolver;
        this.task = task;
        this.config = config;
        this.looper = looper;
    }

    /**
     * Blocks the calling thread for up to 5000 ms while DNS resolution runs. When nothing
     * resolves, including when the candidate list is empty, the listener gets code 4. Otherwise
     * the task reports back through this object's onSetupDone or onFailure.
     */
    private void resolveAndSelect(@NonNull ArrayList<URL> urls, @NonNull ProbeConfig probeConfig) {
        ArrayList<Pair<URL, InetAddress>> resolvedUrlpairs = dnsResolver.resolveWithTimeout(urls);
        if (resolvedUrlpairs.size() > 0) {
            ArrayList<Pair<URL, InetAddress>> measureUrls = buildUris(resolvedUrlpairs, probeConfig);
            task.start(measureUrls, looper, this);
        } else {
            listener.onFailure(4, "DNS resolution failed");
        }
    }

    /**
     * Selects an URL to perform requests on.
     *
     * @param listener selected server listener. It is called only once if a server has been found or not
     * @param probeConfig
     */
    public void startServerSelection(@NonNull ServerStatusListener listener, @NonNull ProbeConfig probeConfig) {
        EQLog.v("V3D-BEST-SERVER", "startServerSelection()");
        this.listener = listener;
        ArrayList<URL> candidates = this.candidates.pickCandidates();
        if (candidates.size() == 1) {
            Uri uri = buildBaseUri(candidates.get(0));
            try {
                listener.onSuccess(new URL(uri.getScheme(), uri.getHost(), "").toExternalForm(), -1);
            } catch (MalformedURLException e) {
                // If the scheme and host cannot form a URL, the candidate is reported in its full
                // original form instead.
                listener.onSuccess(candidates.get(0).toExternalForm(), -1);
            }
        } else {
            resolveAndSelect(candidates, probeConfig);
        }
    }

    /**
     * A shooter compatible Uri
     */
    @NonNull
    @VisibleForTesting
    Uri buildBaseUri(@NonNull URL url) {
        // The URL's own port and path are dropped; only its protocol, its host and the configured
        // port remain.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(url.getProtocol())
                .encodedAuthority(url.getHost() + ":" + config.getPort());
        return builder.build();
    }

    @VisibleForTesting
    ArrayList<Pair<URL, InetAddress>> buildUris(@NonNull ArrayList<Pair<URL, InetAddress>> resolvedUrls, @NonNull ProbeConfig probeConfig) {
        ArrayList<Pair<URL, InetAddress>> urls = new ArrayList<>();
        // One builder serves all candidates, so every check URL shares one session id. The
        // arguments pass ProbeConfig's host as userId, timeout as group, groupId as cellId and
        // testUrl as wifiSsid.
        ShooterUrlBuilder shooterUrlBuilder = new ShooterUrlBuilder(probeConfig.getHost(), probeConfig.getTimeout(), config,
                probeConfig.getNetworkType(), probeConfig.getGroupId(), probeConfig.getTestUrl());
        for (Pair<URL, InetAddress> overdueUrl : resolvedUrls) {
            try {
                Uri uri = shooterUrlBuilder.buildUri(overdueUrl.first);

                // Each check URL keeps the address resolved for its candidate. A null Uri or a
                // malformed result drops that candidate with only a log entry, so the output can
                // be shorter than the input.
                if (uri != null) {
                    urls.add(new Pair<>(new URL(uri.toString()), overdueUrl.second));
                }
            } catch (MalformedURLException e) {
                EQLog.w("V3D-BEST-SERVER", e.getMessage());
            }
        }
        return urls;
    }

    private static final ServerStatusListener NO_OP_LISTENER = new ServerStatusListener() {
        @Override
        public void onFailure(int code, String errorMsg) {
        }

        @Override
        public void onSuccess(@NonNull String server, long duration) {
        }
    };


    @Override
    public void onSetupDone(URL url, long durationInMs) {
        EQLog.v("V3D-BEST-SERVER", "onSocketSetupSuccess()");
        Uri uri = buildBaseUri(url);
        store.saveBestServer(uri.toString());
        try {
            listener.onSuccess(new URL(uri.getScheme(), uri.getHost(), "").toExternalForm(), durationInMs);
        } catch (MalformedURLException e) {
            listener.onSuccess(url.toExternalForm(), durationInMs);
        }
    }

    @Override
    public void onFailure(int code, String error_msg) {
        EQLog.w("V3D-BEST-SERVER", "All socket failed to perform HTTP Setup");
        listener.onFailure(code, error_msg);
    }

}
