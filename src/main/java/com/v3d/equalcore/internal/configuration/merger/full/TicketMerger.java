/*
 * Builds ticket survey settings from the server configuration and an event map.
 * buildTicketConfiguration checks safe mode, the ticket flags, data reporting and the provider
 * filter. It then builds a Questionnaire by looking up the survey id in the event map and walking
 * its cell groups recursively into questions and answers. The result is wrapped with ticket
 * parameters, a GPS configuration, the campaign id and the license's getDqaId value.
 * buildTicketSettings calls it again and adds the interval, the Wi-Fi mode and the roaming mode.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Custom;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.Configuration;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.SurveyTest;
import com.v3d.equalcore.internal.configuration.server.model.Ticket;
import com.v3d.equalcore.internal.configuration.server.model.ticket.Customs;
import com.v3d.equalcore.internal.configuration.server.model.ticket.TicketParams;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.util.ArrayList;
import java.util.List;

public class TicketMerger extends StepConfigMerger {

    /**
     * The license whose getDqaId value goes into every TicketConfiguration built here.
     */
    @NonNull
    private final License ticketProvider;

    public TicketMerger(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState, @NonNull License ticketProvider) {
        super(serverConfiguration, networkState);
        this.ticketProvider = ticketProvider;
    }

    /**
     * Returns null when there is no server configuration, safe mode is anything other than
     * DISABLED, the ticket is disabled, there is no survey test, reporting is off, the provider
     * filter refuses "ticket_manager", or no questionnaire can be built. A null provider filter
     * means no restriction.
     */
    @Nullable
    public TicketConfiguration buildTicketConfiguration(
            @Nullable final ProviderFilter providerFilter,
            @NonNull final SafeModeState safeModeState,
            @NonNull final EventMapCriterion e2eMap) {

        if (serverConfiguration != null && safeModeState.equals(SafeModeState.DISABLED)) {

            Ticket serverTicket = serverConfiguration.getConfiguration().getTicket();
            // getTicket() is used without a null check. A null survey test is allowed here because
            // isEnabled short-circuits on it before surveyTest.getId() is reached.
            SurveyTest surveyTest = serverTicket.getSurveyTest();

            boolean isEnabled = serverTicket.isEnable() &&
                    surveyTest != null && networkState.isReportDataEnabled() &&
                    (providerFilter == null || providerFilter.isManagerAllowed("ticket_manager"));

            if (isEnabled) {

                Customs customs = serverTicket.getCustoms();

                // The three custom lists are passed to the Questionnaire unchanged.
                Questionnaire questionnaire = buildQuestionnaire(surveyTest.getId(), e2eMap, customs.getCustomInts(), customs.getCustomDoubles(), customs.getCustomStrings());
                if (questionnaire == null) {
                    return null;
                }

                TicketParams ticketParameters = serverTicket.getTicketParams();

                return new TicketConfiguration(questionnaire,
                        ticketParameters.isTwoways(), ticketParameters.isShowstatus(), ticketParameters.getPurge(),
                        createGpsConfiguration(serverTicket.getGps()),serverConfiguration.getConfiguration().getCampaignid(),ticketProvider.getDqaId()
                );
            }
        }

        return null;
    }

    /**
     * Rebuilds the ticket configuration on every call, so it has the same null cases. Reading the
     * field into a local variable makes the null check and the later use see the same reference.
     */
    @Nullable
    public TicketParams2 buildTicketSettings(
            @Nullable final ProviderFilter providerFilter,
            @NonNull final SafeModeState safeModeState,
            @NonNull final EventMapCriterion e2eMap) {
        TicketConfiguration ticketConfiguration =
                buildTicketConfiguration(providerFilter, safeModeState, e2eMap);
        ServerConfiguration serverCfg = serverConfiguration;
        if (ticketConfiguration == null || serverCfg == null) {
            return null;
        }
        Configuration configuration = serverCfg.getConfiguration();
        // getDataCollect() is used without a null check when supplying the roaming mode.
        return new TicketParams2(ticketConfiguration, configuration.getInterval(),
                networkState.isWiFiModeEnabled(), configuration.getDataCollect().getRoamingMode());
    }

    /**
     * The root question is the cell group found at the entry's lower bound. The questionnaire
     * takes the entry's own id rather than surveyId. If the entry is missing, or there is no group
     * at that bound, the result is null.
     */
    @Nullable
    private Questionnaire buildQuestionnaire(final int surveyId, @NonNull EventMapCriterion e2eMap, @NonNull List<Custom> customInts, @NonNull List<Custom> customDoubles, @NonNull List<Custom> customStrings) {

        CellSnapshot entry = e2eMap.getEntry(surveyId);
        if (entry != null) {

            Question question = findQuestion(entry.getLowerBound(), entry);
            if (question != null) {
                return new Questionnaire(entry.getId(), question, customInts, customDoubles, customStrings);
            }
        }

        return null;
    }

    /**
     * Together with buildAnswers this recurses: each answer's follow-up question is looked up by
     * the answer's getLac() value. A branch ends where getCell returns null, and that answer then
     * gets a null follow-up.
     */
    @Nullable
    private Question findQuestion(int id, @NonNull CellSnapshot parentEvent) {

        CellGroup cellGroup = parentEvent.getCell(id);
        if (cellGroup != null) {
            return buildQuestion(cellGroup, parentEvent);
        }
        return null;
    }

    @NonNull
    private Question buildQuestion(@NonNull CellGroup cellGroup, @NonNull CellSnapshot parentEvent) {
        return new Question(cellGroup.getId(), cellGroup.getName(), buildAnswers(cellGroup.getCells(), parentEvent));
    }

    @NonNull
    private List<Answer> buildAnswers(@NonNull List<CellIdentity> cellIdentities, @NonNull CellSnapshot parentEvent) {
        List<Answer> answers = new ArrayList<>();
        for (CellIdentity identity : cellIdentities) {
            // A null code becomes an empty string, so every Answer is built with a non-null code.
            String code = identity.getCode() != null ? identity.getCode() : "";
            answers.add(new Answer(identity.getCellId(), identity.getLabel(), identity.isActive(), code,
                    findQuestion(identity.getLac(), parentEvent)));
        }
        return answers;
    }
}
