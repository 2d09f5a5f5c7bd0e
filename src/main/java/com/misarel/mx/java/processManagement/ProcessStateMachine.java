/*
 * Tracks one run through NOT_STARTED, IN_PROGRESS and ENDED, calling subclass hooks on start and
 * end, and keeps a separate disposal state. Once dispose begins, start and reset throw; signalEnd
 * throws only after disposal has finished. reset ends any run with the cancel scenario and returns
 * to NOT_STARTED so a new start is allowed. Flags make a nested reset, or a signalEnd during
 * onEnded, throw.
 */
package com.misarel.mx.java.processManagement;

import com.misarel.mx.java.ProcessState;
import com.misarel.mx.java.exceptions.InvalidCyclicInvocationException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.interfaces.IDisposable;

public abstract class ProcessStateMachine<TArgs,TEndScenario> implements IDisposable
{
    private ProcessState currentState;
    private TArgs cachedStartArgs;
    private TEndScenario endScenario;

    private ProcessState disposalState;
    private boolean isPerformingReset=false;
    private boolean isEnding=false;

    public ProcessStateMachine()
    {
        this.disposalState=this.currentState=ProcessState.NOT_STARTED;
    }

    protected abstract void onStarted(TArgs associatedArgs);
    protected abstract void onEnded(TArgs associatedArgs,TEndScenario scenario);
    protected abstract TEndScenario getOnCancelledEndScenario();

    public final ProcessState getCurrentState() {return this.currentState;}
    public final TEndScenario getEndScenario() {return this.endScenario;}

    public final void reset()
    {
        if(this.disposalState!=ProcessState.NOT_STARTED) {throw new InvalidPostDisposalOperationException();}
        if(this.isPerformingReset) {throw new InvalidCyclicInvocationException();}

        try {this.isPerformingReset=true;this.signalEnd(this.getOnCancelledEndScenario());}
        finally {this.isPerformingReset=false;}

        // Overrides the ENDED set by signalEnd so signalStart is allowed again.
        this.currentState=ProcessState.NOT_STARTED;
        this.endScenario=null;
    }

    public final void signalStart(TArgs associatedArgs)
    {
        if(this.disposalState!=ProcessState.NOT_STARTED) {throw new InvalidPostDisposalOperationException();}
        if(this.currentState!=ProcessState.NOT_STARTED) {throw new InvalidOperationException("currentState != ProcessState.NOT_STARTED");}

        this.cachedStartArgs=associatedArgs;
        this.currentState=ProcessState.IN_PROGRESS;

        this.onStarted(associatedArgs);
    }

    public final void signalEnd(TEndScenario scenario)
    {
        if(this.disposalState==ProcessState.ENDED) {throw new InvalidPostDisposalOperationException();}
        if(this.isEnding) {throw new InvalidCyclicInvocationException();}
        // Ending twice is a no-op and keeps the first scenario.
        if(this.currentState==ProcessState.ENDED) {return;}

        this.endScenario=scenario;

        // From NOT_STARTED the machine goes to ENDED without onEnded; start is then refused until
        // reset.
        if(this.currentState==ProcessState.IN_PROGRESS)
        {
            // If onEnded throws, currentState stays as it was, so the end can be signalled again.
            try {this.isEnding=true;this.onEnded(this.cachedStartArgs,scenario);}
            finally{this.isEnding=false;}
        }

        this.currentState=ProcessState.ENDED;
        this.cachedStartArgs=null;
    }

    @Override
    public void dispose()
    {
        // Repeat or nested dispose calls return at once.
        if(this.disposalState!=ProcessState.NOT_STARTED) {return;}

        this.disposalState=ProcessState.IN_PROGRESS;
        // Here disposalState is IN_PROGRESS, which signalEnd still permits.
        this.signalEnd(this.getOnCancelledEndScenario());

        this.disposalState=ProcessState.ENDED;
        this.cachedStartArgs=null;
    }
}
