/*
 * Verifies the app's own package against lists from TrustedPackages. It compares
 * signing-certificate hashes, the package name, and the installer lookups from InstallerLookup,
 * plus a signature reason saved in AppSettings. buildResult runs the checks, writes the installer
 * and signature flags into the StateStore, queues a pending event for each finding, and folds
 * everything into a ScanResult2. reportResult then handles it under the root id.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zallador.talsec_security.security.api.MemoryRewrite;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Package signature check - compares the app's signing certificates and
 * package name with trusted values.
 */
public final class PackageSignatureCheck extends AbstractAppCheck {

    public final TrustedPackages trustedPackages;

    public final AppSettings appSettings;

    public PackageSignatureCheck(EventReporter reporter, StateStore stateStore,
                                ConfigProvider configProvider, TrustedPackages trustedPackages,
                                AppSettings appSettings) {
        super(reporter, stateStore, configProvider);
        this.trustedPackages = trustedPackages;
        this.appSettings = appSettings;
    }

    @Override
    public void execute(Context context) {
        runAsync(context);
    }

    private ScanResult2 buildResult(Context context) {
        var settingEnabled = isLegacySettingEnabled(context);
        // Below API 26 this stores whether the device setting equals 1; on newer versions it
        // always stores false.
        storeInstallerFlag(settingEnabled);

        // Check signature
        var signatureFailed = checkSignatures(context);
        // The flag is stored before the package name result is merged in, so it reflects only the
        // certificate check.
        storeSignatureFlag(signatureFailed);

        // Check own package name against the trusted names
        signatureFailed |= checkOwnPackage(context);

        var installerFailed = checkCertificateInstaller(context);

        // Compound |= evaluates its right side every time, so all checks run and queue their
        // events even after an earlier failure.
        installerFailed |= checkInstallerPackage(context);
        installerFailed |= checkStoredSignature();

        // The first argument is false if the signature or package name check failed, the second if
        // any installer check failed.
        return new ScanResult2(
                !signatureFailed,
                !installerFailed,
                true
        );
    }

    public final PackageInfo getPackageInfo(@NonNull Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        return context
                .getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }

    public final boolean checkStoredSignature() {
        // Any non-null value from AppSettings counts as a failure and becomes the event detail.
        var reason = appSettings.getStoredSignature();
        if (reason != null) {
            var tag = StringDecoder.decode("");
            this.addPendingEvent(tag, reason);
            return true;
        }
        return false;
    }

    public final Signature[] getSignatures(@NonNull Context context) throws PackageManager.NameNotFoundException {
        var packageInfo = this.getPackageInfo(context);
        return packageInfo.signatures;
    }

    public final boolean checkSignatures(@NonNull Context context) {
        var signatures = this.getSignaturesSafe(context);
        return this.checkSignatureArray(signatures);
    }

    public final boolean checkInstallerPackage(@NonNull Context context) {
        Pair result = InstallerLookup.findInstaller(context, trustedPackages.trustedSignatures());
        // Any non-null pair fails the check, but an event is queued only when its first element is
        // non-null.
        if (result != null) {
            if (result.first != null) {
                var tag = StringDecoder.decode("");
                addPendingEvent(tag, (String) result.first);
            }
            return true;
        }
        return false;
    }

    public final boolean isDeviceSettingEnabled(Context context) {
        var value = getDeviceSetting(context);
        // Only the exact value 1 counts as enabled, and the default of 0 covers a missing setting.
        return value == 1;
    }

    public final boolean checkOwnPackage(@NonNull Context context) {
        var packageName = context.getPackageName();
        return isUntrustedPackage(context, packageName);
    }

    public final boolean checkCertificateInstaller(@NonNull Context context) {
        // Receives trustedPackageNames, while checkInstallerPackage receives trustedSignatures. A
        // non-null name fails the check and is queued as an event.
        var foundPackage = InstallerLookup.findInstallerName(context, trustedPackages.trustedPackageNames());
        if (foundPackage != null) {
            var tag = StringDecoder.decode("");
            this.addPendingEvent(tag, foundPackage);
            return true;
        }
        return false;
    }

