/*
 * Sends a coupon code to the coupon endpoint as a form POST; requestCoupon always adds the
 * license's dqaId before sending.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.IOException;
import java.net.URL;

public class CouponWebService extends BaseWebService {

    /**
     * Creates a new CouponWebService
     * @param baseUrl base url of the web service
     */
    public CouponWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
        super("coupon", baseUrl, customerConfiguration, clientInfo);
    }

    public WebServiceResponse requestCoupon(CouponRequestParams params) throws IOException {
        // Loads the license on every call; the caller's params object still holds the added dqaId
        // afterwards.
        params.setDqaId(clientInfo.loadLicense().getDqaId());
        return executePost(params);
    }

    public static class CouponRequestParams extends ParamsBuilder {

        /**
         * Package-private so that only requestCoupon sets it.
         */
        CouponRequestParams setDqaId(String dqaId) {
            return add("dqaId", dqaId);
        }

        public CouponRequestParams setCode(String code) {
            return add("code", code);
        }

        public CouponRequestParams setValidatedOnDqa(long validatedOnDqa) {
            // The long is sent as its decimal text.
            return add("validatedOnDqa", String.valueOf(validatedOnDqa));
        }

        @Override
        public CouponRequestParams add(String key, String value) {
            return (CouponRequestParams) super.add(key, value);
        }
    }
}
