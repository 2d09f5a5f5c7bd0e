package com.v3d.equalcore.internal.scenario.overlay;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.utils.LooperHandler;

/**
 * Handle the message send from OverlayStepService to update the step executor
 */
public class OverlayProgressHandler extends LooperHandler<OverlayProgressHandler.OverlayListener> {

    /**
     * Messages are dispatched on the given looper to the listener.
     */
    public OverlayProgressHandler(@NonNull OverlayListener overlayListener, @NonNull Looper looper) {
        super(overlayListener, looper);

    }

    @Override
    protected void handleMessage(@NonNull OverlayListener target, @NonNull Message msg) {
        // Codes and argument order must match what OverlayStepService sends: arg1 is total
        // progress and arg2 is step progress. Unknown codes are ignored.
        switch (msg.what) {
            case OverlayServiceBinder.MSG_STEP_PROGRESS:
                    target.onStepProgress(msg.arg1, msg.arg2, (EQRawDataBase) msg.obj);
                break;
            case OverlayServiceBinder.MSG_FINISH:
                    // obj is the KpiPart passed to OverlayStepService.onFinish.
                    target.onFinish((KpiPart) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Interface use to communicate between this handler and the step executor
     */
    public interface OverlayListener {

        /**
         * Report the progress of executed step
         * @param totalProgress global scenario progress
         * @param stepProgress current step progress
         * @param rawData @link{EQRawDataBase} containing current progress data
         */
        void onStepProgress(int totalProgress, int stepProgress, @NonNull EQRawDataBase rawData);

        /**
         * Send final result of the test
         * @param part @link{KpiPart} containing final result
         */
        void onFinish(@NonNull KpiPart part);
    }
}
