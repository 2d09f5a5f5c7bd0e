/*
 * Opens a server offer's deep link. The target is either an activity of this app named by its
 * class, or a URL opened in a browser when the first part of the deep-link value is START_BROWSER.
 * An activity target gets at most one extra, parsed from a "key=value" string. initialize resolves
 * everything and reports success right away. invoke only launches what initialize prepared, or
 * shows a not-ready toast when the offer had no target. isAvailable always returns false.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.misarel.mx.android.HandlerOps;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.oem.byu.R;

import org.apache.commons.lang3.StringUtils;

public class CarouselHandler extends OfferHandler {
    private Intent intent;
    private ServiceCallback<OfferHandler> callback;
    private String deepLinkTarget;
    private String[] deepLinkValues;
    /**
     * True only when the offer has no deep-link target. A class name that cannot be found leaves
     * this false and intent null, so invoke then launches nothing unless the browser path applies.
     */
    private boolean noDeepLink = false;

    private final String FRAGMENT_ID = "FRAGMENT_ID";
    /**
     * Marker that selects the browser path, for example a value of "START_BROWSER" or
     * "START_BROWSER=x".
     */
    private final String START_BROWSER = "START_BROWSER";

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        if (noDeepLink) {
            Sdk.env().toast(activity.getString(R.string.sdk_offerwall_not_ready), Toast.LENGTH_SHORT);
            return;
        }
        // The browser check comes first, so with START_BROWSER the target is parsed as a URI, not
        // as a class name.
        if (deepLinkValues != null && deepLinkValues.length > 0 && deepLinkValues[0].equals(START_BROWSER)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkTarget)));
        } else if (intent != null) activity.startActivity(intent);
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userUUID, ServiceCallback<OfferHandler> callback) {
        this.callback = callback;
        // The status is set to AVAILABLE before success is reported, regardless of how the deep
        // link resolves below.
        offerStatus = OfferStatus.AVAILABLE;
        if (callback != null) HandlerOps.invokeOnMainThread(() -> callback.onSuccess(this));
        deepLinkTarget = offer.getDeepLinkTarget();
        // "FRAGMENT_ID=3" splits into the key "FRAGMENT_ID" and the value "3". Without both parts
        // the target opens with no extra.
        deepLinkValues = StringUtils.split(offer.getDeepLinkValue(), "=");
        if (deepLinkTarget == null) {
            noDeepLink = true;
            return;
        }
        try {
            // For a browser target the URL is not a class, so forName fails and is only logged.
            // The null intent does not matter then, because invoke takes the browser path.
            intent = new Intent(activity, Class.forName(deepLinkTarget));
        } catch (ClassNotFoundException e) {
            Log.d("CarouselHandler", "Could not parse activity intent");
        }
        // An extra is added only when the split produced at least two parts. With "a=b=c", only
        // "a" and "b" are used. StringUtils.split drops empty tokens, so "=5" gives ["5"] and no
        // extra is added.
        if (intent == null || deepLinkValues == null || deepLinkValues.length < 2) return;
        String key = deepLinkValues[0];
        String value = deepLinkValues[1];
        // "FRAGMENT_ID=3" stores the int 3. "MODE=full" stores the String "full".
        if (isConvertibleToInt(deepLinkValues[1])) {
            intent.putExtra(key, Integer.parseInt(value));
        } else intent.putExtra(key, value);
    }

    /**
     * Returns true when Integer.parseInt accepts the text. "-12" gives true. "3.5", "" and numbers
     * outside the int range give false. A null value also gives false, because parseInt throws
     * NumberFormatException for null.
     */
    public boolean isConvertibleToInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (java.lang.NumberFormatException e) {
            return false;
        }
    }
}
