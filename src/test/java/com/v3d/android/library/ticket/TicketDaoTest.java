/*
 * Checks the Room-backed ticket store through TicketDao and TicketManager, which share one
 * in-memory TicketDatabase that is created fresh before each test and closed after it. Tests write
 * tickets and messages straight through the DAO and read them back through the manager, so each
 * assertion on the manager reflects what the DAO stored in the same test.
 */
package com.v3d.android.library.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import androidx.room.Room;

import app.support.relation.TicketWithAnswers;
import app.ticket.entity.TicketEntity;
import app.ticket.storage.TicketPreferences;

import com.v3d.android.library.core.client.Client;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.android.library.ticket.database.TicketDao;
import com.v3d.android.library.ticket.database.TicketDatabase;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Message;
import com.v3d.android.library.ticket.model.QuestionAnswer;
import com.v3d.android.library.ticket.model.Ticket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketDaoTest {

    private TicketDatabase database;
    private TicketDao dao;
    private TicketManager manager;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets the DAO and the manager query on the test thread, so every
        // call returns synchronously; the in-memory data is gone once the database is closed.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TicketDatabase.class).allowMainThreadQueries().build();
        dao = database.getTicketDao();
        // The manager is given the same database instance, so rows inserted through dao are
        // visible to its reads.
        manager = new TicketManager(new TicketConfiguration(null, true, true, null, new GpsConfiguration(), null, "DQA1"),
                new Client("http", "127.0.0.1", new okhttp3.OkHttpClient()), database, new TicketPreferences(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void ticketsAreListedNewestFirstWithTheirAnswersAndMessages() {
        // T2 gets the later date (2 000 ms against 1 000 ms), so newest-first ordering puts it at
        // index 0.
        dao.insert(ticket(new Date(1_000)), "T1", "new", "New", new Date(5_000));
        dao.insert(ticket(new Date(2_000)), "T2", "new", "New", new Date(5_000));
        // The message is linked to T1 by the last argument and stored under its own identifier M1.
        dao.insert(new Message(new Date(3_000), "Hello", Message.Direction.OUTGOING, true), "M1", "T1");

        List<DatabaseTicket> tickets = manager.getTickets();
        assertEquals("T2", tickets.get(0).getIdentifier());
        DatabaseTicket first = manager.getTicket("T1");
        // After insertion with the "new" status values the ticket is expected to read as OPENED.
        assertEquals(DatabaseTicket.TicketStatus.OPENED, first.getStatus());
        assertEquals("What is wrong?", first.getAnswers().get(0).getQuestionLabel());
        assertEquals("Hello", first.getMessages().get(0).getText());
        // The ticket was built with a null position, and null comes back rather than an empty
        // position.
        assertNull(first.getPosition());
        // An unknown identifier gives null rather than an exception.
        assertNull(manager.getTicket("T3"));
    }

    @Test
    public void aMessageAlreadyStoredKeepsItsContentAndReadState() {
        dao.insert(ticket(new Date(1_000)), "T1", "new", "New", new Date(5_000));
        dao.insert(new Message(new Date(3_000), "First", Message.Direction.INCOMING, false), "M1", "T1");
        // Inserting again under the same message id returns the row already stored rather than the
        // new message: text and read flag stay those of the first insert, and no second row is
        // added.
        DatabaseMessage again = dao.insert(new Message(new Date(4_000), "Second", Message.Direction.OUTGOING, true), "M1", "T1");

        assertEquals("First", again.getText());
        assertFalse(again.getRead());
        assertEquals(1, manager.getTicket("T1").getMessages().size());
    }

    @Test
    public void deletingATicketDeletesItsAnswersAndMessages() {
        dao.insert(ticket(new Date(1_000)), "T1", "new", "New", new Date(5_000));
        dao.insert(new Message(new Date(3_000), "Hello", Message.Direction.OUTGOING, true), "M1", "T1");
        TicketEntity entity = new TicketEntity("T1", new Date(1_000), new Date(1_000), null, 1, "new", "New", new Date(5_000));
        // The relation passed in has empty answer and message lists, yet all three counts reach
        // zero, so the stored answers and messages are removed through their link to the ticket,
        // not through the lists given.
        dao.delete(new TicketWithAnswers(entity, new ArrayList<>(), new ArrayList<>()));

        assertEquals(0, count("tickets") + count("answers") + count("messages"));
    }

    private int count(String table) {
        // Only the fixed table names of these tests reach the concatenated SQL. COUNT(*) always
        // yields exactly one row, so moveToFirst always finds it, and try-with-resources closes
        // the cursor.
        try (Cursor cursor = database.query("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static Ticket ticket(Date date) {
        // One question with one answer; that same answer object is reused in the QuestionAnswer,
        // so the stored question label is "What is wrong?".
        Question question = new Question(1, "What is wrong?", Collections.singletonList(new Answer(2, "No signal", false, "", null)));
        Questionnaire questionnaire = new Questionnaire(10, question, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Both leading dates get the same value, so the listing order in the first test does not
        // depend on which of them the store sorts by.
        return new Ticket(date, date, questionnaire, Collections.singletonList(new QuestionAnswer(question, question.getAnswers().get(0))),
                null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }
}
