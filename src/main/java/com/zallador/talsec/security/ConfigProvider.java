/*
 * Adapts a TalsecConfig to ConfigContract through three groups of settings: boolean flags, integer
 * settings, and store and signing data. A single instance is shared process-wide and created
 * lazily by double-checked locking. The inner classes read the enclosing isProd flag and
 * TalsecConfig, so their answers depend on the config passed at first creation. Several integer
 * getters return 0 outside production and AppConstants values in production.
 */
package com.zallador.talsec.security;

import com.zallador.talsec_security.security.api.TalsecConfig;

public class ConfigProvider implements ConfigContract {
    /**
     * The field is volatile so that the unsynchronized first check in getInstance cannot observe a
     * partly constructed object from another thread.
     */
    public static volatile ConfigProvider instance;
    public final BoolContract boolSettings;
    public final BroadcastState intSettingsField;
    public final StoreContract storeSettings;

    public final boolean isProd;
    public final TalsecConfig intSettings;

    public ConfigProvider(TalsecConfig intSettings) {
        this.intSettings = intSettings;
        boolSettings = new BoolSettings();
        storeSettings = new StoreSettings();
        intSettingsField = new IntegerSettings();
        // isProd is read once here, and every inner settings object uses this captured value.
        isProd = intSettings.isProd();
    }

    /**
     * Only the first call's config is used, and later calls return the same instance and ignore
     * their argument. A null config on the first call throws from isProd in the constructor.
     */
    public static ConfigProvider getInstance(TalsecConfig intSettings) {
        if (instance == null) {
            synchronized (ConfigProvider.class) {
                if (instance == null) {
                    instance = new ConfigProvider(intSettings);
                }
            }
        }
        return instance;
    }

    @Override
    public BroadcastState getIntegerSettings() {
        return intSettingsField;
    }

    @Override
    public BoolContract getBoolSettings() {
        return boolSettings;
    }

    @Override
    public String getPlaceholderA() {
        return null;
    }

    @Override
    public String getPlaceholderB() {
        return null;
    }

    @Override
    public StoreContract getStoreSettings() {
        return storeSettings;
    }

    public class BoolSettings implements BoolContract {
        @Override
        public boolean isBlocked() {
            return false;
        }

        @Override
        public boolean isAllowed() {
            return true;
        }

        @Override
        public String getPlaceholderC() {
            return null;
        }

        @Override
        public String getEnvironmentLabel() {
            // Returns one of two decoded labels, chosen by isProd.
            return StringDecoder.decode(isProd
                    ? ""
                    : "");
        }
    }

    public class IntegerSettings implements BroadcastState {

        @Override
        public Integer getSettingA() {
            if (!isProd) {
                return 0;
            }
            return AppConstants.INT_SETTING_8;
        }

        @Override
        public Integer getSettingB() {
            if (!isProd) {
                return 0;
            }
            return AppConstants.INT_SETTING_7;
        }

        @Override
        public Integer getSettingC() {
            return 0;
        }

        @Override
        public Integer getSettingD() {
            if (!isProd) {
                return 0;
            }
            return AppConstants.INT_SETTING_5;
        }

        @Override
        public Integer getSettingE() {
            return 1;
        }

        @Override
        public Integer getSettingF() {
            return AppConstants.INT_SETTING_2;
        }

        @Override
        public Integer getSettingG() {
            return 1;
        }

        @Override
        public Integer getSettingH() {
            if (!isProd) {
                return 0;
            }
            return AppConstants.INT_SETTING_3;
        }

        @Override
        public Integer getSettingI() {
            return AppConstants.INT_SETTING_6;
        }

        @Override
        public Integer getSettingJ() {
            if (!isProd) {
                return 0;
            }
            return AppConstants.INT_SETTING_1;
        }

        @Override
        public Integer getSettingK() {
            return AppConstants.INT_SETTING_4;
        }
    }

    public class StoreSettings implements StoreContract {

        @Override
        public String[] getSigningCertificateHashes() {
            return intSettings.getExpectedSigningCertificateHashes();
        }

        @Override
        public String[] getAlternativeStores() {
            return intSettings.getSupportedAlternativeStores();
        }

        /**
         * Wraps the single expected package name in a one-element array, so a null name yields an
         * array holding null rather than an empty array.
         */
        @Override
        public String[] getPackageNames() {
            return new String[]{intSettings.getExpectedPackageName()};
        }
    }
}
