/*
 * Answers a report request by collecting current KPIs, formatting them as one semicolon-separated
 * line, and sending that line with status 200.
 */
package com.v3d.equalcore.internal.anite.client.i.d;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.anite.client.i.RequestHandler;
import com.v3d.equalcore.internal.anite.client.i.Responder;
import com.v3d.equalcore.internal.provider.KpiProviderService;

public class ReportRequestHandler implements RequestHandler {

    @NonNull private final KpiCollector collector;
    private final ReportFormatter formatter;


    public ReportRequestHandler(KpiProviderService provider) {
        this.collector = new KpiCollector(provider);
        this.formatter = new ReportFormatter();
    }

    @Override
    public void handle(@NonNull Responder responder) {
        // Collection runs on the calling thread on every request, so each response reflects the
        // values at that moment.
        final ReportData reportData = collector.collect();
        responder.send(this, 200, formatter.format(reportData));
    }

}
