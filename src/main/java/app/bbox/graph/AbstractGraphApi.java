/*
 * Turns a gateway throughput graph, fetched with GET, into a StatsSnapshot. getValue reads the
 * whole response body as text, parses it as a JSONObject and passes it to parseGraph, which reads
 * type, rate and last and walks only the tail of the data array. JSON, read and charset errors are
 * logged and give null.
 */
package app.bbox.graph;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;
import a.a.a.a.a.a.c.c0.snapshot.StatsSample;
import a.a.a.a.a.a.c.c0.snapshot.StatsSnapshot;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGraphApi extends GatewayAPI {

    public AbstractGraphApi(@NonNull String pUrl) {
        super(pUrl, Method.GET);
    }

    @NonNull
    @VisibleForTesting
    public StatsSnapshot parseGraph(@NonNull JSONObject pJsonObject) {

        Integer lType = DeviceInformationParser.toInteger(pJsonObject.opt("type"));
        Long lRate = DeviceInformationParser.toLong(pJsonObject.opt("rate"));
        ArrayList<StatsSample> lSamples = new ArrayList<>();
        JSONArray lData = pJsonObject.optJSONArray("data");
        if (lData != null) {
            // Because 600L / lRate is long division, a rate of 7 reads 85 entries: with 1000
            // entries the start is 915, while with 50 entries and no rate the start clamps to 0.
            int lDataLength = lData.length();
            // Only the tail of the data is kept: 600 / rate samples, or the last 100 when no rate is given
            int lStartSample = Math.max(0, lRate != null
                    ? (int) (lDataLength - 600L / lRate)
                    : lDataLength - 100);

            for (int i = lStartSample; i < lDataLength; i++) {
                JSONArray lSample = lData.optJSONArray(i);
                // Entries that are not two-element arrays are skipped rather than failing the
                // parse.
                if (lSample != null && lSample.length() == 2) {
                    Integer lThroughput = DeviceInformationParser.toInteger(lSample.opt(0));
                    Long lTimestamp = DeviceInformationParser.toLong(lSample.opt(1));

                    // Both values must convert, so a sample with a bad throughput or timestamp is
                    // dropped.
                    if (lThroughput != null && lTimestamp != null) {
                        lSamples.add(new StatsSample(lThroughput, lTimestamp));
                    }
                }
            }
        }

        // last is read apart from data, so it is kept even when the array is missing.
        Long lLastSampleTimestamp = DeviceInformationParser.toLong(pJsonObject.opt("last"));

        return new StatsSnapshot(lType, lRate, lSamples, lLastSampleTimestamp);
    }

    @Override
    @Nullable
    public APIData getValue(@NonNull Response pResponse) {

        try {
            JSONObject lObject = new JSONObject(pResponse.body().string());
            return parseGraph(lObject);

        } catch (JSONException | IOException pException) {
            Log.d("GatewayAPI", pException.getLocalizedMessage());
        } catch (IllegalCharsetNameException pException) {
            Log.d("GatewayAPI", pException.getLocalizedMessage());
        }

        return null;
    }
}
