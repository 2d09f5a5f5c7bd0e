package com.v3d.equalcore.internal.scenario.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.compat.PendingIntentCompat;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSmsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.scenario.step.sms.model.SmsCounter;
import com.v3d.equalcore.internal.scenario.step.sms.model.EQSMSEvent;
import com.v3d.equalcore.internal.utils.StringUtils2;
import com.v3d.equalcore.internal.utils.logcat.LogListener;
import com.v3d.equalcore.internal.utils.logcat.LogcatReader;
import com.v3d.equalcore.internal.utils.sms.EQTechnicalSmsReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class which represents a sms processor
 */
public class SmsSendTask implements Runnable {

	/**
	 * Action of the broadcast received once an SMS part has been sent.
	 * @return the action name, prefixed by the package name of the kernel
	 */
	private static String getSentSmsAction() {
		return KernelRegistry.getInstance().getContext(KernelMode.FULL).getPackageName()+".SENT_SMS_ACTION";
	}

	private static final String TAG = "V3D-EQ-SMS-SSM";
	
	/**
	 * Local broadcast manager
	 */
	@NonNull
	private final LocalBroadcastManager localBroadcastManager;

	/**
	 * Set once the send result is known, log events are ignored afterwards
	 */
	private boolean stopped;
	
	/**
	 * Receiver for processing responses from the receiver part of the test
	 */
	@Nullable
	private BroadcastReceiver responseReceiver;
	/**
	 * Receiver for processing SMS sent
	 */
	@Nullable
	private BroadcastReceiver sentReceiver;

	/**
	 * {@link KpiProviderService} to retrieve all information
	 */
	@NonNull
	private final KpiProviderService provider;

	/**
	 * Count of SMS parts still waiting for a send result
	 */
	private int partsRemaining;

	/**
	 * Listener notified of the test progress
	 */
	@NonNull
	private SmsListener listener;

	/**
	 * Smsmanager used for SMS sending
	 */
	private SmsManager smsManager;

	/**
	 * Step configuration
	 */
	@NonNull
	private SmsStepConfig config;

	/**
	 * SMS kpi filled by the test
	 */
	@NonNull
	private EQSmsKpi kpi;

	/**
	 * Collects the SMS events and timestamps of the session
	 */
	@NonNull
	private final SmsCounter sentCounter = new SmsCounter();

	@Nullable
	private Timer timeoutTimer;

	@Nullable
	private LogcatReader logMonitor;

	@NonNull
	private final SimInformationWrapper simProvider;
	@NonNull
	private final Context context;
	private long startTime;
	private int serviceMode;


	/**
	 * Constructor
	 */
	SmsSendTask(@NonNull Context context, @NonNull KpiProviderService manager, @NonNull SmsListener listener,
				@NonNull SmsStepConfig config, @NonNull EQSmsKpi kpi, @NonNull SimInformationWrapper simProvider,
				long startTime, int serviceMode) {

		provider = manager;
		this.kpi = kpi;
		this.listener = listener;
		this.config = config;
		this.simProvider = simProvider;
		this.startTime = startTime;
		this.serviceMode = serviceMode;
		this.context = context;
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// Receivers are registered in the constructor, before run(). registerReceivers also sets
		// smsManager, which getSimSlotIndex needs when sending starts.
		registerReceivers();
	}

	/**
	 * Slot lookup order: on API 22 and above, match the SmsManager subscription against the known
	 * SIMs. Otherwise, or if there is no match, read the SMS provider. If both fail, use the empty
	 * identifier's slot.
	 */
	private int getSimSlotIndex() {
		Integer slotIndex = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			slotIndex = findSimSlotBySubscription(smsManager.getSubscriptionId());

			EQLog.d(TAG, "get SIM Slot index(" + slotIndex + ") with SmsManager");
		}

		// Use content provider by default
		if(slotIndex == null) {
			slotIndex = readSlotIndexFromSmsProvider();

			EQLog.d(TAG, "get SIM Slot index(" + slotIndex + ") with contentResolver before lollipop or failure");
		}

