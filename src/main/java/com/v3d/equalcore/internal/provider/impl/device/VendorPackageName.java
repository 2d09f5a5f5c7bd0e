package com.v3d.equalcore.internal.provider.impl.device;

import androidx.annotation.NonNull;

/**
 * Enum for vendor  (google play ; amazon ; ...)
 */
public enum VendorPackageName {

    /**
     * Each constant holds the installer package name that getInstallerType matches with exact,
     * case-sensitive equality. A package not listed here counts as another store.
     */
    GOOGLE("com.android.vending"),
    AMAZON("com.amazon.venezia");


    /**
     * The package.
     */
    private @NonNull final String mPackageName;


    /**
     * Constructor.
     * @param packageName the package
     */
    VendorPackageName(@NonNull String packageName) {
        mPackageName = packageName;
    }

    /**
     * Get the package name.
     * @return the package
     */
    public @NonNull String getPackageName() {
        return mPackageName;
    }
}
