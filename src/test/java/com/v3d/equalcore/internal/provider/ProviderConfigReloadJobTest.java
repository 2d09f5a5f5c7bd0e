/*
 * Builds two component lists from a started kernel's providers and reloads the service with each
 * in turn, checking that the provider keyed 01_WIFI-PROVIDER runs when its component is present,
 * stops when it is absent, and runs again when it returns. Both lists are taken from the
 * providers' current configurations, so the only provider component that differs between reloads
 * is the Wi-Fi one.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.criteria.RoamingConfig;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/**
 * A new configuration reloads the kernel's providers: one whose component it lacks stops, and starts
 * again when a later configuration brings the component back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderConfigReloadJobTest {

    @Test
    public void aProviderLeftOutOfTheConfigurationStopsUntilItComesBack() {
        KpiProviderService service = ProviderServiceJobsTest.startKernel().getProviderManager();
        ArrayList<CriteriaComponent> others = new ArrayList<>();
        // Every other provider keeps its current configuration, so the two lists differ only by
        // the Wi-Fi entry and the roaming component added to the full list.
        for (Map.Entry<String, KpiProvider<?>> provider : service.getProviders().entrySet()) {
            if (!"01_WIFI-PROVIDER".equals(provider.getKey())) others.add(provider.getValue().getConfig());
        }
        ArrayList<CriteriaComponent> all = new ArrayList<>(others);
        all.add(new RoamingConfig(true, false, false, RoamingMode.OFF));
        service.reloadConfiguration(new ComponentCriteria(true, all));
        KpiProvider<?> wifi = service.getProviders().get("01_WIFI-PROVIDER");
        assertTrue(wifi.running.get());

        service.reloadConfiguration(new ComponentCriteria(true, others));
        assertFalse(wifi.running.get());

        service.reloadConfiguration(new ComponentCriteria(true, all));
        // The provider is looked up again instead of reusing wifi, so the check holds whether the
        // reload restarts the same instance or puts a new one in the map.
        assertTrue(service.getProviders().get("01_WIFI-PROVIDER").running.get());
    }
}
