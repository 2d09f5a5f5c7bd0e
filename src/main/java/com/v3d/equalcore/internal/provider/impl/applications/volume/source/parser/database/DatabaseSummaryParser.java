/*
 * Builds traffic snapshots from NetworkStatsManager for one subscriber over a time range. parse
 * looks up the subscription id for the input's subscriber and hands everything to buildSummary.
 * buildSummary floors the query start to a two-hour boundary, then collects device-wide totals and
 * per-uid buckets, each queried once for mobile and once for Wi-Fi. The AbstractSummaryParser
 * helpers turn every bucket into a GlobalData or ApplicationVolume row. The Snapshot also carries
 * the caller's installed-application list unchanged, and per-app buckets go through a
 * SummaryBuffer that is flushed after each query.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.source.parser.database;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.GlobalData;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;

/**
 * NetworkStatsManager needs API 23, hence the annotation. Roaming values also need API 24, which
 * is checked at runtime.
 */
@RequiresApi(api = android.os.Build.VERSION_CODES.M)
public class DatabaseSummaryParser extends AbstractSummaryParser
{
    /**
     * One buffer is shared by all queries of this parser. Its record and flush methods are
     * synchronized on it.
     */
    @NonNull
    private final SummaryBuffer summaryBuffer = new SummaryBuffer("NetworkStats");

    @NonNull
    private final NetworkStatsManager statsManager;

    @NonNull
    private final SimSubscriptionResolver simSubscriptionResolver;

    public DatabaseSummaryParser(@NonNull NetworkStatsManager statsManager, @NonNull SimSubscriptionResolver simSubscriptionResolver)
    {
        this.statsManager = statsManager;
        this.simSubscriptionResolver = simSubscriptionResolver;
    }

    /**
     * Turns the resolver's nullable result into -1 when no subscription matches the subscriber.
     */
    private static int subscriptionIdOf(@Nullable Integer subscriptionId)
    {
        return subscriptionId != null ? subscriptionId : -1;
    }

