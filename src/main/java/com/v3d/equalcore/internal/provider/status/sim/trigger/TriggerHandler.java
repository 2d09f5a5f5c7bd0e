/*
 * Turns trigger callbacks into calls to the abstract dispatch method on the handler's looper
 * thread. Each TriggersCallback method and each public post method queues a runnable that calls
 * dispatch with a fixed type int, so dispatch calls run one at a time on that thread in posting
 * order. Callbacks with old and new state pass both; single-state posts pass the same data as both
 * arguments. Only postTrigger supplies a done callback.
 */
package com.v3d.equalcore.internal.provider.status.sim.trigger;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerData;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggersCallback;

public abstract class TriggerHandler extends Handler implements TriggersCallback {

    public TriggerHandler(@NonNull Looper looper){
        super(looper);
    }

    /**
     * A snapshot has no prior state, so the same data is passed as both new and old.
     */
    private void dispatchPriority500(TriggerData snapshot){
        this.dispatch(500, snapshot, snapshot, null);
    }

    private void dispatchPriority100(TriggerData initialScreenStatus){
        this.dispatch(100, initialScreenStatus, initialScreenStatus, null);
    }
    private void dispatchPriority1000(TriggerData triggerData){
        this.dispatch(1000, triggerData, triggerData, null);
    }
    private void dispatchPriority200(TriggerData newState, TriggerData oldState){
        this.dispatch(200, newState, oldState, null);
    }
    private void dispatchPriority950(TriggerData newState, TriggerData oldState){
        this.dispatch(950, newState, oldState, null);
    }

    private void dispatchPriority900(TriggerData newState, TriggerData oldState){
        this.dispatch(900, newState, oldState, null);
    }

    private void dispatchPriority700(TriggerData newState, TriggerData oldState){
        this.dispatch(700, newState, oldState, null);
    }

    private void dispatchPriority800(TriggerData newState, TriggerData oldState){
        this.dispatch(800, newState, oldState, null);
    }

    private void dispatchPriority300(TriggerData newState, TriggerData oldState){
        this.dispatch(300, newState, oldState, null);
    }

    /**
     * Handler.post returns false when the looper is exiting. In that case done() is called right
     * away on the caller's thread, so whoever waits on the callback is not left waiting. When the
     * post succeeds, the callback is handed to dispatch instead.
     */
    public void postTrigger(@NonNull final TriggerData data, @NonNull final OnDoneCallback onDoneCallback) {
        if (!post(() -> dispatchPriority400(data, onDoneCallback))) {
            EQLog.w("V3D-APP-STATS", "Message could not have been delivered, release the lock, is thread alive? " + getLooper().getThread().isAlive());
            onDoneCallback.done();
        }
    }

    /**
     * Unlike postTrigger, nothing is reported if the post is rejected; the data is simply not
     * dispatched.
     */
    public void postPriority100(@NonNull final TriggerData data) {
        post(() -> {
            dispatchPriority100(data);
        });
    }

    public void postPriority1000(@NonNull final TriggerData data) {
        post(() -> {
            dispatchPriority1000(data);
        });
    }

    private void dispatchPriority400(TriggerData triggerData, OnDoneCallback onDoneCallback){
        this.dispatch(400, triggerData, triggerData , onDoneCallback);
    }

    /**
     * Runs on the looper thread with the type chosen by the posting method. onDoneCallback is null
     * for every type except 400, which only postTrigger produces.
     */
    protected abstract void dispatch(int type, @NonNull TriggerData newState, @NonNull TriggerData oldState,
                                     @Nullable OnDoneCallback onDoneCallback);

    @Override
    public void onTetheringChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        // Each change callback passes newState and oldState through in that order, so dispatch can
        // compare the two.
        post(() -> dispatchPriority300(newState, oldState));
    }

    @Override
    public void onScreenChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        post(() -> dispatchPriority800(newState, oldState));
    }

    @Override
    public void onRoamingChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        post(() -> dispatchPriority700(newState, oldState));
    }

    @Override
    public void onGenerationChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        post(() -> dispatchPriority200(newState, oldState));
    }

    @Override
    public void onForegroundChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        post(() -> dispatchPriority900(newState, oldState));
    }

    @Override
    public void onSnapshot(@NonNull final TriggerData snapshot) {
        post(() -> dispatchPriority500(snapshot));
    }

    @Override
    public void onDataActivityChanged(@NonNull final TriggerData newState, @NonNull final TriggerData oldState) {
        post(() -> dispatchPriority950(newState, oldState));
    }
}
