/*
 * Sends a KPI file upload as a POST to the "kpi" endpoint. Callers fill a KpiUploadRequest through
 * its chained setters, and upload adds the license's dqaId before handing the parameters to the
 * inherited executePost.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Uploads the spooled KPI files to the portal.
 */
public class KpiUploader extends BaseWebService {

    public KpiUploader(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
        super("kpi", baseUrl, 60, customerConfiguration, clientInfo);
    }

    public WebServiceResponse upload(@NonNull KpiUploadRequest request) throws IOException {
        // The caller's request is changed in place; a second upload of the same request replaces
        // the dqaId value rather than adding another.
        request.add("dqaId", clientInfo.loadLicense().getDqaId());
        return executePost(request);
    }

    public static class KpiUploadRequest extends ParamsBuilder {

        public KpiUploadRequest setFile(File file) {
            // add(String, File) is not overridden and returns ParamsBuilder, hence the cast. The
            // File object itself is stored in the map, not its content.
            return (KpiUploadRequest) add("file", file);
        }

        public KpiUploadRequest setFileId(String fileId) {
            return add("fileId", fileId);
        }

        public KpiUploadRequest setFormat(String format) {
            return add("format", format);
        }

        public KpiUploadRequest setHash(String hash) {
            return add("hash", hash);
        }

        public KpiUploadRequest setIv(String iv) {
            return add("iv", iv);
        }

        public KpiUploadRequest setSize(long size) {
            // Sent as the decimal string of the long, so 2048 becomes "2048".
            return add("size", String.valueOf(size));
        }

        @Override
        public KpiUploadRequest add(String key, String value) {
            return (KpiUploadRequest) super.add(key, value);
        }
    }
}
