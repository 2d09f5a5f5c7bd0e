/*
 * Reads ticket KPIs from ORMLite DAOs and rebuilds full tickets from them, then can copy them into
 * a Room database. selectTickets loads tickets joined with their parts, plus all surveys, survey
 * questions and messages. It attaches these to each ticket by matching ticket ids and drops
 * tickets whose status is 5. listTickets turns the surviving KPIs into TicketImpl objects, each
 * with a list of TicketMessageImpl. copyTicketsToRoom reads every ticket through getTickets and
 * writes a Room Ticket for each one that has survey answers, together with its messages.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.j256.ormlite.dao.Dao;
import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.TicketDao;
import com.v3d.android.library.ticket.database.TicketDatabase;
import com.v3d.android.library.ticket.model.Message;
import com.v3d.android.library.ticket.model.Position;
import com.v3d.android.library.ticket.model.QuestionAnswer;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.external.manager.ticket.EQQuestionAnswers;
import com.v3d.equalcore.external.manager.ticket.EQTicket;
import com.v3d.equalcore.external.manager.ticket.EQTicketLocation;
import com.v3d.equalcore.external.manager.ticket.EQTicketMessage;
import com.v3d.equalcore.external.manager.ticket.enums.EQTicketMessageStatus;
import com.v3d.equalcore.internal.database2.KpiDatabaseHelper;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQTicketKpi;
import com.v3d.equalcore.internal.kpi.part.EQTicketKpiPart;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyQuestionKpi;
import com.v3d.equalcore.internal.kpi.ticket.EQTicketMessageKpi;
import com.v3d.equalcore.internal.ticket.imp.TicketImpl;
import com.v3d.equalcore.internal.ticket.imp.TicketMessageImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Reads tickets from the KPI database.<br>
 */
public class TicketORM {

    /** Tag used for traces */
    private static final String TAG = "TICKET_ORM_PROXY_DB";

    /** Database Helper */
    @NonNull
    private final KpiDatabaseHelper daoProvider;

    /**
     * Constructor
     *
     * @param daoProvider Database Helper
     */
    public TicketORM(@NonNull KpiDatabaseHelper daoProvider)
    {
        this.daoProvider = daoProvider;
    }

    /**
     * Create a ticket list from the selected ticket KPIs.<br>
     *
     * @return list of tickets
     */
    @NonNull
    private List<EQTicket> listTickets(boolean additionalTickets)
    {
        EQLog.v(TAG, "listTickets("+additionalTickets+")");
        List<EQTicket> res = new ArrayList<>();

        // Messages were already attached to each ticket part by selectTickets, so this method only
        // has to convert them.
        final List<EQKpiInterface> kpiList = selectTickets(additionalTickets);

        for (EQKpiInterface kpi : kpiList)
        {
            try
            {
                // Entries that are not EQTicketKpi are skipped without being added to the result.
                if (kpi instanceof EQTicketKpi)
                {
                    EQTicketKpi kpiTicket = (EQTicketKpi) kpi;
                    //Create sublist of message and add it to serializable ticket
                    List<EQTicketMessage> tmpMessageList = new ArrayList<>();
                    EQTicketKpiPart ticketKpiPart = kpiTicket.getTicketKpiPart();

                    // A ticket without a part is still added below, with an empty message list.
                    if (ticketKpiPart != null)
                    {
                        EQLog.d(TAG, "Ticket: " + ticketKpiPart.toString());

                        List<EQTicketMessageKpi> messages = ticketKpiPart.getListMessages();
                        if (messages != null)// Avoid null point even we hope it may never happen
                        {
                            for (EQTicketMessageKpi tmpMsgKpi : messages) {
                                TicketMessageImpl ticketMsg = new TicketMessageImpl(tmpMsgKpi);
                                EQLog.d(TAG, "Message: " + ticketMsg.toString());
                                tmpMessageList.add(ticketMsg);
                            }
                        }
                    }

                    // Built only after the whole message list is converted, so a failure on any
                    // message drops the entire ticket through the catch below while the loop
                    // carries on with the next KPI.
                    TicketImpl ticketToAdd = new TicketImpl(kpiTicket, tmpMessageList);
                    res.add(ticketToAdd);
                }
            }
            catch (Exception e)
            {
                // Ignore Exception, return Kpis
                EQLog.v(TAG, "an error occurred, return " + kpi + " tickets ("+e.getMessage()+")");
            }
        }

        return res;
    }

