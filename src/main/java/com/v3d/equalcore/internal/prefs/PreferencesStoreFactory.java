/*
 * Chooses how a named store is backed. The questionnaire manager name gets a follow-up counter
 * kept in a JSON file, and every other name gets its own private SharedPreferences file.
 */
package com.v3d.equalcore.internal.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.QuestionnaireCounterTask;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;

class PreferencesStoreFactory {

    PreferencesStore createStore(@NonNull Context context, @NonNull String storeName) {
        switch (storeName) {
            // This store is returned as a PreferencesStore, but it counts follow-ups persisted
            // through a JsonFileStore instead of SharedPreferences.
            case "event_questionnaire_manager":
                JsonFileStore<FollowUpEventQuestionnaireWrapper> followUpStore = new JsonFileStore<>(context, "com.v3d.equalcore.persister_follow_up_event_questionnaires.json");
                FollowUpCounter follow = new FollowUpCounter(followUpStore);
                return new QuestionnaireCounterTask(follow);
            default:
                // Each name maps to its own private file. For example, "gps" opens
                // "com.v3d.eqcore.MANAGER-gps".
                return new PreferencesStore(context.getSharedPreferences("com.v3d.eqcore.MANAGER-" + storeName, Context.MODE_PRIVATE));
        }
    }
}
