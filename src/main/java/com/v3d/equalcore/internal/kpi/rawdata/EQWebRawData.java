/*
 * Records the page a web test is loading as a URL string fixed at construction, with no throughput
 * data.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import com.v3d.equalcore.internal.kpi.EQRawDataBase;

/**
 * Progress of a web test: the page being loaded.
 */
public class EQWebRawData extends EQRawDataBase {

    private static final long serialVersionUID = 1;

    /**
     * Set once in the constructor and never changed; its value is not checked here.
     */
    private final String mUrl;

    public EQWebRawData(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
