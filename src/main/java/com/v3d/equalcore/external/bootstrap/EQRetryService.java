/*
 * Started service that retries the DQA id request after a failed auto-retrying attempt below
 * Lollipop. onCreate builds a client and a connectivity receiver, then connects. onConnected
 * registers the receiver only at status 2 and otherwise stops the service. Each broadcast with a
 * connected or connecting network retries the request. Acceptance, a status other than 2 or a
 * disconnect unregisters the receiver and stops the service. Errors leave the receiver registered,
 * so it waits for the next connectivity change.
 */
package com.v3d.equalcore.external.bootstrap;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQDqaIdListener;
import com.v3d.equalcore.external.exception.EQError;

/**
 * Retry DQAid request
 */
public class EQRetryService extends Service implements EQConnectionCallbacks {

    /**
     * Registered and unregistered on the application context, and both calls must use the same
     * context.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private EQualOneApiClient mCoreClient;

    /**
     * Run DQAId call
     */
    private void retryDqaIdProcess() {
        // status 2: waiting for the DQA id request
        if (mCoreClient.getStatus() == 2) {
            mCoreClient.retryDqaIdRequest(new EQDqaIdListener() {
                @Override
                public void onDqaIdAccepted() {
                    try {
                        // Unregistering a receiver that is not registered throws
                        // IllegalArgumentException, which is caught so that stopSelf still runs.
                        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
                    } catch (IllegalArgumentException pE) {
                        // We are already unregistered...
                    }
                    stopSelf();
                }

                // Nothing is done on error, so the receiver stays registered and the next
                // connectivity broadcast tries again.
                @Override
                public void onError(EQError pErrorCode) {
                }

                @Override
                public void onCouponSuccess() {
                    // We do nothing.
                }

                @Override
                public void onCouponFailed(EQError pError) {
                    // We do nothing.
                }

            }, false);
        } else {
            try {
                getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException pE) {
                // We are already unregistered...
            }
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConnected() {
        if (mCoreClient.getStatus() == 2) {
            getApplicationContext().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCoreClient = new EQualOneApiClient.Builder(getApplicationContext()).addCallback(this).build();

        // Created before connect() so that it exists when onConnected registers it.
        mBroadcastReceiver = new BroadcastReceiver() {

            @SuppressLint("MissingPermission")
            @Override
            public void onReceive(Context context, Intent pIntent) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (mConnectivityManager != null) {
                    NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                    // isConnectedOrConnecting also covers the connected case, so a network that is
                    // still connecting triggers a retry too.
                    if (networkInfo != null && (networkInfo.isConnected() || networkInfo.isConnectedOrConnecting())) {
                        retryDqaIdProcess();
                    }
                }
            }
        };

        mCoreClient.connect();
    }

    @Override
    public void onDisconnected(int pCode) {
        // We stop the service.
        try {
            getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException pE) {
            // We are already unregistered...
        }
        stopSelf();
    }
}
