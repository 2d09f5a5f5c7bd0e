/*
 * Coordinates the roaming, scheduling and battery protection rules. It builds them once and keeps
 * them sorted by descending priority. It also tracks which rule currently holds protection, and
 * turns rule callbacks into broadcasts and a saved provider filter. Rules call back through
 * notifyChange and isChangeAllowed. Activating a rule stops every lower-priority rule, while
 * deactivating one searches the list again from the top for a rule that can take over.
 * computeProtectionLevel must run before the other methods find any rules, and it can run again
 * only after stopAllRules clears the list.
 */
package com.v3d.equalcore.internal.config.guard;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.config.EventWriter;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.guard.rules.BaseProvider;
import com.v3d.equalcore.internal.guard.rules.BatteryProtectionProvider;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.guard.rules.RoamingRule;
import com.v3d.equalcore.internal.guard.rules.SchedulingRule;
import com.v3d.equalcore.internal.manager.guard.settings.model.ProtectionSettings;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.utils.BundleBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * We must compute here protection level by analysing all rules around the guard feature
 * priority of decisions are to define at this Level
 */
public class GuardEngine implements GuardAlertListener {

    @NonNull
    private final Context context;
    @NonNull
    private final DefaultConfig customerConfig;
    @NonNull
    private final BroadcastSender serverConfigStore;
    /**
     * Handed only to the battery protection rule.
     */
    @NonNull
    private final BatteryThreshold ruleFactory;
    @NonNull
    private final EventWriter eventWriter;
    @NonNull
    private final Looper looper;
    /**
     * Sorted by descending priority once initRules has run; empty before that and after
     * stopAllRules.
     */
    @NonNull
    private final List<BaseProvider> rules = new ArrayList<>(3);
    /**
     * The rule whose protection is currently reported. It is null when there is none, and then
     * getCurrentLevel returns 999.
     */
    @Nullable
    private BaseProvider currentRule;

    /**
     * Build Guard.
     * @param context
     * @param customerConfig customer config
     * @param ruleFactory passed to the battery protection rule
     */
    public GuardEngine(@NonNull Context context,
                       @NonNull DefaultConfig customerConfig,
                       @NonNull BatteryThreshold ruleFactory,
                       @NonNull EventWriter eventWriter,
                       @NonNull BroadcastSender serverConfigStore,
                       @NonNull Looper looper) {
        this.context = context;
        this.customerConfig = customerConfig;
        this.ruleFactory = ruleFactory;
        this.eventWriter = eventWriter;
        this.serverConfigStore = serverConfigStore;
        this.looper = looper;
    }

    /**
     * Find first rule that restart
     *
     * @return rule that successfully restart, null otherwise
     */
    @Nullable
    private BaseProvider activateRuleOnConfigChange() {
        // Iterates over a copy so that changes made to the list during the rule calls cannot break
        // the loop.
        for (BaseProvider rule : new ArrayList<>(rules)) {
            int state = rule.alertConfigChange();
            // Because the list is sorted by descending priority, the first rule that returns 0 is
            // the highest-priority one able to take over, and every rule below it is then stopped.
            if (state == 0) {
                EQLog.i("EXAMPLE-EQ-GUARD-ENGINE", "Rule activated on config change : " + rule.getClass());
                disableLowerPriorityRules(rule);
                currentRule = rule;
                return rule;
            }
        }
        return null;
    }

    @Nullable
    private BaseProvider findRuleForConfig() {
        for (BaseProvider rule : new ArrayList<>(rules)) {
            // Calls start() on each rule in turn until one returns 0. Unlike
            // activateRuleOnConfigChange, it stops no other rule, and rules after the winner are
            // never started.
            int state = rule.start();
            if (state == 0) {
                EQLog.i("EXAMPLE-EQ-GUARD-ENGINE", "Rule activated on config change : " + rule.getClass());
                currentRule = rule;
                return rule;
            }
        }
        return null;
    }

