package com.v3d.equalcore.internal.eventquestionnaire;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Static time calculations for event questionnaire scheduling:
 * <ul>
 *     <li>The launch date of a questionnaire</li>
 *     <li>The recurring interval between displays (anchored to launchTime)</li>
 *     <li>The expiry boundary of a questionnaire</li>
 *     <li>The start of the current day</li>
 * </ul>
 */
public class EventQuestionnaireUtils {

    /**
     * Find the start of day in millis (time on 00:00:00).
     * @return start of day in millis.
     */
    public static long getStartOfDayMillis() {
        // A GregorianCalendar built with no arguments uses the default time zone, so this is local
        // midnight of the device.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calculate the next "slot"
     *
     * @param timeMillis now in millis
     * @param questionnaire the Event Questionnaire configuration
     * @return next slot time in millis
     */
    public static long computeNextDisplay(long timeMillis, @NonNull CriteriaGroup questionnaire) {
        // Example with step 60 s and launch at 90,000 ms: now 200,000 aligns to base 150,000 and
        // the next display is 210,000. Before launch, for example now 50,000, the launch time
        // 90,000 is returned instead.
        long base = computeShowDate(timeMillis, questionnaire);
        Long launchTime = getLaunchDate(questionnaire);
        return advanceByStep(base, questionnaire.getRank(), launchTime);
    }

    public static long computeShowDate(long timeMillis, @NonNull CriteriaGroup questionnaire) {
        Long launchTime = getLaunchDate(questionnaire);
        return alignToStep(timeMillis, questionnaire.getRank(), launchTime);
    }

    public static boolean isBeforeLaunch(long timeMillis, @NonNull CriteriaGroup questionnaire) {
        Long expiry = getExpiryDate(questionnaire);
        return expiry != null && timeMillis < expiry;
    }

    public static boolean isBeforeLaunchDate(long timeMillis, @NonNull MeasureCriteria criteria) {
        Long expiry = getExpiryDateOf(criteria);
        return expiry != null && timeMillis < expiry;
    }

    /**
     * Read the launch time from a questionnaire's date elements
     * @param questionnaire the Event Questionnaire configuration
     * @return launch date time in millis, or null if not set
     */
    @Nullable
    public static Long getLaunchDate(@NonNull CriteriaGroup questionnaire) {
        return findLaunchDate(questionnaire.getElements());
    }
    /**
     * Read the launch time from a {@link MeasureCriteria}'s date elements
     *
     * @param measureCriteria the measure criteria configuration
     * @return launch date time in millis, or null if not set
     */
    @Nullable
    public static Long getLaunchDateOf(@NonNull MeasureCriteria measureCriteria) {
        return findLaunchDate(measureCriteria.getMeasures());
    }

    private static long alignToMeasureStep(long timeMillis, @NonNull MeasureCriteria criteria) {
        Long launchTime = getLaunchDateOf(criteria);
        return alignToStep(timeMillis, criteria.getStep(), launchTime);
    }

    /**
     * Advance a base time by one recurring step,
     * or return launchTime if the base time is before it.
     * @param base       the reference millisecond
     * @param stepSeconds  interval in seconds between displays
     * @param launchTime launch date time in millis
     * @return the next time in millis
     */
    public static long advanceByStep(long base, int stepSeconds, @Nullable Long launchTime) {
        if (launchTime != null && base < launchTime) {
            return launchTime;
        }
        // stepSeconds is widened by the 1000L factor, so large steps do not overflow int. A base
        // equal to launchTime is advanced by one step, not returned.
        return base + stepSeconds * 1000L;
    }

    /**
     * Align timeMillis to the latest time not after it whose phase within a step matches launchTime.
     * Returns timeMillis unchanged if the step is not positive or launchTime is unknown.
     *
     * @param timeMillis       the reference millisecond
     * @param stepSeconds      interval in seconds between displays
     * @param launchTime launch date time in millis
     * @return the aligned time in millis
     */
    public static long alignToStep(long timeMillis, int stepSeconds, @Nullable Long launchTime) {
        if (stepSeconds <= 0 || launchTime == null) return timeMillis;
        // Example: step 60 s gives stepMillis 60,000. A launch time of 90,000 gives phase 30,000.
        // For now 200,000 the snap gives 180,000 + 30,000 = 210,000, which is past now, so 150,000
        // is returned.
        long stepMillis = stepSeconds * 1000L;
        long phase      = launchTime % stepMillis;                         // offset of launchTime within a step
        long aligned    = (timeMillis - timeMillis % stepMillis) + phase;  // snap down to matching phase
        return aligned > timeMillis ? aligned - stepMillis : aligned;       // never go past timeMillis
    }

    /**
     * Same calculation as computeNextDisplay, but the step and launch date come from the
     * MeasureCriteria.
     */
    public static long computeNextMeasureDisplay(long timeMillis, @NonNull MeasureCriteria criteria) {
        long base = alignToMeasureStep(timeMillis, criteria);
        Long launchTime = getLaunchDateOf(criteria);
        return advanceByStep(base, criteria.getStep(), launchTime);
    }

    /**
     * Compute the time left before the expiry of a questionnaire (launchTime + slot).
     *
     * @param timeMillis    the reference millisecond
     * @param questionnaire the questionnaire to inspect
     * @return the milliseconds until expiry, or 0 if launch date is unknown
     */
    public static long millisUntilExpiry(long timeMillis, @NonNull CriteriaGroup questionnaire) {
        Long expiryDate = getExpiryDate(questionnaire);
        // An unknown launch date gives 0. An expiry already passed gives a negative result.
        if (expiryDate == null) return 0L;
        return expiryDate - timeMillis;
    }

    /**
     * When several date elements carry a date, the last one in list order wins. Elements whose
     * date is null are ignored.
     */
    static @Nullable Long findLaunchDate(@NonNull List<Element2> elements) {
        Long millis = null;
        for (Element2 element : elements) {
            if (element instanceof DateElement && ((DateElement) element).getDate() != null) {
                millis = ((DateElement) element).getDate().getTime();
            }
        }
        return millis;
    }

    @Nullable
    public static Long getExpiryDate(@NonNull CriteriaGroup questionnaire) {
        Long launchTime = getLaunchDate(questionnaire);
        if (launchTime == null) return null;
        // The slot is in seconds. For example, slot 86,400 puts expiry exactly one day after
        // launch.
        return launchTime + questionnaire.getSlot() * 1000L;
    }

    @Nullable
    public static Long getExpiryDateOf(@NonNull MeasureCriteria criteria) {
        Long launchTime = getLaunchDateOf(criteria);
        if (launchTime == null) return null;
        // For measure criteria, getCount plays the role of the slot and is read as seconds.
        return launchTime + criteria.getCount() * 1000L;
    }
}
