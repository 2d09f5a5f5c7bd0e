package com.v3d.equalcore.internal.eventquestionnaire.support;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.prefs.PreferencesStore;

/**
 * Persistent object for event questionnaires counters
 */
public class QuestionnaireCounterTask extends PreferencesStore {

    /** Event questionnaires counters */
    private final @NonNull FollowUpCounter counter;

    /**
     * Constructor.
     * @param fileStorage Container for counter
     */
    public QuestionnaireCounterTask(@NonNull FollowUpCounter fileStorage) {
        super(null);
        this.counter = fileStorage;
    }

    @Override
    public void clear() {
        // The base store is cleared first, then the counter file is deleted. The result of
        // resetCounter is ignored.
        super.clear();
        counter.resetCounter();
    }

    /**
     * @return counters
     */
    public @NonNull FollowUpCounter getCounter() {
        return counter;
    }
}
