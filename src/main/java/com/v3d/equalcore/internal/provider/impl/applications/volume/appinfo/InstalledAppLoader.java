package com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.filter.AppFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns installed packages into model ApplicationInfo objects through the factory, keeping only
 * those accepted by every filter.
 */
public class InstalledAppLoader {

    @NonNull
    private final Context context;
    @NonNull
    private final ApplicationInfoFactory source;

    private InstalledAppLoader(@NonNull Context context, @NonNull ApplicationInfoFactory source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Retrieves all applications from the PackageManager.
     *
     * @param filters filters to apply on the list of applications
     * @return the list of installed and filtered applications
     */
    @NonNull
    public ArrayList<ApplicationInfo> loadApplications(@NonNull AppFilter... filters) {
        // Flags 0 request no extra package data. On Android 11 and later, the list is limited by
        // this app's package visibility.
        List<android.content.pm.ApplicationInfo> packages =
                context.getPackageManager().getInstalledApplications(0);

        return loadFiltered(packages, filters);
    }


    public InstalledAppLoader(@NonNull Context context) {
        // The factory is built from the same context as the loader.
        this(context, new ApplicationInfoFactory(context));
    }

    /**
     * Filter the applications from the package manager, with the specified list of filters
     *
     * @param apps packages
     * @param filters filters every application must match
     * @return the list of packages which are not filtered
     */
    private ArrayList<ApplicationInfo> loadFiltered(
            @NonNull List<android.content.pm.ApplicationInfo> apps,
            @NonNull AppFilter... filters) {

        ArrayList<ApplicationInfo> applications = new ArrayList<>();

        // The result keeps the PackageManager order, and each accepted package is converted once.
        for (android.content.pm.ApplicationInfo app : apps) {
            if (matchesAll(app, filters)) {
                applications.add(source.toApplicationInfo(app));
            }
        }

        return applications;
    }

    /**
     * Checks if the provided application matches all the filters
     *
     * @param application application to filter
     * @param filters     applied to the provided application
     * @return {@code true} if the application is valid with all filters
     */
    private boolean matchesAll(
            android.content.pm.ApplicationInfo application,
            @NonNull AppFilter... filters) {

        // With no filters, every package is accepted. Otherwise, filters run in the given order
        // and the first rejection stops the check.
        if (filters.length > 0) {

            for (AppFilter filter : filters) {
                if (!filter.accepts(context, application)) {
                    return false;
                }
            }

        }

        return true;
    }

}
