package com.v3d.equalcore.internal.licence;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.utils.prefs.XmlSharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides (and store) the License model using a LicenseStore
 *
 */
public class LicenseProvider extends LicensePreferences {

    private final @NonNull DefaultConfig configuration;
    private final @NonNull LicenseStore store;

    /**
     * Construct the LicenseProvider
     * @param context (the Android context, can be application context)
     * @param configuration (the configuration store to use for default values, see {@link DefaultConfig})
     */
    public LicenseProvider(@NonNull Context context, @NonNull DefaultConfig configuration) {
        super(context);
        // configuration must be set before readLicenseFromStorage below, which reads the default
        // folder and base URL from it.
        this.configuration = configuration;
        // store must exist before loadLicense, since readServerUrl may call store.saveServer, and
        // before the migration, which saves through it.
        store = new LicenseStore(context);

        // Try to read the previous license file to migrate it
        License originalLicense = readLicenseFromStorage(context);
        // Migrate only when the old file holds an id and the current preferences hold none, so an
        // id already stored is never overwritten.
        License readLicense = loadLicense();
        if (originalLicense != null && originalLicense.getDqaId() != null && readLicense.getDqaId() == null) {
            // Write DQA ID and other licence parameters using old file
            store.saveLicense2(originalLicense);
        }
    }

    @Nullable
    private String readDqaId() {
        return preferences.getString("v3d_id", null);
    }

    @Nullable
    private String readDqaVersion() {
        return preferences.getString("dqa_version", null);
    }

    private int readEulaVersion() {
        // -1 means no EULA version has been stored.
        return preferences.getInt("eula_version", -1);
    }

    @NonNull
    private String readFolder() {
        return preferences.getString("folder", configuration.getFolder());
    }

    @NonNull
    private URL readServerUrl() {
        URL configUrl = configuration.getBaseUrl();
        // A stored value that fails to parse falls back to the config URL and is written back. The
        // warning then appears only once per bad value.
        String url = preferences.getString("server", configUrl.toString());
        URL result = null;
        if (url != null) {
            try {
                result = new URL(url);
            } catch (MalformedURLException e) {
                result = configUrl;
                store.saveServer(configUrl); // Reset Server URL to the basic config
                EQLog.w("V3D-AGENT-INFO", url + " is not a valid URL. Replacing with " + configUrl +
                        "(" + e + ")");
            }
        }
        return result;
    }

    private boolean readAnonymous() {
        // Anonymous by default
        boolean anonymous = preferences.getBoolean("isAnonymous", true);
        return anonymous;
    }

    public @NonNull License loadLicense() {
        return new License(readDqaId(), readClusterId(),
                readServerUrl(), readFolder(), readEulaVersion(), readAnonymous(), readDqaVersion());
    }

    /**
     * Read the ClusterId from the preferences
     * @return The cluster Id, or null if none is stored
     *
     */
    @Nullable String readClusterId() {
        return preferences.getString("cluster_id", null);
    }

    /**
     * Read old license from the old license file
     * @param context the Android context
     * @return the old license, or null if the file does not exist
     */
    private License readLicenseFromStorage(@NonNull Context context) {
        // This is the file the license used to be kept in. When it is absent, null is returned and
        // no migration happens.
        XmlSharedPreferences preferences = new XmlSharedPreferences(context, "licence",
                "lic");

        if (!preferences.fileExists()) {
            return null;
        }

        // V3D Id
        String dqaId = preferences.getString("v3d_id", null);


        // URL
        String url = preferences.getString("server", null);
        // A missing or malformed old URL falls back to the config base URL without a log.
        URL serverUrl = configuration.getBaseUrl();
        try {
            if(url != null){
                serverUrl = new URL(url);
            }
        } catch (MalformedURLException ignored) {
        }

        // Folder
        String folderName = preferences.getString("folder", configuration.getFolder());

        // EULA
        int eulaVersion = preferences.getInt("eula_version", -1);

        // IS ANONYMOUS
        boolean isAnonymous = preferences.getBoolean("isAnonymous", true);

        String dqaVersion = preferences.getString("dqa_version", null);

        // The old file is not read for a cluster id, so the migrated license has none.
        return  new License(dqaId, null, serverUrl, folderName, eulaVersion, isAnonymous, dqaVersion);
    }

}