    /**
     * Initializes the rules and, in FULL mode on a config change, returns the filter of the first active rule
     */
    public ProviderFilter computeProtectionLevel( @NonNull ProtectionSettings protectionSettings,
                                                  @NonNull KernelMode mode,
                                                  boolean isConfigChange) {
        initRules(protectionSettings);
        // Outside FULL mode, or without a config change, the rules are created but none is
        // started, and the filter carries -1. For example, in FULL mode with a config change, if
        // the top-priority rule's start() returns 0, the filter carries that rule's provider type.
        if (mode == KernelMode.FULL && isConfigChange) {
            BaseProvider rule = findRuleForConfig();
            if (rule != null) {
                currentRule = rule;
                return new ProviderFilter(rule.getProviderType());
            }
        }
        return new ProviderFilter(-1);
    }

    /**
     * @return if all rules have stopped
     */
    public boolean allRulesStopped() {
        // An empty list returns true, so before initRules or after stopAllRules every rule counts
        // as stopped.
        for (BaseProvider rule : new ArrayList<>(rules)) {
            if (rule.isProtectionRequired()) {
                return false;
            }
        }
        return true;
    }

    /**
     * stop all of the registered rules
     */
    public void stopAllRules() {
        // Each rule is stopped before the list is cleared. If a rule was current, it is then
        // broadcast with state 266, which is not 255, so the broadcast reports it as not
        // activated.
        for (BaseProvider rule : new ArrayList<>(rules)) {
            rule.stop();
        }
        rules.clear();
        //reinit current rule and broadcast that protection is stopped
        if(currentRule!=null){
            broadcastProtectionChange(currentRule, 266);
        }
        currentRule = null;
    }

    /**
     * Reruns the top-down search for a rule that accepts a config change. If none does, the
     * changed rule is broadcast as not activated and the current rule becomes null.
     */
    private void enableLowerPriorityRules(BaseProvider changedRule) {
        int rulePriority = changedRule.getPriority();
        EQLog.d("EXAMPLE-EQ-GUARD-ENGINE", "enable Rules With priority lower than : "+rulePriority);
        //look for new active protected rule
        BaseProvider rule = activateRuleOnConfigChange();
        if(rule== null){//no valid rule found
            broadcastProtectionChange(changedRule, 266);
        }
        // set current rule
        currentRule = rule;
    }

