/*
 * Coordinates IP requests from many listeners and avoids starting a second IpTask while one is
 * running. requestIp answers at once from the shared IpCache when it already holds what the
 * requirements ask for. Otherwise the listener waits in pendingListeners, and a task starts if
 * none is running and the connectivity check allows it. onIpResult merges the task's model into
 * the cache and hands it to every waiting listener. The lock guards pendingListeners and ipTask,
 * because requestIp may run on any thread while onIpResult arrives on the main thread.
 */
package com.v3d.equalcore.internal.utils.ip.runner;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.ip.IpCache;
import com.v3d.equalcore.internal.utils.ip.IpCallback;
import com.v3d.equalcore.internal.utils.ip.IpModel;
import com.v3d.equalcore.internal.utils.ip.IpRequirements;
import com.v3d.equalcore.internal.utils.ip.IpTask;
import com.v3d.equalcore.internal.utils.ip.RoamingSettings;
import com.v3d.equalcore.internal.webservice.endpoint.IpWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class IpTaskRunner implements IpCallback {

    @NonNull
    private final Object lock = new Object();

    @NonNull
    private final Context context;

    @NonNull
    private final KpiProviderService provider;

    @Nullable
    private final IpWebService webService;

    @NonNull
    private final IpCache cache;

    @NonNull
    private final RoamingSettings roamingSettings;

    @NonNull
    private final IpRequirements requirements;

    @NonNull
    private final ArrayList<IpResultListener> pendingListeners = new ArrayList<>();

    /**
     * Most recent task, or null once its result has arrived; its status decides whether requestIp
     * may start another.
     */
    private IpTask ipTask;

    public IpTaskRunner(@NonNull Context context,
                        @NonNull RoamingSettings roamingSettings,
                        @Nullable IpWebService webService,
                        @NonNull IpRequirements requirements,
                        @NonNull IpCache cache,
                        @NonNull KpiProviderService provider) {
        this.context = context;
        this.roamingSettings = roamingSettings;
        this.webService = webService;
        this.requirements = requirements;
        this.cache = cache;
        this.provider = provider;
    }

    public void requestIp(IpResultListener listener) {

        synchronized (lock) {

            try {
                // With neither field required there is nothing to fetch, so the listener gets the
                // current cache contents straight away.
                if (hasCachedIp() || (!requirements.getPublicIpRequired() && !requirements.getIspRequired())) {
                    listener.onCollectIsDone(getCachedIp());
                } else {
                    pendingListeners.add(listener);
                    // If the connectivity check returns false, no task starts and the listener
                    // stays queued until a later task finishes and notifies it.
                    if (
                            (ipTask == null || ipTask.getStatus() != AsyncTask.Status.RUNNING) &&
                                    EQManagerUtils.checkConnectivity(
                                            context,
                                            provider,
                                            roamingSettings.isEnabled(),
                                            roamingSettings.getRoamingMode()
                                    )
                    ) {
                        EQLog.i("IpTaskRunner", "Will request a IpTask " + Arrays.toString(Thread.currentThread().getStackTrace()));
                        ipTask = new IpTask(webService, this);
                        ipTask.execute(requirements);
                    }
                }
            } catch (EQManagerUtils.RoamingModeEnabledException | EQManagerUtils.WiFiModeEnabledException ignore) {
                // The connectivity check can throw for roaming or Wi-Fi mode; reset then drops the
                // cache and every queued listener, this one included, and this listener is
                // answered with the now empty cached copy.
                reset();
                listener.onCollectIsDone(getCachedIp());
            }
        }
    }

    @NonNull
    public IpModel getCachedIp() {
        return cache.copy();
    }

    public boolean hasCachedIp() {
        return cache.hasCachedData(requirements.getPublicIpRequired(), requirements.getIspRequired());
    }

    public void reset() {
        cache.clear();
        synchronized (lock) {
            pendingListeners.clear();
        }
    }

    @Override
    public void onIpResult(IpModel newModel) {

        synchronized (lock) {
            ipTask = null;
            cache.merge(newModel);

            // Listeners receive the task's own model, not the merged cache, so a field missing
            // from this result stays missing for them even if the cache still holds it.
            Iterator<IpResultListener> iterator = pendingListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onCollectIsDone(newModel);
                iterator.remove();
            }
        }
    }

}
