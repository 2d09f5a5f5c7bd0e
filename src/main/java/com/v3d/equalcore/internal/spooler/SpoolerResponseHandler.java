/*
 * Turns the outcome of sending one spooler file into a SendResult and updates the file and its
 * pending-KPI count to match. handleResponse and handleError map a server response or an exception
 * to an outcome code, and resolveOutcome applies it. A confirmed success deletes the file, error
 * responses and post-processing errors only drop its count, and other errors rename the file. A
 * rename either raises the retry counter in the name or, once the file has reached 30 retries and
 * is 7 days past the timestamp in its name, gives it a fresh timestamped name.
 */
package com.v3d.equalcore.internal.spooler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Receiver of kpi response for kpi sending
 */
class SpoolerResponseHandler {

    /**
     * Supplies the PendingKpiStore whose per-file counts are removed or renamed together with the
     * files.
     */
    @NonNull
    private final KpiSpooler2 spooler;
    private final SpoolerFileHelper fileHelper;

    SpoolerResponseHandler(@NonNull KpiSpooler2 spooler) {
        this(new SpoolerFileHelper(), spooler);
    }

    @NonNull
    SendResult handleResponse(@NonNull WebServiceResponse response, @NonNull File spoolerFile) throws Exception {
        EQLog.v("V3D-EQ-SPOOLER", "response code: " + response.getStatusCode());
        if (response.isError()) {
            // In case of failure
            EQLog.w("V3D-EQ-SPOOLER", "Failed to send KPIs (" + spoolerFile + ")");
            // An error status counts as outcome 2: the count is dropped but the file stays on
            // disk.
            return resolveOutcome(2, spoolerFile);
        } else {
            // Flush on success
            if (isStatusOk(response.openBodyStream())) {
                return resolveOutcome(0, spoolerFile);
            } else {
                // A non-error response whose XML root is not status="ok" leaves both the file and
                // its count untouched.
                return new SendResult(false);
            }
        }
    }

    @VisibleForTesting
    SpoolerResponseHandler(@NonNull SpoolerFileHelper fileHelper, @NonNull KpiSpooler2 spooler) {
        this.fileHelper = fileHelper;
        this.spooler = spooler;
    }

    /**
     * Handle an error raised while sending a spooler file.
     *
     * @param e                there was an error
     */
    @NonNull
    SendResult handleError(@NonNull Exception e, @NonNull File spoolerFile) {
        SendResult cr;
        // Post-processing failures keep the file and drop its count; every other exception goes
        // through the rename path of outcome 3.
        if (e instanceof SpoolerPostProcessingException) {
            cr = resolveOutcome(1, spoolerFile);
        } else {
            cr = resolveOutcome(3, spoolerFile);
        }
        return cr;
    }

    @NonNull
    SendResult resolveOutcome(int outcome, File spoolerFile) {
        PendingKpiStore kpiStore = spooler.getPendingKpis();
        switch (outcome) {
            case 0: // Sent successfully
                kpiStore.removeCount(spoolerFile.getName());
                fileHelper.deleteFile(spoolerFile);
                return new SendResult(true);
            // Outcomes 2 and 1 are handled the same way.
            case 2: // Error response
            case 1: // Post processing error
                kpiStore.removeCount(spoolerFile.getName());
                return new SendResult(true);
            case 3: // Other error
                // This branch runs only when the retry count is at least 30 and the file is older
                // than 7 days. The file is renamed prefix_<now>_<nanoTime>.<extension>, which
                // resets the retry count to 0 and the timestamp that isOlderThan reads.
                if (!isRetryNotDue(spoolerFile, 30, 7, System.currentTimeMillis())) {
                    try {
                        File newFile = new File(spoolerFile.getParent(), fileHelper.getFilePrefix(spoolerFile) + "_" + System.currentTimeMillis() + "_" + System.nanoTime() + "." + fileHelper.getFileExtension(spoolerFile));
                        // The count entry moves to the new name before the file itself is renamed.
                        kpiStore.renameCount(spoolerFile.getName(), newFile.getName());
                        fileHelper.renameFile(spoolerFile, newFile);
                        return new SendResult(true);
                    } catch (IOException e) {
                        return new SendResult(true);
                    }
                } else {
                    try {
                        // Otherwise the counter goes up by one: abc_100_200.kpi becomes
                        // abc_100_200_retry_1.kpi, and that becomes abc_100_200_retry_2.kpi.
                        File newFile = new File(spoolerFile.getParent(), fileHelper.buildRetryName(spoolerFile));
                        kpiStore.renameCount(spoolerFile.getName(), newFile.getName());
                        fileHelper.renameFile(spoolerFile, newFile);
                        return new SendResult(false);
                    } catch (IOException e) {
                        return new SendResult(false);
                    } catch (Exception e) {
                        // Any other exception, such as one from parsing a name with too few parts,
                        // deletes the file instead.
                        EQLog.d("V3D-EQ-SPOOLER", "Unknown error while renaming file : " + e.getLocalizedMessage());
                        fileHelper.deleteFile(spoolerFile);
                        return new SendResult(false);
                    }
                }
            default:
                return new SendResult(false);
        }
    }

    boolean isRetryNotDue(@NonNull File spoolerFile, int maxFileRetryCount, int maxFileRetryAgeDays, long nowMs) {
        // A file keeps getting retry names while it is under the retry cap or younger than the age
        // limit.
        return fileHelper.getRetryCount(spoolerFile) < maxFileRetryCount || !isOlderThan(spoolerFile, maxFileRetryAgeDays, nowMs);
    }

    /**
     * For 7 days the window is 7 × 24 × 3600 × 1000 = 604,800,000 ms, and the 24L keeps the
     * product in long arithmetic. The file counts as older once now minus that window minus the
     * timestamp from the second name part is >= 0.
     */
    boolean isOlderThan(@NonNull File spoolerFile, int maxFileRetryAgeDays, long nowMs) {
        // Was it more than maxFileRetryAgeDays days since the file timestamp ?
        return nowMs - maxFileRetryAgeDays * 24L * 3600 * 1000 - fileHelper.getFileTimestamp(spoolerFile) >= 0;
    }

    boolean isStatusOk(InputStream inputStream)
            throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parsers that lack these features throw ParserConfigurationException, which is ignored so
        // that parsing still goes ahead.
        try {
            // Do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // These features are not supported by this parser
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inputStream);
        Element element = document.getDocumentElement();

        // Only a root element whose status attribute is exactly "ok" counts as success; XML parse
        // failures propagate to the caller.
        return element != null && element.hasAttribute("status") && "ok".equals(element.getAttribute("status"));
    }
}