    /**
     * Select queries from Database
     *
     * @return list of kpis
     */
    @NonNull
    private List<EQKpiInterface> selectTickets(boolean additionalTickets)
    {
        EQLog.i(TAG, "selectTickets("+additionalTickets+")");
        List<EQKpiInterface> ticketTab = new ArrayList<>();
        List<EQKpiInterface> surveyKpiTab = new ArrayList<>();
        List<EQKpiInterface> surveyQuestionKpiTab = new ArrayList<>();
        List<EQKpiInterface> ticketMsgTab = new ArrayList<>();


        List<EQKpiInterface> res = new ArrayList<>();

        try
        {
            // Ticket
            Dao<EQKpiInterface, Integer> ticketDaoKpi = daoProvider.getCachedDao(EQTicketKpi.class);
            Dao<EQKpiInterface, Integer> ticketDaoPartKpi = daoProvider.getCachedDao(EQTicketKpiPart.class);
            Dao<EQKpiInterface, Integer> surveyDaoKpi = daoProvider.getCachedDao(EQSurveyKpi.class);
            Dao<EQKpiInterface, Integer> surveyQuestionDaoKpi = daoProvider.getCachedDao(EQSurveyQuestionKpi.class);
            Dao<EQKpiInterface, Integer> ticketMessageKpi = daoProvider.getCachedDao(EQTicketMessageKpi.class);

            // Tickets are only read when both DAOs exist; the part query is ordered by
            // ticket_part_id descending, since false asks ORMLite for a non-ascending order.
            if (ticketDaoKpi != null && ticketDaoPartKpi != null)
                ticketTab.addAll(ticketDaoKpi.queryBuilder()
                    .join(ticketDaoPartKpi.queryBuilder().orderBy("ticket_part_id", false))
                    .query());

            if (surveyDaoKpi != null)
                surveyKpiTab.addAll(surveyDaoKpi.queryBuilder().query());

            if(surveyQuestionDaoKpi != null)
                surveyQuestionKpiTab.addAll(surveyQuestionDaoKpi.queryBuilder().query());

            if (ticketMessageKpi != null)
                ticketMsgTab.addAll(ticketMessageKpi.queryBuilder().query());


            EQLog.i(TAG, "nb tickets:" + ticketTab.size() );
            // Every ticket scans the full survey, question and message lists, so the cost grows
            // with tickets × (surveys × questions + messages).
            for (EQKpiInterface kpiTicket : ticketTab)
            {
                EQTicketKpi ticket = (EQTicketKpi) kpiTicket;

                for (EQKpiInterface kpiSurvey : surveyKpiTab)
                {
                    EQSurveyKpi survey = (EQSurveyKpi) kpiSurvey;
                    EQLog.i(TAG, ""+survey);
                    if(ticket.getTicketKpiPart().getTicketId().equals(survey.getIdTicket()))
                    {
                        // i is the position of a question among those matching this ticket, in
                        // table order: if the questions of ticket id "A" are stored as q1 then q2,
                        // they get indexes 0 and 1.
                        int i = 0;
                        for (EQKpiInterface kpiQuestion : surveyQuestionKpiTab)
                        {
                            EQSurveyQuestionKpi surveyQuestion = (EQSurveyQuestionKpi) kpiQuestion;
                            if(surveyQuestion.getIdTicket().equals(survey.getIdTicket()))
                            {
                                survey.addQuestionsResponses(i,surveyQuestion);
                                i++;
                            }
                        }
                        // If several surveys share the ticket id, each match calls setSurvey
                        // again, ending with the last matching one.
                        ticket.getTicketKpiPart().setSurvey(survey);
                    }
                }

                List<EQTicketMessageKpi> ticketMessages = new ArrayList<>();
                for (EQKpiInterface kpiTicketMessage : ticketMsgTab)
                {
                    EQTicketMessageKpi message = (EQTicketMessageKpi) kpiTicketMessage;

                    if(message.getIdTicket().equals(ticket.getTicketKpiPart().getTicketId()))
                    {
                        ticketMessages.add(message);
                        EQLog.v(TAG, "add message:" + message + " to ticket id:" + ticket.getTicketKpiPart().getTicketId());
                    }
                }
                // Always set, even to an empty list, so listTickets finds a message list for every
                // ticket processed here.
                ticket.getTicketKpiPart().setListMessages(ticketMessages);

                // Tickets with status 5 are not returned
                if (!ticket.getTicketKpiPart().getTicketStatus().equals(5)) {
                    res.add(kpiTicket);
                }
                EQLog.v(TAG, "" + ticket.getTicketKpiPart().getSurvey().getQuestionsResponses());
            }
        }
        catch (SQLException e)
        {
            // Only SQLException is caught here; tickets added to res before the failure are still
            // returned.
            EQLog.w(TAG, "" + e);
        }

        EQLog.i(TAG, "return " + res.size() + " tickets to user interface");
        return res;
    }

