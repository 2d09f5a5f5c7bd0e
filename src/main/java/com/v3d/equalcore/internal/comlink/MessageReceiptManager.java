/*
 * Records comlink message receipts: it stores messages through a MessageDao and reports read and
 * acknowledgement events as comlink KPIs. markMessageRead looks up the stored message, wraps its
 * part in a new KPI and passes it through sendReadMessage to sendToken, while sendAckMessage calls
 * sendToken directly. sendToken sets the receipt type and reception status from the status it is
 * given, updates the stored message for READ receipts, and posts the KPI to KpiDispatcher.
 */
package com.v3d.equalcore.internal.comlink;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.message.storage.MessageDao;
import com.v3d.equalcore.internal.exception.EQEqualSQLException;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.kpi.part.EQComlinkKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;

import java.util.List;

public class MessageReceiptManager {
    @NonNull
    private final MessageDao database;
    @NonNull
    private final ManagerRegistry manager;


    public MessageReceiptManager(@NonNull MessageDao db, @NonNull ManagerRegistry registry) {
        database = db;
        manager = registry;
    }


    private void sendReadMessage(EQComlinkKpi mockKpi) {
        EQLog.v("V3D-EQ-COMLINK", "sendReadMessage()");

        final EQComlinkKpiPart part = mockKpi.getComlinkKpiPart();
        // Only a part in the new or not-read state is moved to read and reported. A part that is
        // already marked read is only logged, and nothing is sent.
        if (null != part && (part.getReadStatus() == EQMessageStatus.MESSAGE_NEW_STATUS
            .getKey() || part.getReadStatus() == EQMessageStatus.MESSAGE_NOT_READ_STATUS.getKey())) {

            part.setReadStatus(EQMessageStatus.MESSAGE_READ_STATUS.getKey());
            sendToken(mockKpi, EQMessageStatus.MESSAGE_READ_STATUS.getKey());
        } else {
            EQLog.d("V3D-EQ-COMLINK", "Opened Message is Null");
        }
    }

    public void markMessageRead(@NonNull EQMessage message) {
        try {
            // A message that is not in the database is ignored without a log line, and SQL errors
            // are logged rather than thrown.
            final EQComlinkKpi kpi = database.getMessageById(message.getMessageId());
            if (null != kpi) {
                final long now = System.currentTimeMillis();
                // The stub uses the current time as both its scenario id and its session id, and
                // it carries the stored message's part.
                final EQComlinkKpi stub = new EQComlinkKpi(EQServiceMode.SLM);
                stub.setScenarioId(now);
                stub.setSessionId(now);
                stub.setComlinkKpiPart(kpi.getComlinkKpiPart());
                sendReadMessage(stub);
            }
        } catch (EQEqualSQLException e) {
            EQLog.e("V3D-EQ-COMLINK", e.getMessage());
        }
    }


    public void sendAckMessage(@NonNull EQComlinkKpi mockKpi) {
        EQLog.v("V3D-EQ-COMLINK", "sendAckMessage()");

        EQComlinkKpiPart part = mockKpi.getComlinkKpiPart();
        if (part != null) {
            // Which receipt sendToken produces is decided by whether the new-status key equals 0.
            part.setReadStatus(EQMessageStatus.MESSAGE_NEW_STATUS.getKey());
            sendToken(mockKpi, EQMessageStatus.MESSAGE_NEW_STATUS.getKey());
        } else {
            EQLog.d("V3D-EQ-COMLINK", "receivedMessage Message is Null");
        }
    }


    @NonNull
    public List<String> getStoredMessageIds() throws EQEqualSQLException {
        return database.getAllMessageIds();
    }

    public void saveMessage(@NonNull EQComlinkKpi message) throws EQEqualSQLException {
        database.insertMessage(message);
    }


    private void sendToken(EQComlinkKpi kpi, int p_nStatus) {
        kpi.getComlinkKpiPart().setMessageID(kpi.getComlinkKpiPart().getMessageID());
        EQLog.d("V3D-EQ-COMLINK", "send Token for message ID = "
            + kpi.getMessageId() + ", status = " + p_nStatus);


        /*
         * Two receipt types: READ (the stored message is updated) for any non-zero status,
         * ACK otherwise.
         * */
        if (p_nStatus != 0) {
            // Any non-zero status gives a READ receipt with reception status 200. A failed
            // database update is only logged, and the KPI is still posted.
            kpi.getComlinkKpiPart().setReceiptType("READ");
            kpi.getComlinkKpiPart().setReceptionKPIStatus(200);
            kpi.getComlinkKpiPart().setReadStatus(EQMessageStatus.MESSAGE_READ_STATUS.getKey());
            try {
                database.updateMessage(kpi);
            }catch (EQEqualSQLException e){
                EQLog.w("V3D-EQ-COMLINK", e.toString());
            }

        } else {
            // Status 0 gives an ACK receipt with reception status 100, and nothing is written to
            // the database.
            kpi.getComlinkKpiPart().setReceiptType("ACK");
            kpi.getComlinkKpiPart().setReceptionKPIStatus(100);
        }

        Bundle p_oHTTPOptions = new Bundle();
        // With isResult false, KpiDispatcher spools the KPI but does not save it as a result.
        // isSpoolerEnabled is absent, so spooling falls back to its default of true.
        p_oHTTPOptions.putSerializable("isResult", false);
        KpiDispatcher.postEnvelope(new ResultEnvelope(kpi,  p_oHTTPOptions), manager);
    }
}
