/*
 * Builds the time-based monitoring criteria for three collectors (battery, aggregate bearer and
 * bearer) from the server configuration. Each getter applies the same gates: data reporting
 * enabled, a server configuration present, its manager allowed by the provider filter, a
 * time-based monitoring section present, and safe mode disabled. It then scans the configured
 * services for one fixed service name and builds a criterion from that service's GPS settings,
 * timer, optional collect mode and an event-to-formatter map. If a gate fails or no service
 * matches, a default-constructed criterion is returned. The event maps are rebuilt on every call.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.tbm.Service;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.MappedKpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.SimpleKpiFormatter;
import com.v3d.equalcore.internal.kpi.format.rule.ValueRange;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Handle merge process between TBM EQC configuration and server configuration
 */
class TbmConfigMerger extends StepConfigMerger {

  /**
   * Constructor from server configuration and config settings
   *
   * @param pServerConfiguration {@link ServerConfiguration} instance from server
   * @param pConfigSettings      {@link ConfigSettings} settings
   */
  TbmConfigMerger(@Nullable ServerConfiguration pServerConfiguration,
                  @NonNull ConfigSettings pConfigSettings) {
    // The fields read below, such as serverConfiguration and networkState, and the
    // createGpsConfiguration helper are not declared here, so they come from StepConfigMerger's
    // hierarchy.
    super(pServerConfiguration, pConfigSettings);
  }

  /**
   * Merge and get Battery TBM configuration
   *
   * @param providerFilter {@link ProviderFilter} providers filter
   * @param currentState   {@link SafeModeState} to provide state
   * @return {@link GpsCriterion} configuration
   */
  GpsCriterion getBatteryConfig(@NonNull ProviderFilter providerFilter,
                                @NonNull SafeModeState currentState) {

    // Get TBMs and filter
    if (networkState.isReportDataEnabled() && serverConfiguration != null
        && providerFilter.isManagerAllowed("tbm_manager_battery")
        && serverConfiguration.getConfiguration().getTimebasedmonitoring() != null
        && currentState.equals(SafeModeState.DISABLED)) {
      // Only the first service named TBM_BATTERY is used, because the loop returns on the first
      // match and ignores any later duplicates.
      for (Service service : serverConfiguration.getConfiguration().getTimebasedmonitoring()
          .getService()) {
        // The constant is on the left so a service with a null name is skipped instead of
        // throwing; the matching service must carry a timer, since getTimer() is dereferenced
        // directly.
        if ("TBM_BATTERY".equals(service.getKpiservicename())) {
          // Create conf
          return new GpsCriterion(networkState.isReportDataEnabled(),
              createGpsConfiguration(service.getGps()), service.getTimer().getTime(),
              getBatteryEventMap());
        }
      }
    }

    // Nothing
    return new GpsCriterion();
  }

  /**
   * Merge and get Bearer Aggregate TBM configuration
   *
   * @param providerFilter {@link ProviderFilter} providers filter
   * @param currentState   {@link SafeModeState} to provide state
   * @return {@link TbmGpsCriteria} configuration
   */
  TbmGpsCriteria getBearerAggConfig(@NonNull ProviderFilter providerFilter,
                                    @NonNull SafeModeState currentState) {

    // Get TBMs and filter
    if (networkState.isReportDataEnabled() && serverConfiguration != null
        && providerFilter
        .isManagerAllowed("tbm_manager_dat")
        && serverConfiguration.getConfiguration().getTimebasedmonitoring() != null
        && currentState.equals(SafeModeState.DISABLED)) {
      // This has the same gates as the battery getter, but the manager key here is
      // tbm_manager_dat.
      for (Service service : serverConfiguration.getConfiguration().getTimebasedmonitoring()
          .getService()) {
        // The mode is used as an index into TbmCollectMode.values(), so mode 0 selects the first
        // declared constant, and a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        if ("TBM_BEARER_AGG".equals(service.getKpiservicename())) {
          // Create conf
          return new TbmGpsCriteria(networkState.isReportDataEnabled(),
              createGpsConfiguration(service.getGps()), service.getTimer().getTime(),
              TbmCollectMode.values()[service.getMode()], getAggregateEventMap(),
              serverConfiguration.getConfiguration().getCampaignid());
        }
      }
    }

