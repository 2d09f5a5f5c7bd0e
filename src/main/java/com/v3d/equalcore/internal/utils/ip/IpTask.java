/*
 * Runs one IP lookup on an AsyncTask: the web service is called off the main thread, its response
 * is parsed into an IpModel, and onPostExecute hands the result to the callback. Each failure path
 * yields an empty IpModel instead of null, so the callback is given a model, never null.
 */
package com.v3d.equalcore.internal.utils.ip;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.IpWebService;

import java.net.HttpURLConnection;

public class IpTask extends AsyncTask<IpRequirements, Void, IpModel> {

    @Nullable
    private final IpWebService webService;

    @NonNull
    private final WebServiceIpParser parser;

    @NonNull
    private final IpCallback callback;


    public IpTask(@Nullable IpWebService webService, @NonNull IpCallback callback) {
        this(webService, new WebServiceIpParser(), callback);
    }

    @VisibleForTesting
    IpTask(@Nullable IpWebService webService, @NonNull WebServiceIpParser parser, @NonNull IpCallback callback) {
        this.webService = webService;
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    protected IpModel doInBackground(IpRequirements... requirements) {

        // Without a web service there is nothing to query, so an empty model is returned at once.
        if (this.webService == null) {
            return new IpModel();
        }

        // Only the first requirements argument is used; with none, the Builder defaults apply and
        // only the ISP is required.
        IpRequirements finalRequirements =
                requirements == null || requirements.length <= 0 ?
                        new IpRequirements.Builder().build() :
                        requirements[0];
        try {
            WebServiceResponse response = this.webService.fetchIpInfo(finalRequirements);
           // Any status other than 200, or an exception from the call or the parser, falls through
           // to the empty model below.
           if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                //PDP-SLM Logging
                EQLog.d("V3D-EQ-PDP-SLM", "response code :" + HttpURLConnection.HTTP_OK + ", start parsing IP and/OR ISP");
                return parser.parse(response);
            }
        } catch (Exception e) {
            //PDP-SLM Logging
            EQLog.d("V3D-EQ-PDP-SLM", e.getMessage());
        }
        return new IpModel();
    }

    @Override
    protected void onPostExecute(IpModel result) {
        super.onPostExecute(result);
        callback.onIpResult(result);
    }
}
