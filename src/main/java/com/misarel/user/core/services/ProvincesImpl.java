package com.misarel.user.core.services;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.user.api.Province;
import com.misarel.user.api.Provinces;
import com.misarel.user.core.engine.ServerProvinces;

import java.util.ArrayList;

/**
 * Class to implement the Provinces interface.
 */
public class ProvincesImpl extends ArrayList<Province> implements Provinces
{
    //~: Instance Members

    private String isoCountryCode;

    //~: Constructors

    @SuppressWarnings("unchecked")
    public ProvincesImpl(ServerProvinces provinces)
    {
        // A null server object gives an empty list and a null iso country code.
        super(null == provinces ? new ArrayList<>() : provinces.getProvinces());
        this.isoCountryCode = null == provinces ? null : provinces.getIsoCountryCode();
    }

    //~: Public methods

    /**
     * Add an observer to the server object, wrapped by a data observer object.
     * When the server object (profile, address list etc. is changed), the update
     * method of the supplied observer is called with the newly populated java object.
     * @param dataObserver The data observer.
     */
    @Override
    public void addObserver(DataObserver<Provinces> dataObserver)
    {
        // Every server change builds a new ProvincesImpl, so observers get a fresh object and the
        // iso code from that update.
        Sdk.conf().addObserver(ServerProvinces.class, new DataObserver<ServerProvinces>()
        {{
                // The remover captures this anonymous wrapper, so removeObserver detaches exactly
                // the observer that was registered here.
                dataObserver.setRemover(() -> Sdk.conf().removeObserver(ServerProvinces.class, this));
        }
            @Override
            public void update(ServerProvinces serverProvinces)
            {
                dataObserver.update(new ProvincesImpl(serverProvinces));
            }
        });
    }

    /**
     * Remove the observer from the server object.
     * The server object will no longer notify this observer.
     * @param dataObserver The data observer to remove.
     */
    @Override
    public void removeObserver(DataObserver<Provinces> dataObserver)
    {
        dataObserver.remove();
    }

    @Override
    public String getIsoCountryCode()
    {
        return isoCountryCode;
    }

    @Override
    public Province get(String key)
    {
        for (Province province : this)
        {
            // This is a linear scan. The first entry with an equal key wins, and null is returned
            // when none match.
            if (province.getKey().equals(key))
            {
                return province;
            }
        }
        return null;
    }
}
