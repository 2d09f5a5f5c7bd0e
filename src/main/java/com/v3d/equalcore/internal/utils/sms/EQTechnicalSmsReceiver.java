/*
 * Handles incoming SMS broadcasts whose body starts with V3D;TECH_SMS;, which are used for
 * end-to-end SMS tests. Type 1 messages are answered by SMS to the sender with a type 2 message
 * echoing the identifier field and the local time. Type 2 messages are forwarded inside the
 * process through LocalBroadcastManager under a package-specific action. Both types stop the
 * ordered broadcast so other receivers do not get them. manage switches the receiver component on
 * and off at runtime.
 */
package com.v3d.equalcore.internal.utils.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.SafeModeReceiver;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;

import java.util.ArrayList;

public class EQTechnicalSmsReceiver extends SafeModeReceiver {

    /**
     * Debug tag
     */
    public static final String DEBUG_TAG = "V3D-EQ-TECH-SMS";

    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String SMS_E2E_SUFFIX = ".V3D_SMS_E2E";

    /**
     * The action is the package name of the FULL-mode kernel context plus .V3D_SMS_E2E, e.g.
     * <package>.V3D_SMS_E2E, so listeners must register under the same name; KernelRegistry must
     * already hold that context.
     */
    public static String getBroadcastV3De2eSmsName() {
        return KernelRegistry.getInstance().getContext(KernelMode.FULL).getPackageName() + SMS_E2E_SUFFIX;
    }

    /**
     * Enables or disables the technical SMS receiver
     *
     * @param context  context to use
     * @param isEnable state to apply
     */
    public static void manage(Context context, boolean isEnable) {
        // DONT_KILL_APP keeps the process running while the receiver's enabled state changes.
        EQLog.d(DEBUG_TAG, "start service (" + isEnable + ")");
        //Enable or disable Receiver
        int flag = (isEnable) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        //Get package manager
        PackageManager pm = context.getPackageManager();
        //Apply receiver status update
        pm.setComponentEnabledSetting(new ComponentName(context, EQTechnicalSmsReceiver.class), flag, PackageManager.DONT_KILL_APP);
    }

    /**
     * The reply carries the time at sending, not responseTimestamp. For "V3D;TECH_SMS;1;abc" the
     * reply is "V3D;TECH_SMS;2;abc;" followed by the current milliseconds. It is sent as one SMS
     * when divideMessage yields one part and as a multipart message otherwise.
     */
    private void responseE2E(long responseTimestamp, String message, String phoneNumberTo) {
        EQLog.v(DEBUG_TAG, "Response to the SSM SMS with reception timestamp");
        //Get SMS manager
        SmsManager sm = SmsManager.getDefault();
        //Create message
        StringBuilder response = new StringBuilder();
        String[] parts = message.split(";");
        // split drops trailing empty fields, so "V3D;TECH_SMS;1;" gives three parts and gets no
        // reply.
        if (parts.length < 4) {
            EQLog.w(DEBUG_TAG, "Technical SMS without identifier, no response sent");
            return;
        }
        //Set header
        response.append("V3D;TECH_SMS;2;");
        //Copy identifier
        response.append(parts[3]);
        response.append(";");
        response.append(System.currentTimeMillis());
        //Divide message
        ArrayList<String> partsDivided = sm.divideMessage(response.toString());
        //Get size
        int size = partsDivided.size();
        //Create log
        EQLog.i(DEBUG_TAG, "Send a SMS to " + phoneNumberTo + " with content " + response.toString() + " with size " + size);
        //Send SMS
        if (size == 1)
            sm.sendTextMessage(phoneNumberTo, null, response.toString(), null, null);
        else
            sm.sendMultipartTextMessage(phoneNumberTo, null, partsDivided, null, null);
    }

    /**
     * Each PDU in the pdus extra is decoded on its own, so every part's text is checked separately
     * against the prefix. Matching is by prefix, so a body beginning "V3D;TECH_SMS;10" is also
     * treated as type 1. abortBroadcast after either type keeps the SMS from lower-priority
     * receivers of the ordered broadcast.
     */
    @Override
    public void onReceiveProtected(Context context, Intent intent) {
        //Get reception timestamp (SMS reception)
        long responseTimestamp = System.currentTimeMillis();
        //Check action
        if (SMS_RECEIVED.equals(intent.getAction())) {
            //Create log
            EQLog.i(DEBUG_TAG, "Receive a new SMS");
            //Get extra of message
            Bundle bundle = intent.getExtras();
            //If there is something
            if (null != bundle) {
                //Get Pdus
                Object[] pdus = (Object[]) bundle.get("pdus");
                //For each SMS message
                for (int i = 0; i < pdus.length; i++) {
                    //Create SMS
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    //If is technical SMS for SDK
                    if (null != sms && null != sms.getDisplayMessageBody() && sms.getDisplayMessageBody().startsWith("V3D;TECH_SMS;")) {
                        //Create log
                        EQLog.v(DEBUG_TAG, "SMS (" + sms.getDisplayMessageBody() + " from " + sms.getDisplayOriginatingAddress() + ")");
                        //Get message content
                        if (sms.getDisplayMessageBody().startsWith("V3D;TECH_SMS;1")) {
                            //Answer the end to end test SMS
                            responseE2E(responseTimestamp, sms.getDisplayMessageBody(), sms.getDisplayOriginatingAddress());
                            //Notify Android SMS reception must stopped
                            abortBroadcast();
                        } else
                            //If is a final SMS for Sdk
                            if (sms.getDisplayMessageBody().startsWith("V3D;TECH_SMS;2")) {
                                Intent broadcast = new Intent(getBroadcastV3De2eSmsName());
                                broadcast.putExtra("message", sms.getDisplayMessageBody());
                                // The timestamp is read again at forwarding time and does not
                                // reuse the one taken on receipt.
                                broadcast.putExtra("receptionTimestamp", System.currentTimeMillis());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                                //Notify Android SMS reception must stopped
                                abortBroadcast();
                            }
                    }
                }
            } else
                EQLog.w(DEBUG_TAG, "Received SMS without bundle");
        }
    }
}
