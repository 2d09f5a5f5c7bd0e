/*
 * Base type for every partner offer. Subclasses implement initialize, invoke and isAvailable and
 * keep their state in the shared offerStatus, result and placementId fields, which callers read
 * through the getters after a callback fires. Handlers report back by passing themselves to a
 * ServiceCallback, so the status field, not the callback argument, carries the outcome.
 * showPayoutDialog is shared UI that shows the points earned and, after a six-second countdown,
 * lets the user ask for the next video if the offer group has content ready.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.misarel.mx.android.ColorIntOps;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferResult;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.androidlib.util.PreventDoubleClickListener;
import com.misarel.sdk.api.events.SdkOfferwallEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.oem.byu.R;

public abstract class OfferHandler {

    /**
     * Every handler stays NOT_INITIALIZED until its initialize sets a status.
     */
    protected OfferStatus offerStatus = OfferStatus.NOT_INITIALIZED;
    protected OfferResult result;
    protected String placementId;

    public abstract boolean isAvailable();

    public abstract void invoke(Activity activity, ServiceCallback<OfferHandler> callback);

    public abstract void initialize(Activity activity, ServerOfferProvider offer,
                                    String userUuid, ServiceCallback<OfferHandler> callback);

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public OfferResult getResult() {
        return result;
    }

    public void showPayoutDialog(Activity activity, OfferProvider offerProvider,
                                 SimpleCallback<Boolean> getNextVideoCallback) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_rewarded_video_payout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        final AlertDialog payoutDialog = builder.create();

        final TextView bodyText = dialogLayout.findViewById(R.id.bodyText);

        boolean isPositive;
        try {
            // Only a strictly positive amount counts: zero or negative points give signum 0 or -1,
            // and null points raise the caught NullPointerException.
            isPositive = offerProvider.getPoints().signum() == 1;
        } catch (NullPointerException e) {
            // no points set
            isPositive = false;
        }

        // With 50 points, the middle part becomes the value 50 and the points label, bold and in
        // the theme colour; otherwise it is just the plain points label. The whole sentence is
        // parsed as HTML below.
        String point = isPositive ?
                "<font color='" + ColorIntOps.getColorResFromAttribute(activity) + "'><b>" +
                        offerProvider.getPoints().toString() + " " +
                        activity.getString(R.string.sdk_tag_points) + "</b></font>"
                : activity.getString(R.string.sdk_tag_points);

        String part1 = activity.getString(R.string.sdk_dialog_desc_rewarded_video_payout_part_1);
        String part2 = activity.getString(R.string.sdk_dialog_desc_rewarded_video_payout_part_2);

        bodyText.setText(Html.fromHtml(part1 + " " + point + " " + part2));

        final TextView buttonNegative = dialogLayout.findViewById(R.id.buttonNegative);
        final TextView watchNextButton = dialogLayout.findViewById(R.id.watchNextButton);

        payoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialogInterface) {
                // The timer runs for 6000 ms in 1000 ms steps, and the label uses integer
                // division, so 5999 ms left shows as 5.
                new CountDownTimer(6000, 1000) {

                    @Override public void onTick(long millisUntilFinished) {
                        watchNextButton.setText(activity.getString(R.string.sdk_wait) +
                                " " + millisUntilFinished / 1000 +
                                " " + activity.getString(R.string.sdk_sec));
                    }

                    @Override public void onFinish() {
                        // Whether the button becomes usable is decided once, when the countdown
                        // ends; if content is not ready, the button stays disabled and is greyed
                        // out.
                        if (offerProvider.getOfferGroup()
                                .isOfferGroupContentReady()) {
                            watchNextButton.setEnabled(true);
                            String nextVideo = "<font color='" +
                                    ColorIntOps.getColorResFromAttribute(activity) + "'>" +
                                    activity.getString(R.string.sdk_next_video) + "</font>";

                            watchNextButton.setText(Html.fromHtml(nextVideo));

                        } else {
                            watchNextButton.setTextColor(activity.getResources()
                                    .getColor(R.color.grey_500));
                            watchNextButton.setText(activity.getString(R.string.sdk_non_available));
                        }
                    }
                }.start();
            }
        });

        payoutDialog.show();

        buttonNegative.setOnClickListener(new PreventDoubleClickListener() {
            @Override public void onSingleClick(View v) {
                payoutDialog.dismiss();
            }
        });
        watchNextButton.setOnClickListener(new PreventDoubleClickListener() {
            @Override public void onSingleClick(View v) {
                payoutDialog.dismiss();
                getNextVideoCallback.invoke(true);
                //call next rewarded
                SdkOfferwallEvents.REWARDED_VIDEO_WATCH_NEXT_VIDEO.log();
            }
        });
        // The button starts disabled and is enabled only in onFinish above, so a click during the
        // countdown does nothing.
        watchNextButton.setEnabled(false);
    }
}