    @NonNull
    public List<EQTicket> getTickets(boolean fetchDone)
    {
        return listTickets(fetchDone);
    }

    /**
     * Migrate tickets from old database to new database
     *
     * @param app the current application context
     */
    public void copyTicketsToRoom(@NonNull Context app)
    {
        // Reads tickets through the same path as the public API, so status 5 tickets are not
        // migrated.
        List<EQTicket> tickets = getTickets(true);
        // Main-thread queries are allowed, so the inserts below can run on whatever thread calls
        // this method; a new Room builder is created on each call.
        TicketDao ticketDao =
                Room.databaseBuilder(app.getApplicationContext(), TicketDatabase.class, "ticket_database")
                        .enableMultiInstanceInvalidation().allowMainThreadQueries().build().getTicketDao();

        for (EQTicket ticket : tickets) {
            // The instance initializer of this anonymous list subclass collects only the non-null
            // dates of the ticket.
            List<Date> datesList = new ArrayList<Date>(){{
                Date d1 = ticket.getCreationDate();
                Date d2 = ticket.getCloseDate();
                Date d3 = ticket.getIssueDate();
                Date d4 = ticket.getReopenedDate();
                Date d5 = ticket.getLastUpdateDate();
                if (null != d1) add(d1);
                if (null != d2) add(d2);
                if (null != d3) add(d3);
                if (null != d4) add(d4);
                if (null != d5) add(d5);
            }};

            // Picks the latest of the collected dates; if none is set, lastUpdate stays at the
            // epoch. Example: creation at 100 ms and close at 200 ms give 200 ms.
            Date lastUpdate = new Date(0); // 01/01/1970 0:00
            for(Date d : datesList)
            {
                if(d.after(lastUpdate))
                {
                    lastUpdate = d;
                }
            }

            List<EQQuestionAnswers> qas = ticket.getSurveyData().getQuestionAnswers();
            int id = 0;
            Question previousQuestion = null;
            // The answers are walked from last to first so that each Answer can point to the
            // Question built just before it in the loop, which is the one that follows it in the
            // original order.
            Collections.reverse(qas);
            List<Question> questionList = new ArrayList<>();
            List<QuestionAnswer> responses = new ArrayList<>();

            for(EQQuestionAnswers qa : qas) {

                List<Answer> answers = new ArrayList<>();
                // Ids increase by two for each pair. For an original order Q1,Q2: A2 gets id 0 and
                // no next question, Q2 gets id 1, A1 gets id 2 pointing to Q2, Q1 gets id 3.
                Answer answer = new Answer(id++, qa.getAnswerLabel(), qa.isFreeText(), "", previousQuestion);
                answers.add(answer);
                previousQuestion = new Question(id++, qa.getQuestionLabel(), answers);
                // Inserting at index 0 restores the original order, so get(0) below is the first
                // question, and the questionnaire takes the next free id, 4 in the example.
                questionList.add(0, previousQuestion);
                responses.add(0, new QuestionAnswer(previousQuestion, answer));

            }
            // Tickets without any answered question are not migrated at all, their messages
            // included.
            if (questionList.size() > 0) {
                Questionnaire questionnaire =
                        new Questionnaire(id, questionList.get(0), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

                EQTicketLocation loc = ticket.getLocation();
                Position position = new Position(loc.getLatitude(), loc.getLongitude(), 0f, loc.getAddress(), loc.getZipCode(), loc.getCity(), loc.getCountryCode());
                Ticket t = new Ticket(ticket.getCreationDate(), ticket.getIssueDate(), questionnaire,
                        responses, position, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                // A missing external status is stored as an empty string, and the same value fills
                // both status arguments of the insert.
                String status = ticket.getExternalStatus();
                if(null == status)
                {
                    status = "";
                }
                ticketDao.insert(t, ticket.getId(), status, status, lastUpdate);
                for (EQTicketMessage msg : ticket.getMessages()) {
                    // Only SENT maps to OUTGOING; every other status is INCOMING, and a message
                    // counts as read when it is outgoing or its status is READ.
                    Message.Direction direction = msg.getStatus() == EQTicketMessageStatus.SENT ? Message.Direction.OUTGOING : Message.Direction.INCOMING;
                    Message m = new Message(msg.getCreationDate(), msg.getContent(), direction,
                            direction == Message.Direction.OUTGOING || msg.getStatus() == EQTicketMessageStatus.READ);
                    ticketDao.insert(m, msg.getIdMessage(), ticket.getId());
                }
            }
        }
    }
}
