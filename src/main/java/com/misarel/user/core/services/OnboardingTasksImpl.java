package com.misarel.user.core.services;

import com.misarel.user.api.OnboardingTask;
import com.misarel.user.core.engine.ServerOnboardingTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to hold the list of onboarding tasks.
 */
public class OnboardingTasksImpl extends ArrayList<OnboardingTask>
{
    //~: Constructors

    public OnboardingTasksImpl(List<ServerOnboardingTask> serverTasks)
    {
        // A null server list gives an empty list.
        super(null == serverTasks ? new ArrayList<>() : serverTasks);

        // The two fixed tasks always come first, ahead of the server tasks. They still go through
        // the null check below.
        add(0, new SdkRegistrationTask());
        add(1, new UserRegistrationTask());

        // Drop tasks that have nothing to do
        for (Iterator<OnboardingTask> iterator = iterator(); iterator.hasNext(); )
        {
            // Removing through the iterator avoids a ConcurrentModificationException.
            if (iterator.next().getTask() == null)
            {
                iterator.remove();
            }
        }
    }
}
