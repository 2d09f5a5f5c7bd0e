/*
 * Three-stage lifecycle marker with checks that throw AssertionFailureException when the current
 * stage is not the expected one.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.AssertionFailureException;
import com.misarel.mx.java.exceptions.NotImplementedException;

public enum ProcessState
{
    NOT_STARTED,
    IN_PROGRESS,
    ENDED;
    
    //Implementation notes:
    // #. 'ENDED' implies 'has started'.
    public boolean impliesHasStarted()
    {
        // IN_PROGRESS and ENDED both return true; the default branch is reached only by a constant
        // that has no case here.
        switch (this)
        {
            case NOT_STARTED:
                return false;
            
            case IN_PROGRESS:
            case ENDED:
                return true;
                
            default:
                throw new NotImplementedException();
        }
    }
    
    public void _assertNotStarted()
    {
        // Fails for both IN_PROGRESS and ENDED.
        if (this != NOT_STARTED)
        {
            throw new AssertionFailureException("this != NOT_STARTED");
        }
    }
    
    public void _assertNotEnded()
    {
        // Passes for NOT_STARTED and IN_PROGRESS.
        if (this == ENDED)
        {
            throw new AssertionFailureException("this == ENDED");
        }
    }
}