    @NonNull
    private ArrayList<GlobalData> getDeviceSummaries(@Nullable final String subscriberId, final int subscriptionId, final long beginDateInMillis, long endDateInMillis)
            throws RemoteException
    {
        //Alignement des snapshots sur un pas de 2 heures
        final long bucketStorageBoundaries = 7200000L;
        // 7200000 ms is two hours. These aligned bounds feed only the two verbose log lines below,
        // and each of those lines runs its own device query.
        long begin = TimeUtils.floorToMultiple(beginDateInMillis, bucketStorageBoundaries);
        long end = TimeUtils.nextMultiple(beginDateInMillis, bucketStorageBoundaries);

        EQLog.v("V3D-APP-STATS", buildDeviceSummary(ConnectivityManager.TYPE_MOBILE, subscriberId, subscriptionId, begin, end).toString());
        EQLog.v("V3D-APP-STATS", buildDeviceSummary(ConnectivityManager.TYPE_WIFI, subscriberId, subscriptionId, begin, end).toString());

        // The returned rows use the caller's range, not the aligned bounds, with mobile first and
        // Wi-Fi second. The double-brace anonymous subclass needs the captured parameters to be
        // final.
        return new ArrayList<GlobalData>()
        {{
            // device summary
            add(buildDeviceSummary(ConnectivityManager.TYPE_MOBILE, subscriberId, subscriptionId, beginDateInMillis, endDateInMillis));
            add(buildDeviceSummary(ConnectivityManager.TYPE_WIFI, subscriberId, subscriptionId, beginDateInMillis, endDateInMillis));
        }};
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public Snapshot parse(@NonNull SnapshotInput inputSnapshot) throws Exception
    {
        // A subscriber that the resolver cannot match still gets a snapshot, with subscription id
        // -1.
        return buildSummary(inputSnapshot.getApplications(), inputSnapshot.getSubscriberId(), subscriptionIdOf(simSubscriptionResolver.findSubscriptionIdForSubscriber(inputSnapshot.getSubscriberId())), inputSnapshot.getBeginTimestamp(), inputSnapshot.getEndTimestamp());
    }

    @NonNull
    @VisibleForTesting
    public Snapshot buildSummary(@NonNull ArrayList<ApplicationInfo> installedApplicationsList, @Nullable String subscriberId, int subscriptionId, long beginDateInMillis, long endDateInMillis)
            throws RemoteException
    {
        //Alignement des snapshots sur un pas de 2 heures
        final long bucketStorageBoundaries = 7200000L;
        // Only the stats queries start at the aligned time. The Snapshot still records the
        // caller's original begin and end.
        long begin = TimeUtils.floorToMultiple(beginDateInMillis, bucketStorageBoundaries);

        // Device totals are queried before app buckets. A RemoteException from either one aborts
        // the whole snapshot.
        return new Snapshot(this.getParsingMethod(),
                subscriberId,
                subscriptionId,
                beginDateInMillis,
                endDateInMillis,
                getDeviceSummaries(subscriberId, subscriptionId, begin, endDateInMillis),
                getAppSummaries(subscriberId, subscriptionId, begin, endDateInMillis),
                installedApplicationsList);
    }


    /**
     * Creates a Bucket
     *
     * @return Instance of bucket
     */
    @NonNull
    @VisibleForTesting
    public NetworkStats.Bucket createBucket()
    {
        // Exposed so tests can supply their own bucket. queryAppSummaries calls it once per query.
        return new NetworkStats.Bucket();
    }

    @NonNull
    private GlobalData buildDeviceSummary(int networkType, @Nullable String subscriberId, int subscriptionId, long beginDateInMillis, long endDateInMillis)
            throws RemoteException
    {
        NetworkStats.Bucket bucket;
        // querySummaryForDevice adds up all uids into a single bucket for this network type and
        // subscriber.
        bucket = statsManager.querySummaryForDevice(networkType, subscriberId, beginDateInMillis, endDateInMillis);
        // Bucket.getRoaming exists only from API 24 (N), so older devices store roaming as -1.
        int roaming = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? mapRoaming(bucket.getRoaming()) : -1;

        // The network type is stored already mapped, so mobile rows carry 0 and Wi-Fi rows carry
        // 1.
        return new GlobalData(
                subscriberId,
                subscriptionId,
                bucket.getStartTimeStamp(),
                bucket.getEndTimeStamp(),
                mapState(bucket.getState()),
                mapNetworkType(networkType),
                roaming,
                bucket.getRxBytes(),
                bucket.getTxBytes());
    }

    @NonNull
    private ArrayList<ApplicationVolume> getAppSummaries(@Nullable final String subscriberId, final int subscriptionId, final long beginDateInMillis, final long endDateInMillis)
            throws RemoteException
    {

        // Mobile rows are appended before Wi-Fi rows. The list is empty only when neither query
        // returns a bucket.
        return new ArrayList<ApplicationVolume>()
        {{
            addAll(queryAppSummaries(ConnectivityManager.TYPE_MOBILE, subscriberId, subscriptionId, beginDateInMillis, endDateInMillis));
            addAll(queryAppSummaries(ConnectivityManager.TYPE_WIFI, subscriberId, subscriptionId, beginDateInMillis, endDateInMillis));
        }};
    }

    /**
     * Retrieve app summary
     *
     * @param networkType the network type
     * @param subscriberId the main subscriber id
     * @param beginDateInMillis the start date of network stats capture
     * @param endDateInMillis the end date of network stats capture
     * @return the query result
     * @throws RemoteException if the service is not responding
     */
    @NonNull
    @VisibleForTesting
    public ArrayList<ApplicationVolume> queryAppSummaries(int networkType, @Nullable String subscriberId, final int subscriptionId, long beginDateInMillis, long endDateInMillis)
            throws RemoteException
    {
        ArrayList<ApplicationVolume> result = new ArrayList<>();

        // querySummary returns buckets split by uid and by keys such as state, so one uid can give
        // several ApplicationVolume rows.
        NetworkStats summary = statsManager.querySummary(networkType, subscriberId, beginDateInMillis, endDateInMillis);
        // One bucket is reused for every getNextBucket call. Each iteration copies its values into
        // a new ApplicationVolume before the next read overwrites them.
        NetworkStats.Bucket bucket = createBucket();
        // querySummary(int networkType, String subscriberId, long startTime, long endTime) returns networkStats which is not null
        while (summary.hasNextBucket())
        {
            // Overwrites the shared bucket in place.
            summary.getNextBucket(bucket);

            summaryBuffer.record(bucket, networkType, subscriberId);

            int roaming = -1;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            {
                roaming = mapRoaming(bucket.getRoaming());
            }
            result.add(new ApplicationVolume(
                    subscriberId,
                    subscriptionId,
                    bucket.getStartTimeStamp(),
                    bucket.getEndTimeStamp(),
                    bucket.getUid(),
                    mapState(bucket.getState()),
                    mapNetworkType(networkType),
                    roaming,
                    bucket.getRxBytes(),
                    bucket.getTxBytes()));

        }
        // Releases the platform resources held by the NetworkStats result.
        summary.close();
        // log and clear the buffered summaries
        summaryBuffer.flush();

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public int getParsingMethod()
    {
        // Constant identifier written as the first field of every Snapshot this parser builds.
        return 3;
    }

}
