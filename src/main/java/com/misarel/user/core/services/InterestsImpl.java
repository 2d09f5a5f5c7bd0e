package com.misarel.user.core.services;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.user.api.Interest;
import com.misarel.user.api.Interests;
import com.misarel.user.core.engine.ServerInterests;
import com.misarel.user.core.engine.UserEngine;

import java.util.ArrayList;

/**
 * Class to implement the Interests interface.
 */
public class InterestsImpl extends ArrayList<Interest> implements Interests
{
    //~: Constructors

    @SuppressWarnings("unchecked")
    public InterestsImpl(ServerInterests interestList)
    {
        // A null server list gives an empty list. The unchecked warning covers taking
        // getInterests() as a list of Interest.
        super(null == interestList ? new ArrayList<Interest>()
                                   : interestList.getInterests());
        // The profile's getInterestsInto is handed this list only after super() has copied the
        // server entries into it.
        UserProfileImpl userProfile = new UserProfileImpl(UserEngine.get().getUserProfileWrapper());
        userProfile.getInterestsInto(this);
    }

    //~: Public methods

    /**
     * Add an observer to the server object, wrapped by a data observer object.
     * When the server object (profile, address list etc. is changed), the update
     * method of the supplied observer is called with the newly populated java object.
     * @param dataObserver The data observer.
     */
    @Override
    public void addObserver(DataObserver<Interests> dataObserver)
    {
        // Every server change builds a new InterestsImpl, so observers get a fresh object and
        // earlier instances never change.
        Sdk.conf().addObserver(ServerInterests.class, new DataObserver<ServerInterests>()
        {{
                // The remover captures this anonymous wrapper, so removeObserver detaches exactly
                // the observer that was registered here.
                dataObserver.setRemover(() -> Sdk.conf().removeObserver(ServerInterests.class, this));
        }
            @Override
            public void update(ServerInterests serverInterests)
            {
                dataObserver.update(new InterestsImpl(serverInterests));
            }
        });
    }

    /**
     * Remove the observer from the server object.
     * The server object will no longer notify this observer.
     * @param dataObserver The data observer to remove.
     */
    @Override
    public void removeObserver(DataObserver<Interests> dataObserver)
    {
        dataObserver.remove();
    }

    @Override
    public Interest get(String key)
    {
        // This is a linear scan. The first entry with an equal key wins, and null is returned when
        // none match.
        for (Interest interest : this)
        {
            if (interest.getKey().equals(key))
            {
                return interest;
            }
        }
        return null;
    }
}
