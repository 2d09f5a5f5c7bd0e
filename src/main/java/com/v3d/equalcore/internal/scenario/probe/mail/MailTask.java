/*
 * Sends one test email over SMTPS and records login time, transfer time, upload volume, throughput
 * and RTT in an EQMailKpi. run calls process, which arms a timeout timer, runs sendMail and maps
 * its exceptions to an end id. It then applies any abort or timeout flag, computes RTT and
 * throughput, and calls requestPause on the step's handler. While the message is sent, a daemon
 * timer reads this UID's upload bytes each second and pings a URL, adding EQMailRawData samples
 * under a lock on the KPI. abort, called by the timeout timer or from outside, sets a flag and
 * closes the transport.
 */
package com.v3d.equalcore.internal.scenario.probe.mail;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.configuration.model.scenario.step.MailStepConfig;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.base.EQMailKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.rawdata.EQMailRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.probe.PauseHandler;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.FormatUtils;
import com.v3d.equalcore.internal.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Acts as its own JavaMail Authenticator, supplying the configured sender and password to the
 * session.
 */
public class MailTask extends Authenticator implements Runnable {

    /**
     * Baseline for RawDataTask: the upload byte count at the previous sample. startRawDataCollect
     * resets it, so the first sample measures from the start of the transfer.
     */
    private long lastBytes = 0; // bytes transmit le plus recent
    /**
     * Time of the previous sample in ms, paired with lastBytes to give each sample its interval.
     */
    private long lastTime = 0; // time le plus recent

    /**
     * Set by abort with any code other than 1; makes process override the end id to 5.
     */
    private boolean aborted = false; // the return status of session
    /**
     * Set by abort(1), which the timeout timer calls; makes process override the end id to 4
     * unless aborted is also set.
     */
    private boolean timedOut = false; // the return status of session

    private PauseHandler stepExecutor;
    private MailStepConfig config;

    private EQMailKpi kpi;
    private Timer timeoutTimer;
    private Timer rawDataTimer;

    /**
     * Kept in a field so abort, running on another thread, can close the connection the worker
     * thread is using.
     */
    private Transport transport;

    @NonNull
    private final Context context;

    @NonNull
    private final KpiProviderService networkProvider;

