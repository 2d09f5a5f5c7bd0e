package com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo;

import android.os.Build;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfoMerger {

    /**
     * Returns one entry per UID plus fixed pseudo-UID entries. A UID shared by several packages
     * gets a grouped entry built from the last of them in input order.
     */
    public HashMap<Integer, ApplicationInfo> mergeByUid(ArrayList<ApplicationInfo> installedApps) {

        return buildAppMap(installedApps);
    }


    /**
     * Build the final app map
     *
     * @param applications List of all apps present on the device
     *
     * @return Hashmap with Final App map (On UID)
     */
    private HashMap<Integer, ApplicationInfo> buildAppMap(ArrayList<ApplicationInfo> applications) {
        HashMap<Integer, ApplicationInfo> appHasMap = new HashMap<>();
        ArrayList<Integer> uidAlreadyAddedList = new ArrayList<>();

        for (ApplicationInfo app : applications) {

            ApplicationInfo appInfo = app;

            // Checking if an APP with same UID is already reported
            boolean uidExist = uidAlreadyAddedList.contains(app.getUid());
            if (uidExist) {

                String packagePrefix = packagePrefix(app.getPackageName());
                if (packagePrefix != null && !app.getPackageName().startsWith("unqualified")) {
                    appInfo = new ApplicationInfo(app.getUid(), packagePrefix + "*", "Group ID: " + packageRoot(packagePrefix), "");
                } else {
                    appInfo = new ApplicationInfo(app.getUid(), "unqualified", app.getApplicationName(), app.getApplicationVersion());
                }
            }

            // The first application seen for a UID is stored; a later one sharing that UID
            // replaces it with the grouped or unqualified entry
            if (!uidExist) {
                uidAlreadyAddedList.add(appInfo.getUid());
            }
            appHasMap.put(appInfo.getUid(), appInfo);
        }
        EQLog.d("V3D-APP-STATS", "App List Size after merge on UID : " + appHasMap.size());

        // Add OS app infos that may not be in the list
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Insert tethering
            ApplicationInfo appInfo = new ApplicationInfo(-5, "tethering", "tethering", "");
            // put replaces any installed app already mapped to one of these negative UIDs.
            appHasMap.put(appInfo.getUid(), appInfo);

            // Insert removed apps
            appInfo = new ApplicationInfo(-4, "removed", "Removed", "");
            appHasMap.put(appInfo.getUid(), appInfo);

            // Insert for all apps
            appInfo = new ApplicationInfo(-1, "all", "All", "");
            appHasMap.put(appInfo.getUid(), appInfo);
        }
        // Insert SYSTEM UID
        ApplicationInfo appInfo = new ApplicationInfo(1000, "com.android.os", "OS Services", "");
        // This entry is added on every SDK level and after the loop, so it always overrides the
        // first app found with UID 1000.
        appHasMap.put(appInfo.getUid(), appInfo);
        return appHasMap;
    }

    /**
     * Compute and extract prefix of java package name. Example: com.android.telephony =>
     * com.android.
     *
     * @param packageName the package name to parse
     *
     * @return the package prefix, or {@code null} if none is found
     */
    private String packagePrefix(String packageName) {

        // Example: com.android.telephony gives com.android. The ^ inside the group lets it repeat
        // at most once, so a.b.c.d gives a.b. A name without a dot gives null.
        Pattern pattern = Pattern.compile("(^[a-zA-Z0-9$_]*\\.)*[a-zA-Z0-9_$]*\\.");

        Matcher matcher = pattern.matcher(packageName);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * Compute and extract java package name. Example: com.android.telephony => com.android
     *
     * @param packageName the package name to parse
     *
     * @return the package root, or {@code null} if none is found
     */
    private String packageRoot(String packageName) {

        // The pattern can match the empty string, so find() always succeeds and null is never
        // returned. Example: com.android. gives com.android.
        Pattern pattern = Pattern.compile("(^[a-zA-Z0-9$_]*\\.)*[a-zA-Z0-9_$]*");

        Matcher matcher = pattern.matcher(packageName);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }
}
