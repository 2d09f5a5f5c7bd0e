/*
 * Hosts a step that needs an on-screen view while it runs in the background, and talks to bound
 * clients through Messengers. Binding reads the service type from the intent extra, attaches
 * either a WebView or a YouTube player view to the window manager as an overlay, and returns the
 * binder of an incoming-message handler. A client's MSG_START registers its reply Messenger and,
 * if the config has the matching type, starts the step executor on that overlay view with this
 * service as listener. The executor's progress and finish callbacks are then copied to every
 * registered client. The overlay views stay attached until the service is destroyed.
 */
package com.v3d.equalcore.internal.scenario.overlay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;
import com.v3d.equalcore.internal.configuration.model.scenario.step.BaseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.scenario.web.WebStepExecutor2;
import com.v3d.equalcore.video.VideoTestSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for step run in background
 * Step require views will be added in this service as an overview and play step
 */
public class OverlayStepService extends Service implements OverlayProgressHandler.OverlayListener {

    private static final String TAG = "OVERLAY-SERVICE";

    /**
     * Handler of incoming messages from clients.
     */
    private class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The reply Messenger is registered before the step runs, so callbacks fired as
                // soon as the executor starts already reach this client. It is added even when no
                // step is run, and a client that sends MSG_START twice is listed twice and gets
                // each message twice.
                case OverlayServiceBinder.MSG_START:
                    clients.add(msg.replyTo);
                    // serviceType is only set in onBind, so it is null when the bind intent
                    // carried no extras; then no step runs.
                    if(serviceType != null) {
                        switch (serviceType) {
                            case VIDEO_STREAMING:
                                // msg.obj is the config the binder put in MSG_START; the run
                                // methods check its concrete type and do nothing on a mismatch.
                                runVideoStep((BaseStepConfig) msg.obj);
                                break;
                            case WEB:
                                runWebStep((BaseStepConfig) msg.obj);
                                break;
                            default:
                                EQLog.w(TAG, "Service: " + serviceType + " is not available for overlay service, can't be start");
                        }
                    }
                    break;
                case OverlayServiceBinder.MSG_STOP:
                    // Removes one matching Messenger entry, so later progress and finish messages
                    // no longer go to that client.
                    clients.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    @Nullable
    private EQService serviceType; // Current service running on this service

    @Nullable
    private WebView webView;
    @Nullable
    private YoutubePlayerView youtubePlayerView;
    /**
     * Set in onBind; the views are added and removed through it, so updateScreenSize and onDestroy
     * depend on onBind having run first.
     */
    private WindowManager windowManager;

    @NonNull
    private List<Messenger> clients = new ArrayList<>(); // Clients registered to update the view received

    /**
     * Passed to the executors so that their callbacks arrive in this service's onStepProgress and
     * onFinish, which relay them to the clients.
     */
    @NonNull
    private final OverlayProgressHandler.OverlayListener listener = this;
    private final Messenger serviceMessenger = new Messenger(new IncomingHandler()); // Target we publish for clients to send messages to IncomingHandler.

    @NonNull
    private Point screenSize = new Point();

    /**
     * Fills screenSize in place with the default display's size; windowManager must already be
     * set.
     */
    private void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Retrieve service type at binding
        Bundle extra = intent.getExtras();
        if (extra != null) {
            serviceType = (EQService) extra.get(OverlayServiceBinder.SERVICE_KEY);
        }
        EQLog.v(TAG, "Service: " + serviceType);

        // Fetched before updateScreenSize and the view setup, which both use it.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();

        if (serviceType != null) {
            switch (serviceType) {
                case VIDEO_STREAMING:
                    addYoutubeView();
                    break;
                case WEB:
                    addWebView();
                    break;
                default:
                    EQLog.w(TAG, "Service: " + serviceType + " is not available for overlay service");
            }
        }

