/*
 * Splits result access between two endpoints. Availability and event checks go to the result
 * manager endpoint, while result lists and counts are read through the result database endpoint.
 * Availability reflects only the first, so it does not tell whether the database endpoint can
 * answer.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.EQResultManager;
import com.v3d.equalcore.external.manager.result.EQPinPoint;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.inpc.client.endpoint.ResultDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.ResultManagerEndpoint;

import java.util.Date;
import java.util.List;

/**
 * Public result manager of the client: the bound result service and the stored results.
 */
public class ResultManagerProxy implements EQResultManager, ConnectableManager {

    @NonNull
    private final ResultManagerEndpoint endpoint;

    @NonNull
    private final ResultDatabaseEndpoint database;

    public ResultManagerProxy(@NonNull ResultManagerEndpoint endpoint, @NonNull ResultDatabaseEndpoint database) {
        this.endpoint = endpoint;
        this.database = database;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public boolean isEventEnable(int event) {
        return endpoint.isEventEnable(event);
    }

    public List<EQCommonData> getResultList(EQServiceMode mode, EQService service, Date from, Date to, boolean desc, EQPinPoint topLeft, EQPinPoint bottomRight, Integer simSlot, int startIndex, int count) {
        // Filters and paging values pass unchanged to the database endpoint; this method applies
        // none of them itself.
        return database.getResultList(mode, service, from, to, desc, topLeft, bottomRight, simSlot, startIndex, count);
    }

    public int getCount(EQServiceMode mode, EQService service, Date from, Date to, EQPinPoint topLeft, EQPinPoint bottomRight, Integer simSlot) {
        // Takes the same filters as getResultList without ordering and paging, so one count can go
        // with a whole series of pages.
        return database.getCount(mode, service, from, to, topLeft, bottomRight, simSlot);
    }
}
