/*
 * Connects the Tapjoy SDK once and tracks Tapjoy placements, reporting their lifecycle to
 * per-placement callbacks. Callers run initSdk first, then initPlacement for each offer, which
 * registers this object as the placement listener, stores a Placement entry keyed by placement id
 * and requests content. Later, invoke shows ready content or reports why it cannot. Every Tapjoy
 * listener event funnels into callback, which updates the shared OfferHandler of the matching
 * entry and forwards it on the main thread.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.util.Log;

import com.misarel.mx.android.HandlerOps;
import com.misarel.offer.api.OfferResult;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.events.SdkOfferwallEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.init.Singleton;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TapjoyService implements TJPlacementListener {

  public static final String TAG = "TapjoyService";

  /**
   * Built lazily from the private constructor, so get() is the only way to obtain the shared
   * instance and its placement map.
   */
  private static final Singleton<TapjoyService> singleton = new Singleton<>(TapjoyService::new);
  private TJPlacement               videoPlacement;
  /**
   * Keyed by the offer's placement id when stored, but looked up by the TJPlacement's name in
   * callback, so events reach an entry only when the two strings match.
   */
  private Map<String, Placement>    placements = new HashMap<>();

  /**
   * Set to true only inside onConnectSuccess; a failed connect leaves it false, so the next
   * initSdk call tries to connect again.
   */
  boolean isInitialized;

  public static TapjoyService get() {
    return singleton.get();
  }

  /**
   * Returns success at once if already connected; otherwise passes the debug flag and the
   * configured user UUID to Tapjoy.connect and reports the asynchronous outcome. A null callback
   * is allowed.
   */
  public void initSdk(String apiKey, ServiceCallback<Boolean> callback) {

    if (isInitialized) {
      if (callback != null)
        callback.onSuccess(true);
      return;
    }
    Hashtable<String, Object> connectFlags = new Hashtable<>();
    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", Sdk.env().isDebuggable() ? "true" : "false");
    connectFlags.put("TJC_OPTION_USER_ID", Sdk.conf().getProperty(SdkProperties.USER_UUID));

    Tapjoy.connect(Sdk.env().getApplication(), apiKey, connectFlags, new TJConnectListener() {

      @Override
      public void onConnectSuccess() {
        if (callback != null)
          callback.onSuccess(true);
        Tapjoy.setDebugEnabled(Sdk.env().isDebuggable());
        // Runs after the callback, so a caller that calls initSdk again from inside onSuccess
        // still sees false and reconnects.
        isInitialized = true;
      }

      @Override
      public void onConnectFailure() {
        if (callback != null)
          callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED));
        Log.e(TAG, "Tapjoy connect call failed");
      }
    });
  }

  /**
   * The activity is handed to Tapjoy before the placement is created. Rewarded videos get a video
   * listener that reports start, completion and errors. Offerwalls need no extra listener, and any
   * other type throws.
   */
  public void initPlacement(Activity activity, ServerOfferProvider offer, ServiceCallback<OfferHandler> callback) throws Exception {

    Log.d(TAG, "Sdk " + offer.getType().name());

    Tapjoy.setActivity(activity);

    // Create TJPlacement first,  Create placement listener second,
    // Register a listener for the video placement second and then request for content at last
    final TJPlacement placement = Tapjoy.getPlacement(offer.getPlacementId(), this/*listener*/);
    // The entry is stored before the type check, so it stays in the map even when the default
    // branch throws.
    placements.put(offer.getPlacementId(), new Placement(offer, placement, callback));

    switch (offer.getType()) {

      case REWARDED_VIDEOS:
        placement.setVideoListener(new TJPlacementVideoListener() {

          @Override
          public void onVideoError(TJPlacement tjPlacement, String errorMessage) {
            Log.i(TAG, "Video error: " + errorMessage + " for " + tjPlacement.getName());

            SdkOfferwallEvents.TAPJOY_RW_VIDEO_ERROR.log(tjPlacement.getName());

            // Error and completion carry an OfferResult that callback stores on the handler; start
            // passes none, so an earlier result is kept.
            callback(tjPlacement, OfferStatus.ERROR, new OfferResult(OfferResult.Status.ERROR, true));
          }

          @Override
          public void onVideoStart(TJPlacement tjPlacement) {
            Log.i(TAG, "Video has started has started for: " + tjPlacement.getName());
            SdkOfferwallEvents.TAPJOY_RW_VIDEO_START.log(tjPlacement.getName());
            callback(tjPlacement, OfferStatus.STARTED);
            placement.requestContent();

          }

          @Override
          public void onVideoComplete(TJPlacement tjPlacement) {
            Log.i(TAG, "Video has completed for: " + tjPlacement.getName());
            SdkOfferwallEvents.TAPJOY_RW_VIDEO_COMPLETED.log(tjPlacement.getName());

            callback(tjPlacement, OfferStatus.COMPLETED, new OfferResult(OfferResult.Status.COMPLETED, true));

          }
        });
        break;

      case OFFERWALLS:
        break;
      default:
        throw new Exception("Offer type " + offer.getType().name() + " not available");
    }

    //Request the placement content to download
    placement.requestContent();
  }

  /**
   * Replaces the entry's callback so that all later events go to this caller. It shows content
   * only when it is both available and ready. Otherwise it sets the handler status to NOT_READY or
   * NOT_AVAILABLE and reports progress. An unknown id fails with OPERATION_FAILED.
   */
  public void invoke(String id, ServiceCallback<OfferHandler> callback) {

    Placement placement = placements.get(id);

    if (placement != null) {
      placement.callback = callback;
      TJPlacement tjPlacement = placement.tjPlacement;
      if (tjPlacement.isContentAvailable()) {

        if (tjPlacement.isContentReady()) {
          tjPlacement.showContent();
        }
        else {
          placement.handler.offerStatus = OfferStatus.NOT_READY;
          if (callback != null)
            callback.onProgress(placement.handler);
        }
      }
      else {
        placement.handler.offerStatus = OfferStatus.NOT_AVAILABLE;
        if (callback != null)
          callback.onProgress(placement.handler);
      }
    }
    else if (callback != null)
      callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED, "Tapjoy placement " + id + " not initialized"));
  }

  /**
   * Returns false for ids never passed to initPlacement.
   */
  public boolean isAvailable(String id) {

    Placement placement = placements.get(id);

    // Must be check! Status of the content can be change
    return placement != null && placement.tjPlacement.isContentAvailable();
  }

  @Override
  public void onRequestSuccess(TJPlacement tjPlacement) {

    // The request was a success, although the content may not be ready

    callback(tjPlacement, OfferStatus.REQUEST_SUCCESS);
  }

  @Override
  public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

    // The request has failed

    callback(tjPlacement, OfferStatus.REQUEST_FAILED);
  }

  @Override
  public void onContentReady(TJPlacement tjPlacement) {

    // The placement content is ready to be shown

    callback(tjPlacement, OfferStatus.AVAILABLE);
  }

  @Override
  public void onContentShow(TJPlacement tjPlacement) {

    // The placement controls/UI will be displayed on the device

    callback(tjPlacement, OfferStatus.CONTENT_SHOW);
  }

  @Override
  public void onContentDismiss(TJPlacement tjPlacement) {

    // The placement controls/UI will be dismissed from the device

    callback(tjPlacement, OfferStatus.CONTENT_DISMISSED);
  }

  @Override
  public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
    SdkOfferwallEvents.TAPJOY_PURCHASE_REQUEST.log(tjPlacement.getName());
  }

  @Override
  public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
    SdkOfferwallEvents.TAPJOY_REWARD_REQUEST.log(tjPlacement.getName());
  }

  @Override
  public void onClick(TJPlacement tjPlacement) {
    SdkOfferwallEvents.TAPJOY_CLICK.log(tjPlacement.getName());
  }

  private void callback(TJPlacement tjPlacement, OfferStatus status) {
    callback(tjPlacement, status, null);
  }

  /**
   * Logs the event, then updates the matching entry's handler. A null result leaves the previous
   * result in place, while the status is always overwritten.
   */
  private void callback(TJPlacement tjPlacement, OfferStatus status, OfferResult result) {

    Log.d(TAG, "Placement " + tjPlacement.getName() + ", status " + status.name() + ", result " + (result == null ? "none" : result.getStatus().name()));

    final Placement entry = placements.get(tjPlacement.getName());

    if (entry != null) {

      final OfferHandler handler = entry.handler;

      if (result != null)
        handler.result = result;

      handler.offerStatus = status;

      // With no callback, the handler is still updated, so a later invoke or a read of the handler
      // sees the latest status.
      if (entry.callback != null)
        HandlerOps.invokeOnMainThread(() -> {
          entry.callback.onProgress(handler);
          entry.callback.onSuccess(handler);
        });
    }
  }

  /**
   * Ties a Tapjoy placement to the OfferHandler taken from its offer and to whichever callback is
   * current; invoke swaps the callback and keeps the handler.
   */
  static class Placement {

    OfferHandler handler;
    TJPlacement tjPlacement;
    ServiceCallback<OfferHandler> callback;

    public Placement(ServerOfferProvider offer, TJPlacement placement, ServiceCallback<OfferHandler> onStatus) {
      this.handler = offer.getOfferHandler();
      this.tjPlacement = placement;
      this.callback = onStatus;
    }
  }
}
