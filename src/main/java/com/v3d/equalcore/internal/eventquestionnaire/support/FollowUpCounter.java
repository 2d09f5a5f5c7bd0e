package com.v3d.equalcore.internal.eventquestionnaire.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaire;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;

import java.io.IOException;

/**
 * Counter of event questionnaires: use to limit display number of a single event questionnaire and daily display
 */
public class FollowUpCounter {

    /** TAG for logs. */
    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /** Store. */
    private final @NonNull JsonFileStore<FollowUpEventQuestionnaireWrapper> followupStore;

    /** Counter cache to avoid file access. */
    private static @Nullable FollowUpEventQuestionnaireWrapper cachedFollowUpCounter;

    /** Lock on file access. */
    private static final @NonNull Object sLock = new Object();

    /**
     * Constructor
     * @param file Storage for counter
     */
    public FollowUpCounter(@NonNull JsonFileStore<FollowUpEventQuestionnaireWrapper> file) {
        // The cache and lock are static, so every instance shares one cached counter even if it
        // was built on a different store.
        followupStore = file;
    }

    /**
     * Save counter to persistent storage
     * @param pCounter counter to persist (if null, nothing happens)
     */
    public void saveCounter(@Nullable FollowUpEventQuestionnaireWrapper pCounter) {
        // A null counter is ignored and a write failure is only logged. Saving never updates the
        // cache.
        synchronized (sLock) {
            if (pCounter != null) {
                try {
                    followupStore.save(pCounter);
                } catch (IOException e) {
                    EQLog.e(TAG, "Failed to persist Event questionnaires counter data");
                }
            }
        }
    }

    /**
     * Loads counters from persistent storage
     */
    public @NonNull FollowUpEventQuestionnaireWrapper loadCounter() {
        synchronized (sLock) {
            // The file is read once. Later calls return the same cached instance, so changes made
            // to it are visible to every caller before any save.
            if (cachedFollowUpCounter == null) {
                try {
                    FollowUpEventQuestionnaireWrapper counter = followupStore.load(FollowUpEventQuestionnaireWrapper.class);
                    // A missing file yields an empty wrapper, so this method never returns null.
                    if (counter == null) {
                        cachedFollowUpCounter = new FollowUpEventQuestionnaireWrapper();
                    } else {
                        cachedFollowUpCounter = counter;
                    }
                } catch (IOException e) {
                    EQLog.e(TAG, "Failed to load Event Questionnaires counter persisted data");
                    // After a read error the empty wrapper stays cached. The file is not read
                    // again until a successful reset.
                    cachedFollowUpCounter = new FollowUpEventQuestionnaireWrapper();
                }

            }

            return cachedFollowUpCounter;
        }
    }

    /**
     * Add new event questionnaires into counter.
     *
     * @param pFollowUps new event questionnaires criteria groups
     * @param pFollowUpCounter Previous follow up persisted data
     */
    public @NonNull FollowUpEventQuestionnaireWrapper mergeFollowUps(@NonNull RankedCriteria pFollowUps, @NonNull FollowUpEventQuestionnaireWrapper pFollowUpCounter) {
        // add new criteria groups
        for (CriteriaGroup criteriaGroup : pFollowUps.getEntries()) {
            // Codes already present keep their history and only unseen codes are added. Merging
            // the same entries twice changes nothing.
            boolean alreadyInCounter = false;
            for (FollowUpEventQuestionnaire counter : pFollowUpCounter.getFollowUpEventQuestionnaireList()) {
                if (counter.getEventQuestionnaireIdentifier() == criteriaGroup.getCode()) {
                    alreadyInCounter = true;
                }
            }

            if (!alreadyInCounter) {
                pFollowUpCounter.addFollowUpEventQuestionnaire(criteriaGroup.getCode());
            }
        }

        // log info
        EQLog.i(TAG, "mergeFollowUpEventQuestionnairesCounter()");
        for (FollowUpEventQuestionnaire followUpEventQuestionnaire : pFollowUpCounter.getFollowUpEventQuestionnaireList()) {
            EQLog.i(TAG, "follow up : Id " + followUpEventQuestionnaire.getEventQuestionnaireIdentifier()
                    + ", is answered " + followUpEventQuestionnaire.isAnswered()
                    + ", history size " + followUpEventQuestionnaire.getSurveyDatePresented().size());
        }

        // The wrapper passed in is modified in place and returned. It is not persisted here, so
        // callers must call saveCounter.
        return pFollowUpCounter;
    }

    /**
     * Add one event questionnaire into counter.
     *
     * @param criteriaGroup event questionnaire criteria group
     * @param pCounter Previous follow up counter data
     */
    public @NonNull FollowUpEventQuestionnaireWrapper addFollowUp(@NonNull CriteriaGroup criteriaGroup, @NonNull FollowUpEventQuestionnaireWrapper pCounter) {

        // Search if the group code is already in counter
        final int groupCode = criteriaGroup.getCode();

        boolean alreadyInCounter = false;
        for (FollowUpEventQuestionnaire counter : pCounter.getFollowUpEventQuestionnaireList()) {
            if (counter.getEventQuestionnaireIdentifier() == groupCode) {
                alreadyInCounter = true;
            }
        }

        // Adding an existing code is a no-op, and its display history is left untouched.
        if (!alreadyInCounter) {
            pCounter.addFollowUpEventQuestionnaire(groupCode);
        }

        return pCounter;
    }

    /**
     * Reset persistent counter
     */
    public boolean resetCounter() {
        synchronized (sLock) {
            // The cache is replaced only when the file deletion succeeds. If deletion fails, the
            // old cache is kept and false is returned.
            if (followupStore.deleteFile()) {
                cachedFollowUpCounter = new FollowUpEventQuestionnaireWrapper();
                return true;
            }

        }
        return false;
    }
}
