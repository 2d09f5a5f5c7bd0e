/*
 * Takes coupon codes and validates each through a CouponTask on a TaskExecutor, so the network
 * call runs off the caller's thread. Results come back on the looper given to the constructor,
 * through CouponTask's handler, and are forwarded to the caller's optional CouponCallback. A
 * failure reported by the executor itself becomes an error with code -1. A new coupon is refused
 * with error 6002 while earlier work is still outstanding. refresh replaces the executor, and
 * start and stop do nothing.
 */
package com.v3d.equalcore.internal.coupon;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.MatchAllCriteria;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.CouponWebService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CouponSpooler extends BaseManager<MatchAllCriteria> implements Refreshable {

    /**
     * The web service api
     */
    @NonNull
    private final CouponWebService api;

    /**
     * Task executor used for upload task
     */
    @NonNull
    private volatile TaskExecutor executor;

    /**
     * The looper used for dispatch async task result
     */
    @NonNull
    private final Looper looper;

    /**
     * Default constructor.
     *
     * @param context  The context
     * @param criteria The criteria.
     */
    public CouponSpooler(@NonNull Context context, @NonNull MatchAllCriteria criteria, @NonNull Looper looper, @NonNull WebServiceRegistry registry) {
        super(context, criteria);
        this.looper = looper;
        // One core thread, at most one thread and an unbounded queue, so coupon tasks run one
        // after another.
        this.executor = new TaskExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        // The service is looked up under the "coupon" key, and the cast throws ClassCastException
        // if another type is registered there.
        this.api = (CouponWebService) registry.getService("coupon");
    }

    @Override
    public String getName() {
        return "COUPON";
    }


    /**
     * Send a coupon to the server.
     *
     * @param code        The code
     * @param callback    The callback that will be dispatched with result
     * @param isImmediate If we must send as soon as possible the coupon
     */
    public void sendCoupon2(final String code, final CouponCallback callback, boolean isImmediate) {
        EQLog.v("ACME-EQ-SPOOLER", "sendCoupon(" + code + ", " + isImmediate + ")");
        // Busy check: a coupon is refused when a thread is active and submitted minus completed
        // tasks is positive. For example, 3 submitted and 2 completed leaves 1 outstanding, so the
        // caller gets error 6002 and no task is queued.
        if (executor.getActiveCount() > 0 && executor.getTaskCount() - executor.getCompletedTaskCount() > 0) {
            if (callback != null) {
                callback.onError(new EQTechnicalException(6002, "An update already running"));
            }
            return;
        }

        // Adapts the internal listener to the public callback, and a null callback drops the
        // result silently.
        CouponTask couponTask = new CouponTask(api, code, looper, new CouponMessageListener() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(EQTechnicalException exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
        // This callback covers failures raised by the executor rather than by the task, wrapping
        // them with code -1 and the original exception as cause.
        executor.execute(couponTask, new TaskExecutor.TaskCallback() {
            @Override
            public void onError(Exception exception) {
                if (callback != null) {
                    callback.onError(new EQTechnicalException(-1, exception));
                }
            }
        });
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop(EQKpiEvents recordEvent) {
    }

    @Override
    public void refresh() {
        // Stops the current executor and builds a replacement with TaskExecutor's no-argument
        // constructor, not the single-thread settings used in the constructor. The field is
        // volatile, so later sendCoupon2 calls see the new executor.
        executor.shutdownNow();
        executor = new TaskExecutor();
    }
}
