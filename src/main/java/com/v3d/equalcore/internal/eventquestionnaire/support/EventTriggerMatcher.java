package com.v3d.equalcore.internal.eventquestionnaire.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireUtils;
import com.v3d.equalcore.internal.questionnaire.usage.PackageUsage;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.TextElement;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Event questionnaires one trigger matcher.
 */
public class EventTriggerMatcher {

    /** Tag for logs. */
    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /** Maximum age in history in milliseconds (used when there is no launch date or when the launch date is not used). */
    private static final long SCAN_HISTORY_DURATION_LIMIT_IN_MILLIS = TimeUnit.DAYS.toMillis(30);

    /** Usage Provider Service. */
    private @NonNull final KpiProviderService usageProvider;

    /**
     * Constructor.
     *
     * @param pUsageProvider Usage provider
     */
    public EventTriggerMatcher(@NonNull KpiProviderService pUsageProvider) {
        super();
        this.usageProvider = pUsageProvider;
    }

    /**
     * Checks trigger of one event questionnaire.
     *
     * @param pEventQuestionnaire Questionnaire with triggers
     * @return true if triggers match false otherwise.
     */
    public boolean matchesTriggers(@NonNull CriteriaGroup pEventQuestionnaire) {

        // The launch date may be null. Every usage query then falls back to the 30-day window.
        final Long launchDate = EventQuestionnaireUtils.getLaunchDate(pEventQuestionnaire);
        boolean matchesTriggers = true;

        // All triggers must match. An empty element list returns true, and elements that are
        // neither TextElement nor NamedElement are ignored.
        for (Element2 element : pEventQuestionnaire.getElements()) {

            if (element instanceof TextElement) {
                final TextElement applicationUsageElement = (TextElement) element;
                // Each trigger runs its own history query, so the end of the window is taken again
                // for every trigger.
                List<ApplicationUsageBucket> applicationBuckets = queryUsageStats(applicationUsageElement.isFlag(), launchDate);
                final boolean matchesDuration = matchesDurationTrigger(applicationUsageElement, applicationBuckets);
                matchesTriggers &= matchesDuration;
            }
            if (element instanceof NamedElement) {
                final NamedElement applicationLaunchesElement = (NamedElement) element;
                List<ApplicationUsageBucket> applicationBuckets = queryUsageStats(applicationLaunchesElement.isFlag(), launchDate);
                final boolean matchesLaunches = matchesLaunchesTrigger(applicationLaunchesElement, applicationBuckets);
                matchesTriggers &= matchesLaunches;
            }
        }

        return matchesTriggers;
    }

    /**
     * Checks one trigger.
     * This trigger is valid if the usage of the application defined for the trigger reaches the trigger weight
     *
     * @param pUsageTrigger Application usage duration trigger
     * @return True if match, false otherwise
     */
    boolean matchesDurationTrigger(@NonNull TextElement pUsageTrigger, @NonNull List<ApplicationUsageBucket> pApplicationBuckets) {

        // Compute total usage
        final PackageUsage appUsage = summarizeUsage(pUsageTrigger.getText(), pApplicationBuckets);
        EQLog.v(TAG, "isTriggerApplicationUsageDurationMatch(" + "Package name: " + pUsageTrigger.getText() + ", usage: " + appUsage.getUsage() + ", minimum usage: " + pUsageTrigger.getWeight() + ")");

        // Both sides are in seconds. A weight of 600 needs at least ten minutes in total over the
        // window.
        return appUsage.getUsage() >= pUsageTrigger.getWeight();
    }

    /**
     * Checks one trigger.
     * This trigger is valid if the launches of the application defined for the trigger reach the trigger weight
     *
     * @param pUsageTrigger Application usage lauches trigger
     * @return True if match, false otherwise
     */
    boolean matchesLaunchesTrigger(@NonNull NamedElement pUsageTrigger, @NonNull List<ApplicationUsageBucket> pApplicationBuckets) {

        // Compute total usage
        final PackageUsage appUsage = summarizeUsage(pUsageTrigger.getText(), pApplicationBuckets);
        EQLog.v(TAG, "isTriggerApplicationUsageLaunchesMatch(" + "Package name: " + pUsageTrigger.getText() + ", lauches: " + appUsage.getLaunches() + ", minimum launches: " + pUsageTrigger.getWeight() + ")");

        // Launches are summed over every bucket of the package within the window.
        return appUsage.getLaunches() >= pUsageTrigger.getWeight();
    }

    /**
     * Scans Usage Provider history.
     *
     * @param pCountLaunchedFromInstall If true, the history limit is used instead of the launch date
     * @param pLaunchDate Launch date
     */
    private @NonNull List<ApplicationUsageBucket> queryUsageStats(boolean pCountLaunchedFromInstall, @Nullable Long pLaunchDate) {

        // Usage Provider history
        long endDate = System.currentTimeMillis();
        long startDate;
        // The window starts at the launch date only if a launch date exists and the flag is false.
        // Otherwise it covers the last 30 days up to now.
        if (pLaunchDate != null && !pCountLaunchedFromInstall) {
            startDate = pLaunchDate;
        } else {
            startDate = endDate - SCAN_HISTORY_DURATION_LIMIT_IN_MILLIS;
        }

        return usageProvider.getHistory("19_APP-STATS-USAGE-PROVIDER", startDate, endDate);
    }

    /**
     * Sums application usage buckets.
     *
     * @param pPackageName Package name
     * @param pBuckets Usage buckets
     * @return number of launch and duration (as PackageUsage).
     */
    private @NonNull PackageUsage summarizeUsage(@NonNull String pPackageName, @NonNull List<ApplicationUsageBucket> pBuckets) {

        int usage = 0;
        int nbLaunches = 0;
        for (ApplicationUsageBucket bucket : pBuckets) {
            if (bucket.getPackageName().equals(pPackageName)) {
                // Integer division truncates each bucket separately. Three buckets of 1,500 ms
                // give 3 s, not 4. Package names must match exactly.
                usage += bucket.getUseDuration() / 1000; // duration is in milli for ApplicationUsageBucket
                nbLaunches += bucket.getLaunches();
            }
        }
        return new PackageUsage(pPackageName, usage, nbLaunches);
    }
}
