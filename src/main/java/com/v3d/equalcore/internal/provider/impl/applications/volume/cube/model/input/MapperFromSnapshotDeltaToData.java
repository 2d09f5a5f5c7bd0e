/*
 * Builds the cube inputs for one snapshot delta in three passes. The first adds one input per
 * application that passes the filters and has merged app info. The second adds one OS Services
 * input per non-null global record, holding the volume the applications did not account for. The
 * last adds a duration bucket covering the whole snapshot. Application volumes are summed per
 * connection type in the first pass and used in the second, so the passes must run in this order.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.AppInfoMerger;
import com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.delta.SnapshotDelta;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.GlobalData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Map / transform {@link SnapshotDelta} to a list of {@link ApplicationVolumeInput}.
 */
public class MapperFromSnapshotDeltaToData {
    /**
     * Application info merger :  Merge snapshot applications  into merged info.
     *
     */
    private final AppInfoMerger appInfoMerger = new AppInfoMerger();

    /**
     * Factory responsible to create application inputs.
     */
    private final AppInputFactory inputFactory = new AppInputFactory();


    @NonNull
    public List<ApplicationVolumeInput> toInputs(@NonNull SnapshotDelta snapshotDelta) {
        final List<ApplicationVolumeInput> inputs = new ArrayList<>();
        // Volumes summed by connection type, each starting at zero.
        HashMap<Integer, Long> downloadByConnectionType = new HashMap<Integer, Long>() {{
            // Presetting keys -1, 0 and 1 lets the sums below call get without a null check. A
            // connection type outside these keys that reaches the sums gets null back and throws
            // on unboxing.
            put(-1, 0l);
            put(0, 0l);
            put(1, 0l);
        }} ;
        HashMap<Integer, Long> uploadByConnectionType = new HashMap<Integer, Long>() {{
            put(-1, 0l);
            put(0, 0l);
            put(1, 0l);
        }} ;

        // App info is keyed by uid, so each volume record can find its app through its own uid.
        final HashMap<Integer, ApplicationInfo> appIdToAppInfo = appInfoMerger.mergeByUid(snapshotDelta.getApplicationsInfo());

        for (final ApplicationVolume application : snapshotDelta.getApplications().values()) {
            // Uid -5 is only kept for connection type 0.
            if(application.getUid()==-5 && application.getConnectionType()!=0){
                continue;
            }

            final ApplicationInfo applicationInfo = appIdToAppInfo.get(application.getUid());
            // Ignore applications without app info.
            if (applicationInfo == null) {
                continue;
            }
            // Connection type 2 is dropped from both the inputs and the sums, and globals of that
            // type are skipped too, so nothing for it reaches the output.
            if(application.getConnectionType()==2){
                continue;
            }

            // The factory combines the delta's parsing method, the volume record and its app info
            // into one input.
            ApplicationVolumeInput applicationVolumeInput = inputFactory.createInput(snapshotDelta.getParsingMethod(),application, applicationInfo);
            inputs.add(applicationVolumeInput);
            EQLog.d("V3D-APP-STATS","Application data : [ connection type: "+application.getConnectionType() +", Download: "+ application.getDownloadedBytes() + ", Upload : "+application.getUploadedBytes()  + "]");

            // Only kept applications are summed, so the volume of filtered records ends up in the
            // OS remainder.
            downloadByConnectionType.put(application.getConnectionType(), downloadByConnectionType.get(application.getConnectionType()) + application.getDownloadedBytes());
            uploadByConnectionType.put(application.getConnectionType(), uploadByConnectionType.get(application.getConnectionType()) + application.getUploadedBytes());
        }

        for(GlobalData global : snapshotDelta.getGlobal().values()){
            // Null entries in the global map are skipped without producing an OS input.
            if(global!=null){
                if(global.getConnectionType()==2){
                    continue;
                }
                int connectionType = global.getConnectionType();
                EQLog.d("V3D-APP-STATS","Application data : [ connection type: "+connectionType +", Download: "+ global.getDownloadedBytes() + ", Upload : "+global.getUploadedBytes() + "]");

                // The OS gets the global volume not accounted to applications.
                long downloadVolume = Math.max(0, global.getDownloadedBytes() - downloadByConnectionType.get(connectionType));
                long uploadVolume = Math.max(0, global.getUploadedBytes() - uploadByConnectionType.get(connectionType));
                // The OS input spans the whole snapshot, uses -1 for state and roaming, and takes
                // its generation from the connection type.
                final ApplicationVolumeInput OSVolume = new ApplicationVolumeInput(
                        snapshotDelta.getParsingMethod(),
                        "com.android.os",
                        "",
                        "OS Services",
                        -1,
                        -1,
                        inputFactory.toNetworkGeneration(connectionType),
                        snapshotDelta.getBeginTimestamp(),
                        snapshotDelta.getEndTimestamp(),
                        downloadVolume,
                        uploadVolume,
                        false,
                        false,
                        global.getSubscriberId(),
                        global.getSubscriptionId());
                inputs.add(OSVolume);
            }
        }
        // Added unconditionally and last, using the delta's own begin and end, so the returned
        // list always ends with it and is never empty.
        final DurationInputBucket durationBucket = new DurationInputBucket(
                snapshotDelta.getBeginTimestamp(),
                snapshotDelta.getEndTimestamp(),
                snapshotDelta.getSubscriberId(),
                snapshotDelta.getSubscriptionId()
        );
        inputs.add(durationBucket);
        return inputs;
    }

}
