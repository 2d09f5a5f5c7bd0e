/*
 * Base class opening one private SharedPreferences file, so LicenseProvider and LicenseStore read
 * and write the same license keys.
 */
package com.v3d.equalcore.internal.licence;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

abstract class LicensePreferences {
    final SharedPreferences preferences;

    LicensePreferences(@NonNull Context context) {
        this.preferences = context.getSharedPreferences("com.v3d.eqcore.LICENSE",
                Context.MODE_PRIVATE);

    }
}