		return slotIndex != null ? slotIndex : SimIdentifier.empty.getSlotIndex();
	}

	@Nullable
	private Integer readSlotIndexFromSmsProvider() {
		Cursor cursor = context.getApplicationContext().getContentResolver()
				.query(Uri.parse("content://sms/"), null, null, null, null);

		if(cursor != null) {
			try {
				List<String> columnNames = Arrays.asList(cursor.getColumnNames());
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();

					// Try to get phone_id with sub_id as fallback
					if(columnNames.contains("phone_id")) {
						int index = cursor.getInt(cursor.getColumnIndex("phone_id"));
						// A negative phone_id counts as absent, so the code falls through to
						// sub_id.
						if(index > -1) {
							return index;
						}
					}

					if(columnNames.contains("sub_id")) {
						return cursor.getInt(cursor.getColumnIndex("sub_id"));
					}
				}
			} finally {
				// The cursor is closed on every path, including the early returns.
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Releases the receivers, the timeout and the log reader of the session
	 */
	private void releaseSession() {
		// Unregistering throws IllegalArgumentException for a receiver that isn't registered. The
		// exception is logged so the remaining cleanup and the final report still run.
		try {
			if(sentReceiver != null) {
				context.unregisterReceiver(sentReceiver);
			}
		} catch (IllegalArgumentException e) {
			EQLog.d(TAG, e, "");
		}

		try {
			if(responseReceiver != null) {
				localBroadcastManager.unregisterReceiver(responseReceiver);
			}
		} catch (IllegalArgumentException e) {
			EQLog.d(TAG, e, "");
		}

		cancelTimeout();
		if(logMonitor != null) {
			logMonitor.stop();
		}
	}

	/**
	 * Call when a test is over
	 */
	private void finishSession() {
		EQLog.v(TAG, "Send session finished");

		releaseSession();

		// Providers are stopped before the KPI is built and handed to the listener.
		reportResults();

		//Report data and send
		listener.onResult(sentCounter.buildKpi(kpi));
	}

	/**
	 * Notify client for the test ongoing state
	 */
	private void sendOngoingBroadcast() {
		Intent broadcast = new Intent(getOngoingTaskAction());
		broadcast.putExtra("ONGOING_SMS_NUMBER", config.getNumber());
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Sends the test SMS
	 */
	private void sendTestSms() {
        EQLog.v(TAG, "Start the test");
	
		long startSendingTime = System.currentTimeMillis();

		//Set session id
		kpi.setSessionId(startSendingTime);
		// The session id is the send start time in ms. It is embedded in the E2E content and
		// matched in onEndToEndReceived.
		EQKpiBuilder.getInstance().fillKpiWithSlot(kpi, startSendingTime, startTime, serviceMode, getSimSlotIndex(), provider);

		kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_SUCCESS);

		StringBuilder smsContent = new StringBuilder();

		// E2E content is replaced by a technical message carrying the session id. For example,
		// session 123456 gives "V3D;TECH_SMS;1;123456".
		if("V3;SMS;E2E".equals(config.getContent())) {
			smsContent.append("V3D;TECH_SMS;1;").append(kpi.getSessionId());
		} else {
			smsContent.append(config.getContent());
		}

		//Send SMS
		// Force to use the MO status
        kpi.getSmsKpiPart().setDirection(EQSmsKpiPart.DIRECTION_OUTGOING);
		ArrayList<String> parts = smsManager.divideMessage(smsContent.toString());

		// One count per part. Each sent broadcast decrements it, and the session ends when it
		// reaches zero.
		partsRemaining = parts.size();

		EQLog.i(TAG, "Send a SMS to "+config.getNumber()+" with content "+smsContent+" ("+smsContent.length()+") with size "+partsRemaining);

		kpi.getSmsKpiPart().setParts(partsRemaining);
		kpi.getSmsKpiPart().setSize((long) smsContent.length());

		//Collect SentPendingIntent
		ArrayList<PendingIntent> sentPendingIntent = new ArrayList<>();
		for (int i = 0; i < parts.size(); i++) {					        	
        	// Send msg with details
        	EQLog.v(TAG, "parts="+parts.get(i)); 
        	
        	// Create the pending intent to manage the response
        	Intent smsIntent = new Intent(getSentSmsAction());
        	// Part index for the sent broadcast. The receiver reads -2 if the extra is missing and
        	// -1 if the intent is null.
        	smsIntent.putExtra("com.v3d.equalone.NUMBER",i);

        	PendingIntent pi = PendingIntentCompat.getBroadcast(context.getApplicationContext(), 0, smsIntent, 0);
        	if(pi != null)
        		sentPendingIntent.add(pi);
        }

		//Notify the send start
		listener.onSendStarted();

		//Do send queue of SMS
        try{
            EQLog.d(TAG,"number="+config.getNumber()+" sentIntent="+ sentPendingIntent+" parts=="+parts);

			smsManager.sendMultipartTextMessage(config.getNumber(), null, parts, sentPendingIntent, null);

			sendOngoingBroadcast();
        }
        catch(Exception e){
            EQLog.d(TAG,e, "");
            kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_FAIL);
            kpi.getSmsKpiPart().setTerminaisonCode(e.getMessage());

            finishSession();
        }

		// This event is added after the send attempt, even when it threw.
		sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.TRANSFERING, kpi));
	}

	/**
	 * Report results on data providers
	 */
	private void reportResults() {
		// GPS and activity are stopped only when GPS is enabled, matching the location request
		// made by the executor.
		if(config.getGps().isEnabled()) {
			provider.stopKpi(kpi.getGpsInfos());
			provider.stopKpi(kpi.getActivity());
		}

		// Network info is stopped for the KPI's slot when it is known, otherwise without a slot.
		Integer slotNumber = kpi.getSimInfos().getSlotNumber();

		if(slotNumber != null) {
			provider.stopKpiForSlot(slotNumber, kpi.getNetworkInfos());
		} else {
			provider.stopKpi(kpi.getNetworkInfos());
		}
	}

	@Override
	public void run() {
		//Start monitoring
		if(logMonitor != null) {
			logMonitor.start();
		}

		sendTestSms();
	}

	/**
	 * Action of the broadcast sent while an SMS test is ongoing.
	 * @return the action name, prefixed by the package name of the kernel
	 */
	public static String getOngoingTaskAction() {
		return KernelRegistry.getInstance().getContext(KernelMode.FULL).getPackageName()+".SMS_TASK_ONGOING";
	}

	/**
	 * Schedule a timer of NB of seconds
	 * @param nbSeconds delay in s
	 */
	private void scheduleTimeout(int nbSeconds) {
        EQLog.v(TAG, "schedule a timeout in "+nbSeconds+" s for SMS");
        // Any previous timer is cancelled so that only one timeout is pending.
        if(timeoutTimer != null){
            timeoutTimer.cancel();
        }
		timeoutTimer = new Timer("TIMER_SmsTask_StartTimeout_"+System.currentTimeMillis());
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EQLog.i(TAG, "Timeout reached!");
                // On expiry the end id becomes END_ID_TIMEOUT and the session finishes on the timer thread.
                kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_TIMEOUT);

                finishSession();
			}
		}, nbSeconds*1000);
	}

	/**
	 * Initialize Receivers
	 */
	public void registerReceivers(){
		// Resetting stopped lets the log listeners accept events again.
		this.stopped = false;
		sentCounter.setConfig(config);

		//Initialize SmsManager
		smsManager = SmsManager.getDefault();

		//Create SentReceiver
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			    long timestamp = System.currentTimeMillis();
				// The result code is the one set when the pending intent fired: Activity.RESULT_OK
				// or an SmsManager error.
				int resultCode = getResultCode();

				int part = -1;
				if(intent != null) {
					part = intent.getIntExtra("com.v3d.equalone.NUMBER", -2);
				}

			    onSmsSendResult(timestamp, resultCode, part);
			}
		};
		context.registerReceiver(sentReceiver, new IntentFilter(getSentSmsAction()));
		
		//Create TechnicalReceiver
		responseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(EQTechnicalSmsReceiver.getBroadcastV3De2eSmsName().equals(intent.getAction())) {
					final String message = intent.getStringExtra("message");
					final Long timestamp = intent.getLongExtra("receptionTimestamp", -1);

					if(message != null && message.startsWith("V3D;TECH_SMS;")){
						// Only type 2 technical messages are handled. Split on ";", fields 3 and 4
						// are the session id and the sent time. For example,
						// "V3D;TECH_SMS;2;123456;123500" gives session 123456 and sent time
						// 123500. The reception timestamp is -1 when the extra is missing.
						if(message.startsWith("V3D;TECH_SMS;2")){
							EQLog.i(TAG, "Receive a technical SMS ("+message+")");

							String[] split = message.split(";");
							EQLog.i(TAG, "Receive the E2E information");
							long sessionId;
							long timeSent;
							try {
								sessionId = Long.parseLong(split[3]);
								timeSent = Long.parseLong(split[4]);
							} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
								EQLog.w(TAG, "Invalid technical SMS");
								return;
							}
							onEndToEndReceived(sessionId, timeSent, timestamp.longValue());
						}
					} else {
						EQLog.w(TAG, "Received SMS without bundle");
					}
				}
			}
		};
		localBroadcastManager.registerReceiver(responseReceiver, new IntentFilter(EQTechnicalSmsReceiver.getBroadcastV3De2eSmsName()));
		
		//Monitor the radio logs
		logMonitor = new LogcatReader(context, "radio", new String[]{"RILJ:*", "*:S"} , true);
		//Add listener for transfert 
		logMonitor.addListener(".*D/RILJ .*> SEND_SMS.*", new LogListener() {
			@Override
			public void onLog(long timestamp, String message) {
				// Log lines arriving after endSession set stopped are ignored.
				if(!stopped){
					onLogTransferring(timestamp, message);
				}
			}
		});
		//Add listener for result
		logMonitor.addListener(".*D/RILJ .*< SEND_SMS.*", new LogListener() {
			@Override
			public void onLog(long timestamp, String message) {
				if(!stopped){
					onLogResult(timestamp, message);
				}
			}
		});
	}


	private void cancelTimeout() {
		EQLog.v(TAG, "Cancel timeout");
        if(timeoutTimer != null){
            timeoutTimer.cancel();
        }	
	}
	
	/**
	 * Handle a log line giving the result of a send
	 * @param timestamp	timestamp of the log line
	 * @param message	the log line
	 */
	private void onLogResult(long timestamp, String message) {
		EQLog.v(TAG, "LOG received ("+timestamp+") : "+message);
		
		int uid = -1;
		try {
			// The id is taken from the bracketed token of the log line and stays -1 if that cannot
			// be parsed.
			String sendSmsMessage = StringUtils2.substringBefore(message, "]");
			uid = Integer.parseInt(StringUtils2.substringAfter(sendSmsMessage, "["));
		} catch (Exception e) {
			EQLog.w(TAG, "Can't retrieve the id");
		}
		
		// Any line containing "error:" counts as a failed transfer.
		if(message.contains("error:")){
			sentCounter.addEvent(buildEvent(timestamp, uid, EQSMSEvent.Provider.LOG, EQSMSEvent.State.FAILED, kpi));
			                                                                                              
		} else {
			sentCounter.addEvent(buildEvent(timestamp, uid, EQSMSEvent.Provider.LOG, EQSMSEvent.State.TRANSFERED, kpi));
		}
	}

	/**
	 * Stop the SMS TASK
	 * @param terminaisonCode	The termination code associated with this test
	 * @return always true
	 */
	public boolean stop(String terminaisonCode) {
		EQLog.v(TAG, "stop : "+terminaisonCode);
		this.stopped = true;
		releaseSession();
		reportResults();
		return true;
	}

	private void endSession(int id, String terminaisonCode) {

		// Set first so log events arriving after the result are dropped.
		this.stopped = true;

		//Set termination
		kpi.getSmsKpiPart().setEndId(id);
		kpi.getSmsKpiPart().setTerminaisonCode(terminaisonCode);

		//Check E2E TESTS
		if(id == 1 && "V3;SMS;E2E".equals(config.getContent())){
			scheduleTimeout(config.getTimeout());
		} else {
			finishSession();
		}
	}

	/**
	 * Manage End2end message timmings
	 * @param sessionId
	 * @param timeSent
	 * @param timeReceptionTimestamp 
	 */
	private void onEndToEndReceived(long sessionId, long timeSent, long timeReceptionTimestamp) {
		EQLog.v(TAG, "receive a end-to-end message for SMS ("
                + sessionId + ", "
                + timeSent + ", "
                + timeReceptionTimestamp + ")");

		// check is it's for us
		if (kpi.getSessionId() == sessionId) {
			kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_SUCCESS);

			// cancel the timeout timer, since we received the response
			cancelTimeout();
			
			// E2E timings come from the reply, not from the local send broadcasts.
			sentCounter.setSentTimestamp(timeSent);
			sentCounter.setReceptionTimestamp(timeReceptionTimestamp);

			finishSession();
		}
		else {
			EQLog.i(TAG, "Receive response for a unknown SMS session");
		}
	}
	
	/**
	 * Handle a log line telling that a send is in progress
	 * @param timestamp	timestamp of the log line
	 * @param message	the log line
	 */
	private void onLogTransferring(long timestamp, String message) {
		EQLog.v(TAG, "LOG received ("+timestamp+") : "+message);
		
		int uid = -1;
		try {
			String sendSmsMessage = StringUtils2.substringBefore(message, "]");
			uid = Integer.parseInt(StringUtils2.substringAfter(sendSmsMessage, "["));
		} catch (Exception e) {
			EQLog.w(TAG, "Can't retrieve the id");
		}
		                                                                                              
		sentCounter.addEvent(buildEvent(timestamp, uid, EQSMSEvent.Provider.LOG, EQSMSEvent.State.TRANSFERING, kpi));
	}

	/**
	 * Manage SMS results
	 * @param timestamp			The root timestamp for the current event
	 * @param resultCode 		return code
	 * @param intentNumber 		parts number
	 */

	private void onSmsSendResult(long timestamp, int resultCode, int intentNumber) {
        EQLog.v(TAG, "onReceiveBroadcastResult("+timestamp+", "+resultCode+", "+intentNumber+")");
		// The result defaults to 1 with an empty reason. Each listed error sets 2 with the
		// constant's name. Any other code adds a failed event and sets 2 with the code as reason.
		int sendingResult = 1;

		//Reason db
		String reason = "";

		if (resultCode == Activity.RESULT_OK) {
            EQLog.i(TAG, "SMS Sended ("+ timestamp +") : "+ resultCode);

            //Create event
            sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.TRANSFERED, kpi));

            // Only RESULT_OK increments the sent-part count.
            sentCounter.setSentParts(sentCounter.getSentParts() + 1);
		} else if (resultCode == SmsManager.RESULT_ERROR_GENERIC_FAILURE) {
            EQLog.i(TAG, "SMS Failed GENERIC ("+ timestamp +") : "+ resultCode);
            //Create event
            sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.FAILED, kpi));

			reason = "RESULT_ERROR_GENERIC_FAILURE";
			sendingResult = 2;
		} else if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
            EQLog.i(TAG, "SMS Failed RADIO OFF ("+ timestamp +") : "+ resultCode);
            //Create event
            sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.FAILED, kpi));

			reason = "RESULT_ERROR_RADIO_OFF";
			sendingResult = 2;
        } else if (resultCode == SmsManager.RESULT_ERROR_NULL_PDU) {
            EQLog.i(TAG, "SMS Failed PDU ("+ timestamp +") : "+ resultCode);
            //Create event
            sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.FAILED, kpi));

			reason = "RESULT_ERROR_NULL_PDU";
			sendingResult = 2;
        } else if (resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
            EQLog.i(TAG, "SMS Failed NO_SERVICE ("+ timestamp +") : "+ resultCode);
            //Create event
			sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.FAILED, kpi));

			reason = "RESULT_ERROR_NO_SERVICE";
			sendingResult = 2;
        } else {
            EQLog.i(TAG, "SMS Failed ("+ timestamp +") : "+ resultCode);
            //Create event
			sentCounter.addEvent(buildEvent(System.currentTimeMillis(), -1, EQSMSEvent.Provider.DATABASE, EQSMSEvent.State.FAILED, kpi));

			reason = String.valueOf(resultCode);
			sendingResult = 2;
        }

        // Stop at the end of the queue
		partsRemaining--;
		if(partsRemaining == 0) {
			endSession(sendingResult, reason);
		}
	}

	/**
	 * Create an event based on current data
	 */
	@NonNull
	private EQSMSEvent buildEvent(long timestamp, int uid, @NonNull EQSMSEvent.Provider provider, @NonNull EQSMSEvent.State state, @NonNull EQSmsKpi part) {
		// Every event re-resolves the slot and refills the SIM, radio, battery and wifi parts. The
		// GPS part is always empty.
		int slotIndex = getSimSlotIndex();
		EQSimKpiPart simInfos = this.provider.fillKpiForSlot(slotIndex, part.getSimInfos());
		EQRadioKpiPart radioInfos = this.provider.fillKpiForSlot(slotIndex, part.getRadioInfoStart());
		EQKpiBuilder.getInstance().fillKpiEndForSlot(part, slotIndex, this.provider);

		return new EQSMSEvent(timestamp, uid, provider,
				state, this.provider.fillKpi(part.getBatteryInfoStart()),
				radioInfos,
				this.provider.fillKpi(part.getWifiInfoStart()),
				simInfos,
				new EQGpsKpiPart());
	} 

	@Nullable
	private Integer findSimSlotBySubscription(int subscriptionId) {
		// Returns null when no known SIM has this subscription id, so the caller falls back to the
		// SMS provider.
		for (SimIdentifier simIdentifier : simProvider.getSimIdentifiers()) {
			if(simIdentifier.getSubscriptionId() == subscriptionId) {
				EQLog.d(TAG, "get SIM Slot index(" + simIdentifier.getSlotIndex() + ") with contentResolver");
				return simIdentifier.getSlotIndex();
			}
		}

		return null;
	}
}
