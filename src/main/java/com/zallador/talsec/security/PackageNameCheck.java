/*
 * Checks the app's package name and its installer against a TrustedPackages list. performCheck
 * stores the package result as the SYSTEM flag, then builds a ScanResult2 whose primary flag is
 * the package match and whose secondary flag is the installer check. runAsync times this and
 * passes it to the inherited reportResult. Each mismatch queues a pending event carrying the
 * offending name.
 */
package com.zallador.talsec.security;

import android.content.Context;

public class PackageNameCheck extends AbstractSystemCheck {
    public static final String TAG4 = StringDecoder.decode("");
    public static final String PREFIX = StringDecoder.xorDecode(StringDecoder.hexToBytes(""));
    public final TrustedPackages packageList;

    @Override // com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return true;
    }

    public PackageNameCheck(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider, TrustedPackages trustedPackages) {
        super(eventReporter, stateStore, configProvider);
        this.packageList = trustedPackages;
    }

    private ScanResult2 performCheck(Context context) {
        boolean checkPackageList = checkPackageList();
        storeFlag(checkPackageList);
        return new ScanResult2(checkPackageList, checkInstallerName(context), true);
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public void execute(Context context) {
        runAsync(context);
    }

    public void runAsync(final Context context) {
        super.reportResult(runTimed(() -> performCheck(context)));
    }

    public final boolean checkInstallerName(Context context) {
        // A non-null result from InstallerLookup is taken as an installer outside the trusted
        // list; it fails the check and is recorded as an event.
        String untrusted = InstallerLookup.findUntrusted(context, this.packageList.getTrustedPackages());
        if (untrusted != null) {
            addPendingEvent(StringDecoder.decode(""), untrusted);
            return false;
        }
        return true;
    }

    public final boolean checkPackageList() {
        return isSuspiciousPackage(this.packageList.getPackageName());
    }

    public final boolean startsWithPrefix(String str, String str2) {
        return str.startsWith(str2);
    }

    public final boolean isSuspiciousPackage(String str) {
        // A null name is replaced by a fixed string before matching, so startsWith never receives
        // null.
        if (str == null) {
            str = StringDecoder.decode("");
        }
        boolean startsWithPrefix = startsWithPrefix(str, StringDecoder.decode(""));
        boolean startsWithPrefix2 = startsWithPrefix(str, PREFIX);
        String[] trustedPackages = this.packageList.getTrustedPackages();
        boolean matched = false;
        boolean matchesTrusted = false;
        // Matching is by prefix and the loop does not stop early. A package that begins with any
        // trusted entry counts, so a name a.b.c matches the entry a.b.
        for (String trustedPackage : trustedPackages) {
            matchesTrusted |= startsWithPrefix(str, trustedPackage);
        }
        if (startsWithPrefix2 || startsWithPrefix || matchesTrusted) {
            matched = true;
        }
        if (!matched) {
            addPendingEvent(StringDecoder.xorDecode(StringDecoder.hexToBytes("")), str);
        }
        return matched;
    }
}