    public MailTask(@NonNull Context context, PauseHandler stepExecutor, EQMailKpi kpi, MailStepConfig config, @NonNull KpiProviderService networkProvider) {
        EQLog.i("V3D-EQ-MAIL-SSM", "Start mail task");

        this.context = context;
        this.stepExecutor = stepExecutor;
        this.config = config;
        this.networkProvider = networkProvider;
        this.kpi = kpi;

        // Server, size and direction are set before the task runs, so they are present in the KPI
        // even if sending fails.
        this.kpi.getMailKpiPart().setServer(this.config.getOutgoingServer());
        this.kpi.getMailKpiPart().setSize(this.config.getAttachment());
        this.kpi.getMailKpiPart().setDirection(EQDirection.OUTGOING.getDataKey());

        // Registers content handlers for text, multipart and message types on the process-wide
        // default command map, which DataHandler uses when the message content is written.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    private long getUidTraffic() {
        // Upload bytes counted for this app's UID. The difference between two reads gives the
        // traffic sent in between.
        return DeviceUtils.getUidUploadBytes(android.os.Process.myUid());
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void sendMail() throws AddressException, MessagingException, IOException {
        EQLog.v("V3D-EQ-MAIL-SSM", "Start to send the mail");

        long startTransferTimeStamp = 0;
        long startLoginTimeStamp = 0;
        long startUploadSize = 0;
        // The SSL socket factory with fallback disabled makes the connection use TLS from the
        // start on the configured port. With auth set to true, the session calls
        // getPasswordAuthentication, which works because this object is passed to
        // Session.getInstance.
        Properties props = new Properties();
        props.put("mail.smtp.host", config.getOutgoingServer());
        props.put("mail.smtp.port", config.getPort());
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.socketFactory.port", config.getPort());
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.put("mail.smtps.ssl.checkserveridentity", "true");

        Session session = Session.getInstance(props, this);
        EQLog.d("V3D-EQ-MAIL-SSM", "Port used: " + config.getPort());
        EQLog.d("V3D-EQ-MAIL-SSM", "server used: " + config.getOutgoingServer());
        EQLog.d("V3D-EQ-MAIL-SSM", "user used: " + config.getFrom());
        EQLog.d("V3D-EQ-MAIL-SSM", "destinataire used: " + config.getTo());
        EQLog.d("V3D-EQ-MAIL-SSM", "body used: " + config.getContent());
        MimeMessage message;
        URL urlRtt;

        // While the message is built, an AddressException passes through unchanged and any other
        // MessagingException is rethrown as an AddressException, so process records it as a
        // connect access failure (end id 2). urlRtt is the fixed address that RawDataTask pings
        // each second.
        try {
            // Global URL to ping used to compute RTT during transfer
            urlRtt = new URL("http://www.google.com");

            // The mime message
            message = new MimeMessage(session);

            // The main MIME multi part
            Multipart multipart = new MimeMultipart();

            // configure message
            message.setFrom(new InternetAddress(config.getFrom()));

            // Exactly one recipient, taken from config.getTo().
            InternetAddress to[] = new InternetAddress[1];
            to[0] = new InternetAddress(config.getTo());

            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(config.getSubject());
            message.setSentDate(new Date());

            // create text Part
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(config.getContent());
            multipart.addBodyPart(textPart);

            // Creation of the attachment
            if (config.getAttachment() > 0) {
                // Create Random File with specific size
                File file = FileUtils.createRandomFile(this.context, config.getAttachment());

                // Added only when config.getAttachment() is above zero, as a random file of that
                // size; otherwise the mail carries only the text part.
                MimeBodyPart attachmentBodyPart = new MimeBodyPart();

                // always sent as binary content
                FileDataSource source = new FileDataSource(file) {
                    // Forces a binary content type whatever the file name, so the attachment is
                    // never handled as text.
                    @Override
                    public String getContentType() {
                        return "application/octet-stream";
                    }
                };

                attachmentBodyPart.setDataHandler(new DataHandler(source));
                attachmentBodyPart.setFileName(source.getName());
                multipart.addBodyPart(attachmentBodyPart); // add the attachment to the Multipart
            }
            message.setContent(multipart); // set the Multipart as email's content

        } catch (AddressException addrEx) {
            throw addrEx;
        } catch (MessagingException msgEx) {
            throw new AddressException(msgEx.getMessage());
        }


        // The smtps protocol opens an SSL connection directly rather than upgrading a plain one.
        transport = session.getTransport("smtps");

        // Both listeners only log connection and delivery events; they do not touch the KPI.
        transport.addConnectionListener(new ConnectionListener() {

            @Override
            public void opened(ConnectionEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Connection opened");
            }

            @Override
            public void disconnected(ConnectionEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Connection disconnected");
            }

            @Override
            public void closed(ConnectionEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Connection closed");
            }

        });

        transport.addTransportListener(new TransportListener() {

            @Override
            public void messagePartiallyDelivered(TransportEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Message partially delivered");
            }

            @Override
            public void messageNotDelivered(TransportEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Message not delivered");
            }

            @Override
            public void messageDelivered(TransportEvent e) {
                EQLog.i("V3D-EQ-MAIL-SSM", "Message delivered");
            }
        });

        // Connect failures become AddressException, so they count as CAF. The finally block
        // records login time even when connect fails; for example, a failure after 800 ms stores
        // 800.
        try {
            // establish smtp connection: server / port / user / password
            startLoginTimeStamp = System.currentTimeMillis();
            transport.connect(config.getOutgoingServer(), config.getPort(), config.getFrom(), config.getPassword());
        } catch (MessagingException msgEx) {
            EQLog.d("V3D-EQ-MAIL-SSM", msgEx, "");
            throw new AddressException(msgEx.getMessage());
        } finally {

            // Update the login time
            kpi.getMailKpiPart().setLoginAccessTime(System.currentTimeMillis() - startLoginTimeStamp);
        }

        // Start sending email
        try {
            // Transfer time and volume are measured from here. The raw-data timer starts before
            // sending, so its samples cover the upload itself.
            startTransferTimeStamp = System.currentTimeMillis();
            startUploadSize = getUidTraffic();

            // Start pinging URL during transfer
            startRawDataCollect(urlRtt);


            // If abort closed the transport after login, isConnected is false. The
            // AddressException thrown here passes through the catch below unchanged, so process
            // first sets end id 2 and then overrides it to 5.
            if (transport.isConnected()) {
                transport.sendMessage(message, message.getAllRecipients());
            } else {
                throw new AddressException("SMTP Transport connection failed");
            }
            stopRawDataCollect();
        } catch (MessagingException msgEx) {
            EQLog.d("V3D-EQ-MAIL-SSM", msgEx, "");
            throw msgEx;
        } finally {

            // Update data transfer time
            kpi.getMailKpiPart().setDataTransferTime(System.currentTimeMillis() - startTransferTimeStamp);

            // Update upload traffic
            kpi.getMailKpiPart().setVolume(getUidTraffic() - startUploadSize);

            // Runs on success and failure alike, after transfer time and volume are stored.
            // Cancelling the same Timer a second time has no further effect.
            stopRawDataCollect();

            // Close errors are only logged, so they cannot replace the exception or result of the
            // send.
            try {
                // Close transport
                transport.close();
            } catch (MessagingException msgEx2) {
                EQLog.d("V3D-EQ-MAIL-SSM", msgEx2, "");
            }

        }
    }

    /**
     * Cancelling the Timer stops later samples but does not interrupt a RawDataTask already
     * running; that task still adds its sample under the KPI lock.
     */
    private void stopRawDataCollect() {
        EQLog.v("V3D-EQ-MAIL-SSM", "Stop rawdata collect");
        if (rawDataTimer != null) {
            rawDataTimer.cancel();
        }
    }

    /**
     * Stops a pending timeout so abort(1) cannot fire after the send has finished.
     */
    private void stopTimeoutTimer() {
        EQLog.v("V3D-EQ-MAIL-SSM", "Stop timeout timer");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Called by JavaMail when the session needs credentials; the sender address serves as the
        // user name.
        return new PasswordAuthentication(config.getFrom(), config.getPassword());
    }

    @Override
    public void run() {
        // Process session
        process();
    }

    /**
     * computeRtt and computeThroughput iterate the raw data while holding the same KPI lock that
     * RawDataTask uses to add samples, so no sample is added during iteration.
     */
    private void finishTest() {
        EQLog.v("V3D-EQ-MAIL-SSM", "Test is finished");

        // Compute throughput & RTT
        synchronized (kpi) {
            computeRtt();
            computeThroughput();
        }

        EQKpiBuilder.getInstance().fillKpiEnd(kpi, networkProvider);
        // Last step of the worker thread: completion goes back to the step executor through the
        // handler.
        stepExecutor.requestPause();
    }

    public void process() {
        EQLog.v("V3D-EQ-MAIL-SSM", "Start process");

        // Set End Id to success by default.
        // End Id will be updated if failed.
        kpi.getMailKpiPart().setEndId(1);

        // Start timeout test before sending email
        startTimeout(config.getTimeout());

        try {
            sendMail();
        } catch (AddressException e) { // Transfer KO

            // AddressException must be caught before MessagingException because it is a subclass.
            // sendMail wraps message-building and connect failures in it, so they count as CAF.
            EQLog.d("V3D-EQ-MAIL-SSM", e, "Could not send email: CAF");
            // Ecrasement des informations
            kpi.getMailKpiPart().setEndId(2); // 2: Connect Access Failure: CAF
            kpi.getMailKpiPart().setTerminaisonCode(e.getMessage());
        } catch (MessagingException e) { // Transfer crashed
            // The remaining MessagingExceptions come from sending the message itself and count as
            // a drop.
            EQLog.d("V3D-EQ-MAIL-SSM", e, "Could not send email: DROP");
            // Ecrasement des informations
            kpi.getMailKpiPart().setEndId(3); // 3: DROP
            kpi.getMailKpiPart().setTerminaisonCode(e.getMessage());
        } catch (IOException e) {
            // An IOException, such as one from creating the attachment file, is also treated as
            // CAF.
            EQLog.d("V3D-EQ-MAIL-SSM", e, "Could not send email: CAF");
            // Ecrasement des informations
            kpi.getMailKpiPart().setEndId(2); // 2: Connect Access Failure: CAF
            kpi.getMailKpiPart().setTerminaisonCode(e.getMessage());
        } finally {
            stopRawDataCollect();
        }

        stopTimeoutTimer();

        // Update session time
        kpi.getMailKpiPart().setSessionTime(System.currentTimeMillis() - kpi.getSessionId());

        // Stop network provider
        networkProvider.stopKpi(kpi.getNetworkInfos());

        // The flags override whatever end id the send produced and clear the termination code left
        // by its exception. aborted wins when both flags are set.
        if (aborted) {
            kpi.getMailKpiPart().setEndId(5); // 5: Killed
            kpi.getMailKpiPart().setTerminaisonCode("");
        } else if (timedOut) {
            kpi.getMailKpiPart().setEndId(4); // 4: timedout
            kpi.getMailKpiPart().setTerminaisonCode("");
        }

        // Finish test
        finishTest();
    }

    /**
     * Runs on the timeout timer thread or the caller's thread. Closing the transport cuts short a
     * connect or send in progress on the worker thread, after which process applies the flag. If
     * it is called before sendMail creates the transport, only the flag is set and the send
     * carries on.
     */
    public void abort(int code, String reason) {
        EQLog.v("V3D-EQ-MAIL-SSM", "abort session (" + reason + ")");

        // 1: timeout, anything else: abort
        if (code == 1) {
            timedOut = true;
        } else {
            aborted = true;
        }

        // Close transport connection if established
        if (transport != null) {
            try {
                transport.close();
            } catch (MessagingException msgEx2) {
                EQLog.d("V3D-EQ-MAIL-SSM", msgEx2, "");
            }
        }
    }

    public void computeThroughput() {

        // Average throughput uses the total upload volume and transfer time from sendMail; max and
        // min come from the per-second samples.
        long totalBytes = kpi.getMailKpiPart().getVolume().intValue();
        long totalTime = kpi.getMailKpiPart().getDataTransferTime();

        long bestBytes = 0;
        long bestTime = 0;

        long worstBytes = 0;
        long worstTime = 0;

        double bestThroughput = 0;
        double worstThroughput = 0;

        if (kpi.getRawData() != null && kpi.getRawData().size() > 0) {

            Iterator<EQRawDataBase> it = kpi.getRawData().iterator();

            while (it.hasNext()) {
                EQRawDataBase rawData = it.next();

                EQMailRawData current = (EQMailRawData) rawData;
                double currentThroughput = current.getThroughput();

                // First initialization
                if (bestThroughput == 0) {
                    bestThroughput = currentThroughput;
                    bestBytes = current.getBytesTransfered();
                    bestTime = current.getActivityTime();
                } else if (bestThroughput != 0) {
                    if (currentThroughput > 0 && bestThroughput < currentThroughput) {
                        bestThroughput = currentThroughput;
                        bestBytes = current.getBytesTransfered();
                        bestTime = current.getActivityTime();
                    }
                }

                // First initialization
                if (worstThroughput == 0) {
                    worstThroughput = currentThroughput;
                    worstBytes = current.getBytesTransfered();
                    worstTime = current.getActivityTime();
                } else if (worstThroughput != 0) {
                    if (currentThroughput > 0 && worstThroughput > currentThroughput) {
                        worstThroughput = currentThroughput;
                        worstBytes = current.getBytesTransfered();
                        worstTime = current.getActivityTime();
                    }
                }
            }
        }

        // If no sample gave usable bytes and time, for example when the transfer ended before the
        // first one-second sample, max and min fall back to the totals and equal the average.
        if (bestBytes == 0 || bestTime == 0) {
            bestBytes = totalBytes;
            bestTime = totalTime;
        }

        if (worstBytes == 0 || worstTime == 0) {
            worstBytes = totalBytes;
            worstTime = totalTime;
        }

        kpi.getMailKpiPart().setMaxTroughput((float) FormatUtils.computeBitrateDouble(bestBytes, bestTime));
        kpi.getMailKpiPart().setMinThroughput((float) FormatUtils.computeBitrateDouble(worstBytes, worstTime));
        kpi.getMailKpiPart().setAverageThroughput((float) FormatUtils.computeBitrateDouble(totalBytes, totalTime));

    }

    /**
     * Replaces any earlier timeout timer. This Timer is not a daemon and is cancelled by
     * stopTimeoutTimer in process.
     */
    private void startTimeout(int maxTimeout) {
        EQLog.v("V3D-EQ-MAIL-SSM", "Start timeout timer");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new Timer("TIMER_MailTask_StartTimeout_" + System.currentTimeMillis());
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EQLog.v("V3D-EQ-MAIL-SSM", "Time's up!");
                abort(1, "");
            }
        }, maxTimeout * 1000);
    }

    private void startRawDataCollect(URL url) {
        EQLog.v("V3D-EQ-MAIL-SSM", "Start rawdata collect");
        if (rawDataTimer != null) {
            rawDataTimer.cancel();
        }

        // Initialiser les horodateurs et le nombre d'octets par défaut
        rawDataTimer = new Timer("TIMER_MailTask_StartRawDataTask_" + System.currentTimeMillis(), true);
        // Resetting the baselines means the first sample, one second in, measures bytes since this
        // call. The timer is a daemon and repeats each second.
        lastTime = System.currentTimeMillis();
        lastBytes = getUidTraffic();
        rawDataTimer.schedule(new RawDataTask(url), 1000, 1000);
    }

    /**
     * Sums every sample's RTT and divides by the sample count. Min and max start from the first
     * sample, then only positive smaller or larger values replace them. For example, samples 40,
     * 60 and 50 give average 50, min 40 and max 60.
     */
    public void computeRtt() {
        // compute Min, Max, Average RTT
        long averageRTT = 0;
        long rttMin = 0;
        long rttMax = 0;
        long totalRtt = 0;

        if (kpi.getRawData() != null && kpi.getRawData().size() > 0) {

            Iterator<EQRawDataBase> it = kpi.getRawData().iterator();

            while (it.hasNext()) {
                EQMailRawData rawData = (EQMailRawData) it.next();

                long currentRTT = rawData.getRttSize();
                totalRtt += currentRTT;

                // First initialization
                if (rttMin == 0) {
                    rttMin = currentRTT;
                } else {
                    if (currentRTT > 0 && rttMin > currentRTT) {
                        rttMin = currentRTT;
                    }
                }

                if (rttMax == 0) {
                    rttMax = currentRTT;
                } else {
                    if (currentRTT > 0 && rttMax < currentRTT) {
                        rttMax = currentRTT;
                    }
                }
            }

            averageRTT = totalRtt / kpi.getRawData().size();
        }

        // With no samples the average stays 0, so all three RTT fields are 0.
        if (rttMin == 0) {
            rttMin = averageRTT;
        }

        if (rttMax == 0) {
            rttMax = averageRTT;
        }

        kpi.getMailKpiPart().setMaxRTT(rttMax);
        kpi.getMailKpiPart().setMinRTT(rttMin);
        kpi.getMailKpiPart().setAverageRTT(averageRTT);
    }

    /**
     * Runs on rawDataTimer's thread and updates lastBytes and lastTime, which startRawDataCollect
     * sets before scheduling it.
     */
    class RawDataTask extends TimerTask {

        private URL url;

        public RawDataTask(URL url) {
            this.url = url;
        }

        @Override
        public void run() {
            long currentUploadSize = getUidTraffic();

            long currentTime = System.currentTimeMillis();
            long bytes = currentUploadSize - lastBytes;
            long timems = currentTime - lastTime;
            lastBytes = currentUploadSize;
            lastTime = currentTime;

            // The sample covers the bytes uploaded since the previous tick over timems
            // milliseconds, for example 125000 bytes in 1000 ms.
            EQMailRawData rawMail = new EQMailRawData(currentTime, 0, bytes, timems);

            EQLog.d("V3D-EQ-MAIL-SSM", "Bytes: " + bytes + ", time: " + timems + ", th: " + rawMail.getThroughput());

            long rtt = -1;
            // pingUrl is given 30000 ms. On IOException, rtt stays -1 and the sample is still
            // added. Because Timer.schedule uses fixed-delay timing, a slow ping delays the next
            // tick and lengthens its timems.
            try {
                rtt = HttpUtils.pingUrl(url, 30000);
            } catch (IOException e1) {
                EQLog.w("V3D-EQ-MAIL-SSM", e1, "Error during the ping process (IOException)");
            }

            // Synchronization de l'ajout
            synchronized (kpi) {

                // Adding a EQMailRawData for the Throughput
                rawMail.setRttSize(rtt);
                // Added under the KPI lock shared with finishTest, so the list is not modified
                // while RTT and throughput are computed.
                kpi.addRawData(rawMail);

            }
        }
    }

}
