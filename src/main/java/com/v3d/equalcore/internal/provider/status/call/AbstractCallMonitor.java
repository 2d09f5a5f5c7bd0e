package com.v3d.equalcore.internal.provider.status.call;

/**
 * Base monitor forwarding {@link VoiceCallEvent} through a {@link CallEventDispatcher}.
 */
public abstract class AbstractCallMonitor implements CallMonitor
{

    /**
     * Current listener state
     */
    protected boolean started = false;

    /**
     * Handler to forward {@link VoiceCallEvent}.
     */
    private CallEventDispatcher handler;


    /**
     * Defaut constructor, you have to set a {@link CallEventDispatcher} to forward event.
     *
     * @param handler on witch {@link VoiceCallEvent} is forwarded, if <code>null</code> then a {@link IllegalArgumentException} is thrown.
     */
    public AbstractCallMonitor(CallEventDispatcher handler)
    {
        // Rejecting null here means dispatchEvent can call the handler without a check.
        if (handler == null)
        {
            throw new IllegalArgumentException("Can't use a null handler to dispatch voice call event");
        }
        this.handler = handler;
    }

    /**
     * Method to forward new {@link VoiceCallEvent}.
     *
     * @param objEvent Event to forward
     */
    protected void dispatchEvent(VoiceCallEvent objEvent)
    {
        handler.dispatchEvent(objEvent);
    }

    @Override
    public void stop()
    {
        // doStop runs even if the monitor never started, so implementations must handle being
        // stopped repeatedly.
        this.doStop();
        this.started = false;
    }

    @Override
    public boolean isRunning()
    {
        if (!this.started)
        {
            // Starting is lazy. doStart is retried on each call until it returns true, and is not
            // called again until stop resets the flag.
            this.started = this.doStart();
        }
        return this.started;
    }

    /**
     * Is monitor already started.
     *
     * @return true if monitor already started, otherwise returns false.
     */
    protected boolean isStarted()
    {
        return this.started;
    }

    /**
     * Implement here your own initialization code, to be executed, for triggering voice call event.
     *
     * @return return true is everything was correctly initialized, otherwise returns false.
     */
    protected abstract boolean doStart();

    /**
     * Implement here your own release code, to be executed, properly close and free any resources required to
     * be executed.
     */
    protected abstract void doStop();

}
