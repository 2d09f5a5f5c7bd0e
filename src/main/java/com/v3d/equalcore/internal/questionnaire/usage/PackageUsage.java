package com.v3d.equalcore.internal.questionnaire.usage;

/**
 * Holds information about a package usage and its number of launches
 */
public class PackageUsage {

    /** Usage time (in seconds) */
    private int usage;

    /** Number of launches */
    private int launches;

    /**
     * Constructor.
     *
     * @param pPackageName Package name
     * @param pUsageTime Usage time (in seconds)
     * @param pNbLaunches Number of launches
     */
    public PackageUsage(String pPackageName, int pUsageTime, int pNbLaunches) {
        // Only the usage time and launch count are kept. The package name argument is not
        // retained, so callers must track which package these totals belong to.
        usage = pUsageTime;
        launches = pNbLaunches;
    }

    /**
     * Get usage time
     */
    public int getUsage() {
        return usage;
    }

    /**
     * Return number of launches
     */
    public int getLaunches() {
        return launches;
    }
}
