/*
 * Moves coupon task results onto the thread of a given Looper: sendSuccess and sendError post
 * messages, and handleMessage later delivers them to the listener kept by LooperHandler. An error
 * message carries its EQTechnicalException in msg.obj, which handleMessage casts back before
 * passing it on.
 */
package com.v3d.equalcore.internal.coupon;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.utils.LooperHandler;

class CouponHandler extends LooperHandler<CouponMessageListener> {

    public CouponHandler(@NonNull CouponMessageListener listener, @NonNull Looper looper) {
        super(listener, looper);
    }

    @Override
    protected void handleMessage(CouponMessageListener listener, Message msg) {
        // A message code other than the two below falls through the switch and is dropped without
        // calling the listener.
        switch (msg.what) {
            case MSG_ON_SUCCESS:
                listener.onSuccess();
                break;
            case MSG_ON_ERROR:
                EQTechnicalException exception = (EQTechnicalException) msg.obj;
                listener.onError(exception);
                break;
        }
    }

    private static final int MSG_ON_SUCCESS = 0x1;
    private static final int MSG_ON_ERROR = 0x2;

    public void sendSuccess() {
        this.sendEmptyMessage(MSG_ON_SUCCESS);
    }

    public void sendError(EQTechnicalException e) {
        this.sendMessage(obtainMessage(MSG_ON_ERROR, e));
    }
}