    public final boolean isLegacySettingEnabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isDeviceSettingEnabled(context);
    }

    public void runAsync(@NonNull Context context) {
        reportResult(this.evaluate(() -> buildResult(context)));
    }

    public final int getDeviceSetting(Context context) {
        int value;
        // The value is read from Settings.Secure before API 21 and from Settings.Global
        // afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            value = Settings.Secure.getInt(context.getContentResolver(),
                    StringDecoder.decode(""), 0);
        } else {
            value = Settings.Global.getInt(context.getContentResolver(),
                    StringDecoder.decode(""), 0);
        }

        return value;
    }

    public final boolean isUntrustedPackage(@NonNull Context context, String packageName) {
        var trustedNames = trustedPackages.trustedPackageNames();
        // The comparison is exact and case-sensitive. An empty trusted list therefore marks every
        // package as untrusted.
        for (String trustedName : trustedNames) {
            if (trustedName.equals(packageName)) {
                return false; // This is a trusted package
            }
        }
        // Package is not trusted
        var tag = StringDecoder.decode("");
        this.addPendingEvent(tag, context.getPackageName());
        return true;
    }

    public final boolean isTrustedSignature(@NonNull Signature signature) {
        try {
            // A hashing failure counts as untrusted instead of propagating.
            return this.matchesTrusted(signature);
        } catch (SignatureHashException e) {
            return false;
        }
    }

    public final Signature[] getSignaturesSafe(@NonNull Context context) {
        try {
            var packageInfo = this.getPackageInfo(context);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty array. checkSignatureArray then returns failure
            // without queuing any events, because the length is not 1 and the loop body never
            // runs.
            return new Signature[0];
        }
    }

    public static X509Certificate parseCertificate(Signature signature) throws CertificateException {
        var tag = StringDecoder.decode("");
        var factory = CertificateFactory.getInstance(tag);
        // The raw signature bytes are parsed as an X.509 certificate, and parse errors are thrown
        // to the caller.
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
    }

    public final boolean matchesTrusted(@NonNull Signature signature) throws SignatureHashException {
        var sigHash = this.hashSignature(signature);

        var trustedHashes = trustedPackages.trustedSignatures();
        for (String trustedHash : trustedHashes) {
            // The Base64 hash is compared with each trusted value ignoring case, and the first
            // match returns true.
            if (trustedHash.equalsIgnoreCase(sigHash)) {
                return true; // Match found
            }
        }
        // No matches found
        return false;
    }

    public final boolean checkSignatureArray(Signature[] signatures) {
        // Check for single trusted signature
        if (signatures.length == 1 && isTrustedSignature(signatures[0])) {
            return false; // Valid signature
        }

        // Report all signatures
        for (Signature sig : signatures) {
            try {
                var tagHash  = StringDecoder.decode("");
                // The hash event is queued before the certificate is parsed, so a signature that
                // fails to parse still leaves its hash event.
                addPendingEvent(tagHash, hashSignature(sig));
                reportCertificate(StringDecoder.decode(""), parseCertificate(sig));
            } catch (Exception ignored) {
                // Skip malformed signatures
            }
        }
        return true; // Signature check failed
    }

    public final String hashSignature(@NonNull Signature signature) throws SignatureHashException {
        byte[] digest = computeDigest(signature.toByteArray());
        // The digest is encoded before being passed to MemoryRewrite, because the encoded string
        // must be taken from it first.
        String encoded = Base64.encodeToString(digest, Base64.NO_WRAP);
        MemoryRewrite.rewriteWithRandomness(digest);
        return encoded;
    }

    public static byte[] computeDigest(@NonNull byte[] input) throws SignatureHashException {
        try {
            var tag = StringDecoder.decode("");
            MessageDigest digest = MessageDigest.getInstance(tag);
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is wrapped in SignatureHashException with a fixed code
            // and the original exception as cause.
            throw new SignatureHashException(
                    Integer.parseInt("-8884"),
                    StringDecoder.decode(""),
                    e
            );
        }
    }

    @Override
    public boolean isRuntimeCheck() {
        return true;
    }
}