    // Nothing
    return new TbmGpsCriteria();
  }

  /**
   * Merge and get Bearer TBM configuration
   *
   * @param providerFilter {@link ProviderFilter} providers filter
   * @param currentState   {@link SafeModeState} to provide state
   * @return {@link TbmGpsCounterCriteria} configuration
   */
  TbmGpsCounterCriteria getBearerConfig(@NonNull ProviderFilter providerFilter,
                                        @NonNull SafeModeState currentState) {

    // Get TBMs and filter
    if (networkState.isReportDataEnabled() && serverConfiguration != null
        && providerFilter.isManagerAllowed("tbm_manager_rat")
        && serverConfiguration.getConfiguration().getTimebasedmonitoring() != null
        && currentState.equals(SafeModeState.DISABLED)) {
      // The gate differs from the other two getters only in the manager key, tbm_manager_rat; the
      // mode is indexed the same way as for TBM_BEARER_AGG.
      for (Service service : serverConfiguration.getConfiguration().getTimebasedmonitoring()
          .getService()) {
        if ("TBM_BEARER".equals(service.getKpiservicename())) {
          // Create conf
          return new TbmGpsCounterCriteria(networkState.isReportDataEnabled(),
              createGpsConfiguration(service.getGps()), service.getTimer().getTime(),
              TbmCollectMode.values()[service.getMode()], getRadioEventMap(),
              serverConfiguration.getConfiguration().getCampaignid());
        }
      }
    }

    // Nothing
    return new TbmGpsCounterCriteria();
  }

  /**
   * Get map battery event
   *
   * @return {@link HashMap}
   */
  @NonNull
  private HashMap<EQKpiEvents, KpiFormatter> getBatteryEventMap() {

    // A fresh map is returned each time, so callers can change it without affecting other
    // criteria.
    HashMap<EQKpiEvents, KpiFormatter> rReturn = new HashMap<>();

    // Power save mode changed
    HashSet<EQKpiEvents> eventPowerSave = new HashSet<>();
    // The power-mode change event is handed to the formatter of the state-changed entry rather
    // than getting an entry of its own, so the map has a single key.
    eventPowerSave.add(EQKpiEvents.BATTERY_POWER_MODE_CHANGE);
    rReturn.put(EQKpiEvents.BATTERY_STATE_CHANGED,
        new SimpleKpiFormatter(EQKpiEvents.BATTERY_STATE_CHANGED, eventPowerSave));

    // done
    return rReturn;
  }

  /**
   * Get map aggregate event
   *
   * @return {@link HashMap}
   */
  @NonNull
  private HashMap<EQKpiEvents, KpiFormatter> getAggregateEventMap() {

    // The map holds two entries: a plain formatter for data-state changes and a mapped formatter
    // for bearer changes.
    HashMap<EQKpiEvents, KpiFormatter> rReturn = new HashMap<>();

    // Data state changed
    rReturn.put(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED,
        new SimpleKpiFormatter(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, null));

    // Bearer changed
    ArrayList<ValueRange> valueRange = new ArrayList<>();

    // Each ValueRange takes a code, a label and a list of values, and each list here also contains
    // its own code (103 in the 2G list). For example, 9 is listed only under the range built with
    // 104 and labelled 3G.
    valueRange.add(new ValueRange(103, "2G", new ArrayList<Integer>() {{
      add(1);
      add(2);
      add(103);
    }}));

    valueRange.add(new ValueRange(104, "3G", new ArrayList<Integer>() {{
      add(3);
      add(8);
      add(9);
      add(10);
      add(15);
      add(30);
      add(104);
    }}));

    valueRange.add(new ValueRange(105, "4G", new ArrayList<Integer>() {{
      add(13);
      add(31);
      add(105);
    }}));

    // Across all six ranges, no literal value appears in more than one list.
    valueRange.add(new ValueRange(106, "5G",
        new ArrayList<Integer>() {{
          add(80);
          add(106);
        }}));

    valueRange.add(new ValueRange(100, "WIFI",
        new ArrayList<Integer>() {{
          add(100);
        }}));

    // Unknown network, so unknown
    valueRange.add(new ValueRange(0, "UNKNOWN",
        new ArrayList<Integer>() {{
          // The UNKNOWN range is built with code 0 and groups the unsupported network key with the
          // leftover literals 0, 4 to 7, 11, 12 and 14.
          add(EQNetworkType.UNSUPPORTED.getKey());
          add(0);
          add(4);
          add(5);
          add(6);
          add(7);
          add(11);
          add(12);
          add(14);
        }}));

    // Only the bearer event gets a MappedKpiFormatter, which receives the whole range list; the
    // second argument is null, as it is for the data-state formatter.
    rReturn.put(EQKpiEvents.AGGREGATE_BEARER_CHANGED, new MappedKpiFormatter(
        EQKpiEvents.AGGREGATE_BEARER_CHANGED, null, valueRange));

    // Done
    return rReturn;
  }

  /**
   * Get map radio event
   *
   * @return {@link HashMap}
   */
  @NonNull
  private HashMap<EQKpiEvents, KpiFormatter> getRadioEventMap() {

    // This map has the same shape as the aggregate map, but uses the RADIO_* events in place of
    // the AGGREGATE_* events.
    HashMap<EQKpiEvents, KpiFormatter> rReturn = new HashMap<>();

    // Net stats changed
    rReturn.put(EQKpiEvents.RADIO_NETSTAT_CHANGED,
        new SimpleKpiFormatter(EQKpiEvents.RADIO_NETSTAT_CHANGED, null));

    // Bearer changed
    ArrayList<ValueRange> valueRange = new ArrayList<>();
    // The six ranges repeat the aggregate table value for value; editing one table without the
    // other makes the bearer and aggregate collectors group the same codes differently.
    valueRange.add(new ValueRange(103, "2G", new ArrayList<Integer>() {{
      add(1);
      add(2);
      add(103);
    }}));
    valueRange.add(new ValueRange(104, "3G", new ArrayList<Integer>() {{
      add(3);
      add(8);
      add(9);
      add(10);
      add(15);
      add(30);
      add(104);
    }}));
    valueRange.add(new ValueRange(105, "4G", new ArrayList<Integer>() {{
      add(13);
      add(31);
      add(105);
    }}));
    valueRange.add(new ValueRange(106, "5G",
        new ArrayList<Integer>() {{
          add(80);
          add(106);
        }}));
    valueRange.add(new ValueRange(100, "WIFI",
        new ArrayList<Integer>() {{
          add(100);
        }}));
    // Unknown network, so unknown
    valueRange.add(new ValueRange(0, "UNKNOWN",
        new ArrayList<Integer>() {{
          // As in the aggregate table, the unsupported key is looked up at call time from
          // EQNetworkType rather than written as a literal.
          add(EQNetworkType.UNSUPPORTED.getKey());
          add(0);
          add(4);
          add(5);
          add(6);
          add(7);
          add(11);
          add(12);
          add(14);
        }}));
    // The bearer-change entry is keyed and built with RADIO_BEARER_CHANGED, so it lines up with
    // the RADIO_NETSTAT_CHANGED entry above.
    rReturn.put(EQKpiEvents.RADIO_BEARER_CHANGED, new MappedKpiFormatter(
        EQKpiEvents.RADIO_BEARER_CHANGED, null, valueRange));

    // Done
    return rReturn;
  }
}