        // Clients wrap this binder in a Messenger to send MSG_START and MSG_STOP to
        // IncomingHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       // Only views actually created in onBind are removed; for a given service type at most one
       // of the two exists.
       if(webView != null) {
           windowManager.removeView(webView);
       }
       if(youtubePlayerView != null) {
           windowManager.removeView(youtubePlayerView);
       }
    }

    /**
     * Load webView to run the step
     * @param step step to run
     */
    private void runWebStep(@NonNull BaseStepConfig step) {
        if (step instanceof WebStepConfig) {
            // The executor drives the overlay webView and reports back through listener.
            new WebStepExecutor2(webView, (WebStepConfig) step, listener).start();
        }
    }

    /**
     * Load youtubePlayerView to run the step
     * @param step step to run
     */
    private void runVideoStep(@NonNull BaseStepConfig step) {
        if(step instanceof VideoStepConfig) {
            if(youtubePlayerView != null) {
                // No test starts if the player view was not created in onBind, that is, when the
                // service type was not VIDEO_STREAMING.
                new VideoTestSession(youtubePlayerView, (VideoStepConfig) step, listener).beginTest(true);
            }
        }
    }

    @Override
    public void onFinish(@NonNull KpiPart kpiPart) {
        EQLog.i(TAG, "onFinish(" + kpiPart + ") / (" + clients + ")");
        // Send finish message to all clients
        for (Messenger client : clients) {
            // A new Message is obtained for each client, since a Message cannot be sent again once
            // queued. A failed send is logged and the loop goes on to the other clients, and the
            // failing client stays registered.
            Message msg = Message.obtain(null, OverlayServiceBinder.MSG_FINISH, kpiPart);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                EQLog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onStepProgress(int progress, int stepProgress, @NonNull EQRawDataBase data) {
        EQLog.i(TAG, "onProgressStep [Progress = " + progress + ", step Progress = " + stepProgress + "] / (" + clients + ")");
        // Send progress message to all clients
        for (Messenger client : clients) {
            // arg1 and arg2 carry the global progress and the step progress, the order in which
            // OverlayProgressHandler reads them back.
            Message msg = Message.obtain(null, OverlayServiceBinder.MSG_STEP_PROGRESS, progress, stepProgress, data);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                EQLog.e(TAG, e.getMessage());
            }
        }
    }

    private void addWebView() {
        int layoutFlag;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 (API 26) on; older
        // releases fall back to TYPE_SYSTEM_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        // Full-screen translucent window that does not take key focus, anchored at the top-start
        // corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP|Gravity.START;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // From Android 9 (API 28), a WebView data directory suffix can be set only before
                // any WebView is created in the process. The process id gives each process its own
                // directory. An IllegalStateException means a WebView already exists, so the
                // default directory is kept.
                WebView.setDataDirectorySuffix(String.valueOf(android.os.Process.myPid()));
            } catch (IllegalStateException e) {
                EQLog.v(TAG, "Can't set data directory suffix: WebView already initialized");
            }
        }

        webView = new WebView(this);

        webView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        // The page loads in a window that covers the screen but is not drawn.
        webView.setVisibility(View.INVISIBLE);

        windowManager.addView(webView, params);
    }

    private void addYoutubeView() {

        int layoutFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP|Gravity.START;
        params.x = 0;
        params.y = 10;
        // The player window is forced to 1 by 1 pixel at x 0 and y 10 from the top-start corner,
        // overriding the WRAP_CONTENT sizes given to the constructor.
        params.width = 1;
        params.height = 1;

        youtubePlayerView = new YoutubePlayerView(this);

        youtubePlayerView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        // YouTube player parameters
        JSONObject playerVars = new JSONObject();

        try {
            playerVars.put("controls", 0);
            playerVars.put("playsinline", 0);
            playerVars.put("autohide", 1);
            playerVars.put("showinfo", 0);
            playerVars.put("modestbranding", 1);
            playerVars.put("rel", 0);
            playerVars.put("enablejsapi", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        windowManager.addView(youtubePlayerView, params);
    }
}
