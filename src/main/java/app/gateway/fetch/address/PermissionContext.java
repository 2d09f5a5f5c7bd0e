package app.gateway.fetch.address;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Answers permission checks for the wrapped app's own package.
 */
public class PermissionContext extends ContextWrapper {

    public PermissionContext(@NonNull final Context context) {
        super(context);
    }

    /**
     * Check if the current package has the given permission
     * @param requestedPermission The permission to check
     * @return TRUE if it has the permission, FALSE otherwise
     */
    public boolean hasPermission(final String requestedPermission) {

        // Check if the android manifest has the permission
        boolean manifestHasPermission = false;
        if (requestedPermission != null) {
            // We check the manifest
            final PackageManager pm = this.getPackageManager();
            try {
                final PackageInfo packageInfo;
                packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (packageInfo != null && packageInfo.requestedPermissions != null) {
                    for (final String perm : packageInfo.requestedPermissions) {
                        if (requestedPermission.equals(perm)) {
                            manifestHasPermission = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception ignored) {}
        }
        // This also covers a null permission and a failed package lookup, both of which leave the
        // flag false.
        if (!manifestHasPermission) {
            // Android manifest doesn't have it, so return that we have it
            return true;
        }

        // Usage stats access is granted through a settings screen, not a runtime grant, so it has
        // to be read from app ops.
        if (android.Manifest.permission.PACKAGE_USAGE_STATS.equals(requestedPermission)) {

            // Usage stats access is checked through app ops
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop there is no usage stats app op to check.
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                final AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);

                final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
                // Only MODE_ALLOWED counts. Default, ignored and errored modes are all reported as
                // not granted.
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        }

        // Checks the calling process, or this app when there is no incoming call.
        return this.checkCallingOrSelfPermission(requestedPermission) == PackageManager.PERMISSION_GRANTED;
   }
}