    private void broadcastProtectionChange( BaseProvider rule, int state) {
        EQLog.w("EXAMPLE-EQ-GUARD-ENGINE", "alertProtectionChanged : service = " + rule.getName() + " , action = " + state);
        boolean protectionActivated;
        // Only provider types 1001, 1002 and 1003 produce a broadcast; any other type is only
        // logged. State 255 maps to EXTRA_ACTIVATED true, and any other state maps to false.
        switch (rule.getProviderType()){
            case 1001:
                protectionActivated = state == 255;
                serverConfigStore.sendBroadcast(context, "com.v3d.equalone.ACTION_BATTERY_PROTECTION_STATUS_CHANGED",
                        new BundleBuilder().putBoolean("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", protectionActivated).getBundle());
                break;
            // Types 1002 and 1003 share one action and differ only in their EXTRA_EVENT value.
            case 1002:
                protectionActivated = state == 255;
                serverConfigStore.sendBroadcast(context, "com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED",
                        new BundleBuilder().putBoolean("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", protectionActivated).
                                putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "ROAMING").getBundle());
                break;
            case 1003:
                protectionActivated = state == 255;
                serverConfigStore.sendBroadcast(context, "com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED",
                        new BundleBuilder().putBoolean("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", protectionActivated).
                                putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "MONITORING_PERIOD").getBundle());
                break;
        }
    }

    /**
     * Creates the roaming, scheduling and battery rules and sorts them by priority
     */
    private void initRules( @NonNull ProtectionSettings protectionSettings) {
        // Calling this twice without stopAllRules in between throws, so computeProtectionLevel can
        // run only once per set of rules.
        if (rules.size() > 0) {
            throw new IllegalStateException("Try to init rules but they are already initialized");
        }
        // Each rule gets this engine as its listener, so its later state changes arrive through
        // notifyChange and isChangeAllowed.
        BaseProvider roamingService = new RoamingRule(context, this, protectionSettings.getRoamingSettings(), new KpiAnonymousFilter(
                customerConfig.isAnonymous(),// if we have to anonymise data or not
                customerConfig.getNonAnonymizedFields())  // if necessary, fields to not anonymize
        );
        rules.add(roamingService);
        BaseProvider reportingSchedulingRule = new SchedulingRule(context, this, protectionSettings.getSchedulingSettings());
        rules.add(reportingSchedulingRule);
        BaseProvider batteryProtectionRule = new BatteryProtectionProvider(context, this, protectionSettings.getBatteryConfig(), looper, ruleFactory);
        rules.add(batteryProtectionRule);

        //order list by descending priority
        Collections.sort(rules, ( rule1,  rule2) -> {
            if (rule2.getPriority() < rule1.getPriority()) {
                return -1;
            } else if (rule2.getPriority() > rule1.getPriority()) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    /**
     * Returns false and broadcasts that the battery protection level is reached when the battery rule
     * starts and battery protection is disabled in the customer config
     *
     * @param rule
     * @param state
     */
    @Override
    public boolean isChangeAllowed(BaseProvider rule, int state) {
        EQLog.d("EXAMPLE-EQ-GUARD-ENGINE", "onAlert : service = " + rule.getName() + " , action : " + state);
        // Only one combination blocks the change. For example, type 1001 with state 255 while
        // isBatteryProtection is false gives false and sends the level-reached action. Type 1002
        // with any state gives true.
        boolean shouldAlert = rule.getProviderType() != 1001
                || state != 255
                || customerConfig.isBatteryProtection();
        if (!shouldAlert) {
            serverConfigStore.sendAction(context, "com.v3d.equalone.ACTION_BATTERY_PROTECTION_LEVEL_REACHED");
        }
        return shouldAlert;
    }

    public int getCurrentLevel() {
        // 999 is returned whenever no rule is current.
        return currentRule != null ? currentRule.getProviderType() : 999;
    }

    /**
     * Returns the first rule with the given provider type. It returns null when none matches or
     * the rules are not yet created.
     */
    public BaseProvider findRuleByLevel(int serviceLevel) {
        for (BaseProvider tested : new ArrayList<>(rules)) {
            if (tested.getProviderType() == serviceLevel) {
                return tested;
            }
        }
        return null;
    }

    /**
     * stop all rules with lower priority than the activated one
     */
    private void disableLowerPriorityRules(BaseProvider activatedRule) {
        int rulePriority = activatedRule.getPriority();
        EQLog.d("EXAMPLE-EQ-GUARD-ENGINE", "disable Rules With priority lower than : "+rulePriority);
        // Lower means strictly smaller, so a rule whose priority equals the activated one keeps
        // running. Each rule stopped here is first broadcast as not activated.
        for (BaseProvider rule : new ArrayList<>(rules)) {
            if (rule.getPriority() < rulePriority) {
                EQLog.i("EXAMPLE-EQ-GUARD-ENGINE", "Stop Rule : " + rule.getClass() + " with priority : " + rule.getPriority());
                broadcastProtectionChange(rule, 266);
                rule.stop();
            }
        }
    }

    @Override
    public void notifyChange(BaseProvider rule, int protectionType) {
        EQLog.d("EXAMPLE-EQ-GUARD-ENGINE", "onProtectionChanged : service = " + rule.getName() + " , action : " + protectionType);
        // Set before the branch so the filter can see this rule. On deactivation,
        // enableLowerPriorityRules may replace it with another rule or with null.
        currentRule = rule;
        if (protectionType == 255) {
            disableLowerPriorityRules(rule);
        } else {
            enableLowerPriorityRules(rule);
        }
        // The broadcast always concerns the rule that called in, even when currentRule now points
        // elsewhere.
        broadcastProtectionChange(rule, protectionType);
        final ProviderFilter filter;
        // The filter names the current rule only when its state is 0. For example, after a
        // deactivation with no replacement rule, currentRule is null and -1 is written.
        if (currentRule!=null && currentRule.getState()==0) {
            filter = new ProviderFilter(currentRule.getProviderType());
        } else {
            filter = new ProviderFilter(-1);
        }
        try {
            // The broadcast has already gone out, so a failed write leaves listeners informed
            // while nothing is saved.
            eventWriter.write(filter);
        } catch (IOException e) {
            // write failures are ignored
        }
    }
}
