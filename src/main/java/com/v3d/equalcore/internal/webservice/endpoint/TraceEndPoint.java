/*
 * Uploads a trace request as a POST to the "trace" endpoint, retrying once against a fallback base
 * URL when the first attempt throws IOException. The retry swaps the inherited endpointUrl field
 * for the duration of one executePost and restores it afterwards. send is synchronized, so another
 * send on the same instance cannot run while the field points at the fallback.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Uploads the zipped logs to the portal, through the fallback URL when the primary one can't be
 * reached.
 */
public class TraceEndPoint extends BaseWebService {

    /**
     * When null, there is no retry and the first IOException is rethrown as is.
     */
    @Nullable
    private final URL fallbackUrl;

    public TraceEndPoint(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo, @Nullable URL fallbackUrl) {
        super("trace", baseUrl, 60, customerConfiguration, clientInfo);
        this.fallbackUrl = fallbackUrl;
    }

    public synchronized WebServiceResponse send(@NonNull TraceRequest request) throws IOException {
        request.add("dqaId", clientInfo.loadLicense().getDqaId());
        try {
            return executePost(request);
        } catch (IOException e) {
            if (fallbackUrl == null) {
                throw e;
            }
            EQLog.w("V3D-EQ-HTTP-UTILS", "Trace upload failed, try the fallback URL: " + e);
            // Remembered so the finally block can restore the primary endpoint whether the retry
            // returns or throws; without it, later sends would keep going to the fallback.
            String primary = endpointUrl;
            // The fixed path is appended to the fallback URL's full string form.
            endpointUrl = fallbackUrl + "/ws/6/trace";
            try {
                // If this retry also fails, its IOException propagates, and the first one survives
                // only in the log line above.
                return executePost(request);
            } finally {
                endpointUrl = primary;
            }
        }
    }

    public static class TraceRequest extends ParamsBuilder {

        public TraceRequest setPackageName(String packageName) {
            return add("packageName", packageName);
        }

        public TraceRequest setVersion(String version) {
            return add("version", version);
        }

        public TraceRequest setFile(File file) {
            return (TraceRequest) add("file", file);
        }

        @Override
        public TraceRequest add(String key, String value) {
            return (TraceRequest) super.add(key, value);
        }
    }
}
