/*
 * Turns SMS activity on the device into SMS KPIs and requests surveys for finished outgoing ones.
 * onEnable, reached through onInit when the config is active and permissions are granted,
 * registers a receiver for incoming SMS and MMS broadcasts, a content observer on the SMS store
 * and a receiver for send-task notices; onDisable unregisters the SMS receiver and observer and
 * clears all pending state. Every event goes through eventListener, which drops UNKNOWN directions
 * and routes the rest to the incoming or outgoing handler. DATABASE events carry the Android
 * message id; other events wait in a pending list until one arrives, then join a per-id
 * SmsKpiBuilder, which is built, enriched and dropped once finished.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.survey.EQSurveyConsumer;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.criteria.NamedEntryCriteria;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQSmsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.sms.SmsSendTask;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.StringUtils2;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmsProvider extends KpiProvider<NamedEntryCriteria> implements EQSurveyConsumer
{
	//######################
	// Fields
	//######################
	
	//Providers
	@NonNull
	private final KpiProviderService dataProvider;

    /**
     * Bound to the app context in the constructor; the SMS receiver is also registered on it for
     * the package-specific NEW_EVENT and NEW_MMS actions.
     */
    @NonNull
	private final LocalBroadcastManager localBroadcastManager;


    // Filter
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

	//Service listener
	@Nullable
	private BroadcastReceiver smsReceiver;
	@Nullable
	private SmsObserver smsObserver;

    /**
     * Set from the send-task broadcast and read by handleOutgoingEvent to skip that task's own
     * messages; the timer resets it to an empty string, not to null.
     */
    @Nullable
	private String ongoingSmsNumber = null;

	/**
	 * Incoming events that arrived while incomingAndroidId was -1; flushed into the builder of the
	 * next DATABASE event, or cleared by an MMS or a late LOG event.
	 */
	@NonNull
	private ArrayList<EQSmsEvent> pendingIncomingEvents = new ArrayList<>();
	/**
	 * Open builders, looked up by Android id through SmsKpiBuilder.equals; each is removed once it
	 * finishes.
	 */
	@NonNull
	private ArrayList<SmsKpiBuilder> incomingKpiBuilders = new ArrayList<>();

	/**
	 * Same role as the incoming lists for outgoing events; the pending list is also cleared when a
	 * final LOG event has no database match.
	 */
	@NonNull
	private ArrayList<EQSmsEvent> pendingOutgoingEvents = new ArrayList<>();
	@NonNull
	private ArrayList<SmsKpiBuilder> outgoingKpiBuilders = new ArrayList<>();
	
	/**
	 * Id of the latest DATABASE event in each direction, -1 when none; stamped on later
	 * non-database events and reset to -1 after a KPI is built or the provider is disabled.
	 */
	private int outgoingAndroidId = -1;
	private int incomingAndroidId = -1;

	//Last SMS event
	@Nullable
	private EQSmsEvent lastIncomingEvent;

	/**
	 * Decides whether a final LOG event belongs to a tracked SMS; cleared when an outgoing KPI is
	 * built.
	 */
	@Nullable
	private EQSmsEvent lastOutgoingEvent;

    /**
     * True for 5 seconds after each send-task broadcast; only consulted when phone numbers are
     * anonymized.
     */
    private boolean ssmTaskActive = false;

    // ManagerRegistry to add a new worker in surveyManager
    @NonNull
    private final ManagerRegistry surveyProvider;

	//######################
	// Constructor
	//######################
	public SmsProvider(@NonNull Context context, @NonNull NamedEntryCriteria config, @NonNull KpiAnonymousFilter anonymousFilter,
                       @NonNull KernelManager kernelManager, @NonNull PermissionChecker permissionChecker,
                       @NonNull KpiProviderService.SnapshotCallback snapshotCallback, @NonNull KpiProviderService dataProvider,
                       @NonNull LocationClient locationClient, @NonNull Looper looper, @NonNull ManagerRegistry surveyManagerProvider) {

        super(context, config, kernelManager, permissionChecker, dataProvider, locationClient, looper, snapshotCallback, 3);

        this.surveyProvider = surveyManagerProvider;
        this.dataProvider = dataProvider;

        localBroadcastManager = LocalBroadcastManager.getInstance(getAppContext());

        this.anonymousFilter = anonymousFilter;
	}

	//######################
	// KpiProvider methods
	//######################
    @Override
    public String getProviderIdentifier() {
        // The same identifier registers this provider as survey consumer in onEnable, removes it
        // in onDisable and tags survey requests.
        return EQServiceFactory.getServiceInfo(EQService.SMS).getConfigName();
    }

    /**
     * onInit requires all three to be granted before onEnable is attempted.
     */
    private static final String[] PERMISSIONS = new String[] {
            "android.permission.RECEIVE_SMS",
            "android.permission.SEND_SMS",
            "android.permission.READ_SMS"
    };


	@Override 
	public String[] getRequiredPermissions2() 
	{
		return PERMISSIONS;
	}

    // Reads the SIM identifier of the first SMS in the inbox, 0 if none is available
    private int getSubscriptionId() {

        Cursor sms = appContext.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        if (sms != null) {
            try {

                List<String> columnNames = Arrays.asList(sms.getColumnNames());

                if (sms.getCount() > 0) {

                    sms.moveToFirst();

                    // Test if PHONE_ID exists
                    if (columnNames.contains("phone_id")) {
                        // phone_id wins over sub_id when both columns exist; only the first row in
                        // the provider's returned order is read.
                        return sms.getInt(sms.getColumnIndex("phone_id"));
                    }

                    // Test if SUB_ID exists
                    if (columnNames.contains("sub_id")) {
                        return sms.getInt(sms.getColumnIndex("sub_id"));
                    }
                }
            } finally {
                // Runs on every path, including the early returns above.
                sms.close();
            }
        }

        return 0;
    }

	@Override
	protected boolean isLocationRequired() {

        // Location is required only when the device is SMS capable and DeviceUtils reports a phone
        // type; below Lollipop SMS capability is assumed without asking the TelephonyManager.
        return isSmsCapable((TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE))
                && DeviceUtils.isPhoneTypeSet(appContext);
	}

	//######################
	// KpiEnricher methods
	//######################

	@Override 
	public EQKpiInterface enrichKpi(EQKpiInterface kpi) 
	{
		// Returns null without reading kpi; the handlers call it with each built KPI and ignore
		// the result.
		return null;
	}

    @Override
    public void onReceiveSurvey(EQSurveyImpl surveyWorker, EQSurveyORM surveyOrm, int surveyIdentifier) {

        EQLog.i("APP-EQ-SMS-SLM", "onReceiveSurvey()");

        EQSurveyImplManager surveyManager = surveyProvider.getSurveyManager();

        // Surveys are forwarded only when both a worker and a survey manager exist; otherwise only
        // a warning is logged.
        if (surveyWorker != null && surveyManager != null) {
            EQLog.i("APP-EQ-SMS-SLM", "Received survey Worker : " + surveyWorker);
            surveyManager.handleSurvey(surveyWorker, surveyOrm);
        } else {
            EQLog.w("APP-EQ-SMS-SLM", "No Survey Worker found");
        }
    }

    @Override
	public void onEnable() {
		
		EQLog.v("APP-EQ-SMS-SLM", "startProvider");
		
        // Check state
        if(running.get()) {
            EQLog.w("APP-EQ-SMS-SLM", "SMS service is already running");
            // Returning here keeps the receivers and the observer from being registered twice.
            return;
        }

        // Get the service configuration status
        if(isEnabledByConfig()) {
            EQLog.d("APP-EQ-SMS-SLM", EQService.SMS + "_" + EQServiceMode.SLM + " Service is enabled");
        }
        else {
            // A provider disabled by config registers nothing and leaves running false.
            return;
        }

        // Get the availability status
        if(isAvailable()) {

            // Wire to the SurveyManager to handle surveys for releasing Kpi.
            EQSurveyImplManager surveyManager = surveyProvider.getSurveyManager();
            // A failed consumer registration is only logged; SMS monitoring still starts.
            if(surveyManager != null) {
                try {
                    surveyManager.addSurveyConsumer(getProviderIdentifier(), this);
                }
                catch (EQFunctionalException e) {
                    EQLog.d("APP-EQ-SMS-SLM", "Can't add surveyConsumerInterface : " + e);
                }
            }

            EQLog.v("APP-EQ-SMS-SLM", "Required Permissions checked");

            //Broadcast receiver
            smsReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    EQLog.v("APP-EQ-SMS-SLM", "A new SMS Event was received");

                    //Timestamp
                    long time = System.currentTimeMillis();

                    // The time is taken once per broadcast, so all PDUs of one intent share one
                    // timestamp.
                    EQLog.d("APP-EQ-SMS-SLM", "Receive action " + intent.getAction());

                    if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {

                        EQLog.i("APP-EQ-SMS-SLM", "Receive a new SMS");

                        //Read the SMS from the bundle
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // Each PDU becomes its own BROADCAST event with id -1, TRANSFERING
                            // state and INCOMING direction, so it waits as pending until a
                            // DATABASE event gives it an id; the subscription id is re-read from
                            // the inbox for every PDU.
                            Object[] pdus = (Object[]) bundle.get("pdus");
                            if(pdus != null) {
	                            for (Object pdu : pdus) {
                                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);

                                    // From Field
                                    String from = msg.getDisplayOriginatingAddress();
                                    // The sender is masked only when phone numbers must be
                                    // anonymous, while the body is always masked before it goes
                                    // into the event.
                                    if(anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)) {
                                        from = StringUtils2.maskString(from);
                                    }

                                    // Body Field
                                    String body = msg.getDisplayMessageBody();
                                    body = StringUtils2.maskString(body);

	                                //New SMS Event
	                                EQSmsEvent event = new EQSmsEvent(EQSmsEvent.Provider.BROADCAST, -1, time, from, body,
                                            EQSmsEvent.State.TRANSFERING, EQDirection.INCOMING, null, getSubscriptionId(),
                                            getAppContext(), dataProvider, anonymousFilter);

	                                //Send event to sms listener
	                                eventListener.notifyNewEvent(event);
	                            }
                            }

                        }
                        else {
                            EQLog.w("APP-EQ-SMS-SLM", "Received SMS without bundle");
                        }
                    }
                    else if ("android.provider.Telephony.SMS_REJECTED".equals(intent.getAction())) {
                        EQLog.i("APP-EQ-SMS-SLM", "Rejected a new SMS");
                    }
                    else if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())) {
                        // An MMS push clears only pending incoming events; open builders, android
                        // ids and outgoing state are kept.
                        EQLog.i("APP-EQ-SMS-SLM", "Received MMS, cancel last events");

                        //MMS, reset events
                        eventListener.notifyNewMms();
                    }
                    else {
                        EQLog.i("APP-EQ-SMS-SLM", "No action defined for this action (" + intent.getAction() + ")");
                    }
                }

            };

            //Register our BcastRec to Android
            getAppContext().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            getAppContext().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_REJECTED"));
            getAppContext().registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED"));

            // The local NEW_EVENT and NEW_MMS actions reach this same onReceive, where only the
            // three system actions have a branch of their own.
            localBroadcastManager.registerReceiver(smsReceiver, new IntentFilter(newEventAction()));
            localBroadcastManager.registerReceiver(smsReceiver, new IntentFilter(getImportance()));

            //React on a Ongoing Task action
            BroadcastReceiver ongoingTaskReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    EQLog.d("APP-EQ-SMS-SLM", "Receive SSM task information");

                    if(intent != null) {

                        ongoingSmsNumber =  intent.getStringExtra("ONGOING_SMS_NUMBER");

                        EQLog.d("APP-EQ-SMS-SLM", "Number : " + ongoingSmsNumber);

                        ssmTaskActive = true;

                        // Each broadcast starts its own Timer; after 5000 ms its thread sets the
                        // number to an empty string and clears the flag.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ongoingSmsNumber = "";
                                ssmTaskActive = false;
                            }
                        }, 5 * 1000);
                    }
                }
            };

            localBroadcastManager.registerReceiver(ongoingTaskReceiver, new IntentFilter(SmsSendTask.getOngoingTaskAction())
            );

            //SMS observer
            smsObserver = new SmsObserver(getAppContext(), eventListener, dataProvider, anonymousFilter);
            // notifyForDescendants is true, so changes under any sub-path of the SMS store are
            // observed.
            getAppContext().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

            // running is set only once everything is registered; when availability fails it stays
            // false, so a later onInit can try again.
            running.set(true);

        } else {
            EQLog.w("APP-EQ-SMS-SLM", "Missing Required Permission");
        }
	}

    @Override
    public void onDisable() {

        EQLog.v("APP-EQ-SMS-SLM", "stopProvider");

        // Cleared first so onEnable can run again after this teardown.
        running.set(false);

        if (smsObserver != null) {
            getAppContext().getContentResolver().unregisterContentObserver(smsObserver);
        }

        // Unregister the survey handled for this provider
        try {
            EQSurveyImplManager surveyManager = surveyProvider.getSurveyManager();
            if (surveyManager != null) {
                surveyManager.removeSurveyConsumer(getProviderIdentifier());
            }
        } catch (EQFunctionalException e) {
            EQLog.d("APP-EQ-SMS-SLM", "Can't unregister surveyConsumerInterface : " + e);
        }

        smsObserver = null;

        if (smsReceiver != null) {
            // Removed from both the app context and the local manager it was registered with in
            // onEnable.
            getAppContext().unregisterReceiver(smsReceiver);
            localBroadcastManager.unregisterReceiver(smsReceiver);
        }

        smsReceiver = null;

        //Lists
        incomingKpiBuilders.clear();
        // Open builders and pending events are dropped without building KPIs, and the ids reset so
        // the next session starts with no linkage.
        outgoingKpiBuilders.clear();

        pendingIncomingEvents.clear();
        pendingOutgoingEvents.clear();

        incomingAndroidId = -1;
        outgoingAndroidId = -1;
    }

    @Override
    public void onInit() {

        EQLog.i("APP-EQ-SMS-SLM", "alertPermissionsChange()");

        // Check the configuration and the permissions Status for SMS KPI
        if(getConfig().isActive() && permissionChecker.arePermissionsGranted(PERMISSIONS)) {
            // onEnable is skipped when already running; losing either the config or a permission
            // tears everything down.
            if(!running.get()) {
                onEnable();
            }
        }
        else {
            onDisable();
        }
    }

	//######################
	// Service middle methods
	//######################

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isSmsCapable(TelephonyManager tm) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || tm.isSmsCapable();
    }
	
	//SMS Listener
	@NonNull
	private SmsEventListener eventListener = new SmsEventListener() {

		// When true, the next INCOMING event is dropped as an acknowledgement and the flag is
		// cleared.
		private boolean ackPending;

		@Override
		public void onNewEvent(final EQSmsEvent event) {

			EQLog.i("APP-EQ-SMS-SLM", "receive info (" + event + ")");

			if (event != null) {

				//ACK
				if (ackPending && event.getDirection() == EQDirection.INCOMING) {
					EQLog.i("APP-EQ-SMS-SLM", "Ignore this event : ACK");
					ackPending = false;
				}
				else if (event.getDirection() != EQDirection.UNKNOWN) {
					// Events with UNKNOWN direction never reach handleEvent, which sends every
					// non-INCOMING direction to the outgoing handler.
					handleEvent(event);
				}
				else {
					EQLog.v("APP-EQ-SMS-SLM", "Unknown SMS event");
				}
			}
			else {
				EQLog.w("APP-EQ-SMS-SLM", "ReceiveNewEvent :: Event is null");
			}
		}

		@Override
		public void onNewMms() {
			EQLog.i("APP-EQ-SMS-SLM", "Phone receive a new MMS, delete all events orphans");
			pendingIncomingEvents.clear();
		}
	};

	private void handleEvent(@NonNull EQSmsEvent event) {

		EQLog.v("APP-EQ-SMS-SLM", "Manage a SMS event: " + event);

		if(event.getDirection() == EQDirection.INCOMING) {
			handleIncomingEvent(event);
		} else {
            handleOutgoingEvent(event);
        }
	}

	private void handleIncomingEvent(@NonNull EQSmsEvent event) {

		// The DATABASE events are linked to OS events. So we need to add pending OS events to this builder.
		if (event.getProvider() == EQSmsEvent.Provider.DATABASE) {

			//Get android ID
			incomingAndroidId = event.getId();
			// The database row id becomes the Android id of this SMS, and later non-database
			// incoming events are stamped with it until its KPI is built.
			event.setAndroidId(event.getId());

			//Find kpi builder
			SmsKpiBuilder builder;
			// The lookup works because SmsKpiBuilder.equals compares ids only.
			int pos = incomingKpiBuilders.indexOf(new SmsKpiBuilder(event.getAndroidId(), anonymousFilter));
			if (pos > -1) {
				builder = incomingKpiBuilders.get(pos);
			} else {
				builder = new SmsKpiBuilder(event.getAndroidId(), anonymousFilter);
				builder.addEvent(event);
				incomingKpiBuilders.add(builder);
			}

			//Add all the pending OS events linked to this Android ID
			for (EQSmsEvent sms : pendingIncomingEvents) {
				// Every pending event is added to this builder in arrival order, and the list is
				// then emptied.
				builder.addEvent(sms);
			}

			//Delete pending events
			pendingIncomingEvents.clear();

		}
		else {
			//Add androidId
			event.setAndroidId(incomingAndroidId);
		}

		//Specific LOG transfert if LOG is late and orphans are present
		if (event.getProvider() == EQSmsEvent.Provider.LOG
				&& event.getStatus() == EQSmsEvent.State.TRANSFERING
				&& lastIncomingEvent != null
				&& (event.getTimestamp() - lastIncomingEvent.getTimestamp()) > 5000) {

			// lastIncomingEvent holds the previous incoming event; a previous event at 10,000 ms
			// and this TRANSFERING LOG event at 16,000 ms give a 6,000 ms gap, above 5000, so
			// earlier orphans are discarded instead of waiting for a database id.
			EQLog.i("APP-EQ-SMS-SLM", "Old orphelans to delete (SMS not save in database)");

			//Orphans should have been associated to an existing Android ID
			pendingIncomingEvents.clear();
		}

		//Save last event
		lastIncomingEvent = event;

		//If no android ID, stand by
		if (event.getAndroidId() == -1) {
			// With no DATABASE event since the last reset, incomingAndroidId is -1 and the event
			// waits here.
			pendingIncomingEvents.add(event);
		}
		else {

			//Find builder
			SmsKpiBuilder skb;
			int pos = incomingKpiBuilders.indexOf(new SmsKpiBuilder(event.getAndroidId(), anonymousFilter));
			if (pos > -1) {
				skb = incomingKpiBuilders.get(pos);
				skb.addEvent(event);
			}
			else {
				skb = new SmsKpiBuilder(event.getAndroidId(), anonymousFilter);
				skb.addEvent(event);
				incomingKpiBuilders.add(skb);
			}

			//Handle event
			if (skb.isFinished()) {

				//Manage event
				enrichKpi(skb.buildKpi());
				// Only an OS event in TRANSFERED or FAILED state finishes a builder; removing it
				// and resetting the id and last event makes the next incoming SMS start a fresh
				// builder.
				incomingKpiBuilders.remove(skb);
				lastIncomingEvent = null;
				incomingAndroidId = -1;
			}
		}
	}

	private void handleOutgoingEvent(@NonNull EQSmsEvent event) {

        //Our app doesn't monitor the messages sent by SSM
        if(ongoingSmsNumber != null) {

            // If phone number field is anonymised only check if the body is the same as SSM Body
            if(anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)) {
                // With numbers anonymized, the event is skipped only while the task window is open
                // and the event body has the same length as ongoingSmsNumber.
                if(ssmTaskActive && (ongoingSmsNumber.length() == event.getBody().length())) {
                    EQLog.d("APP-EQ-SMS-SLM", "SSM Braodcast received and message size is the same than current SSM task, don't monitor ");
                    return;
                }
            }
            else {
                // Else Phone number doesn't match
                if (PhoneNumberUtils.compare(event.getNumber(), ongoingSmsNumber)) {
                    // PhoneNumberUtils.compare matches numbers loosely, not by exact string, so
                    // formatting differences still lead to the skip.
                    EQLog.d("APP-EQ-SMS-SLM", "Phone number is the same than SSM task, this is probably generated by our SSM Task");
                    return;
                }
            }

            // Else the number is differend so it's not from SSM
            EQLog.d("APP-EQ-SMS-SLM", "Don't come from SSM task");
        }


        // The DATABASE events are linked to OS events. So we need to add pending OS events to this builder.
        if (event.getProvider() == EQSmsEvent.Provider.DATABASE) {

            //Get android ID
            outgoingAndroidId = event.getId();
            // As on the incoming side, this database id is stamped on later non-database outgoing
            // events until their KPI is built.
            event.setAndroidId(event.getId());

            //Find kpi builder
            SmsKpiBuilder builder;
            int pos = outgoingKpiBuilders.indexOf(new SmsKpiBuilder(event.getAndroidId(), anonymousFilter));
            if (pos > -1) {
                builder = outgoingKpiBuilders.get(pos);
            } else {
                builder = new SmsKpiBuilder(event.getAndroidId(), anonymousFilter);
                builder.addEvent(event);
                outgoingKpiBuilders.add(builder);
            }

            //Add all the pending OS events linked to this Android ID
            for (EQSmsEvent sms : pendingOutgoingEvents) {
                builder.addEvent(sms);
            }

            //Delete pending events
            pendingOutgoingEvents.clear();
        }
        else {

            //LOG
            if ((event.getProvider() == EQSmsEvent.Provider.LOG)
                && (event.getStatus() == EQSmsEvent.State.TRANSFERED
                    || event.getStatus() == EQSmsEvent.State.FAILED)) {

                EQLog.d("APP-EQ-SMS-SLM", "Last event : " + lastOutgoingEvent);

                //SMS not save in adb, cancel event
                if (lastOutgoingEvent == null ||
                        (lastOutgoingEvent.getProvider() == EQSmsEvent.Provider.LOG
                            && lastOutgoingEvent.getStatus() == EQSmsEvent.State.TRANSFERING
                            && lastOutgoingEvent.getAndroidId() == -1)) {

                    // Logs entry arrives before database entry without any previous
                    // transferring event in log : this means sms is not one of ours
                    // so we mustn't wait for the associated database entry
                    EQLog.i("APP-EQ-SMS-SLM", "New SMS but no database information, don't handle it");
                    // Returning before lastOutgoingEvent is assigned leaves it unchanged, so the
                    // next final LOG event is judged against the same earlier event.
                    pendingOutgoingEvents.clear();
                    return;
                }
            }

            //Add androidId
            event.setAndroidId(outgoingAndroidId);
        }

            //Save last event
            lastOutgoingEvent = event;

            //If no android ID, stand by
            if (event.getAndroidId() == -1) {
                // Waits until a DATABASE event supplies the id.
                pendingOutgoingEvents.add(event);
            } else {

                //Find builder
                SmsKpiBuilder skb;
                int pos = outgoingKpiBuilders.indexOf(new SmsKpiBuilder(event.getAndroidId(), anonymousFilter));
                if (pos > -1) {
                    skb = outgoingKpiBuilders.get(pos);
                    skb.addEvent(event);
                }
                else {
                    skb = new SmsKpiBuilder(event.getAndroidId(), anonymousFilter);
                    skb.addEvent(event);
                    outgoingKpiBuilders.add(skb);
                }

                //Handle event
                if (skb.isFinished()) {

                    //Manage event
                    EQSmsKpi kpi = skb.buildKpi();
 	                // kpi is non-null here, since the builder received at least this event, which
 	                // created it.
 	                enrichKpi(kpi);

                    // Release custom survey worker
                    int endindId = kpi.getSmsKpiPart().getEndId() ;

                    String key;

                    // The end id picks the config entry key: success for END_ID_SUCCESS, caf for
                    // END_ID_FAIL, default for anything else.
                    switch (endindId) {
                        case EQSmsKpiPart.END_ID_SUCCESS:
                            key = "success";
                            break;
                        case EQSmsKpiPart.END_ID_FAIL:
                            key = "caf";
                            break;
                        default:
                            key = "default";
                    }

                    // Add the survey of this service.
                    CellSnapshot snapshot = getConfig().getEntry(key);

                    // Get the SurveyManager to add this service to release this KpiSnapshot.
                    EQSurveyImplManager surveyManager = surveyProvider.getSurveyManager();

                    // No survey is requested when the config has no entry for the key or no survey
                    // manager exists; the builder is still removed below.
                    if(snapshot != null && surveyManager != null) {

                        // Try to add this info to the SurveyManager.
                        try {
                            // The second id is the snapshot id plus 1000, so snapshot 12 gives 12
                            // and 1012.
                            surveyManager.requestSurvey(EQService.SMS, EQServiceMode.SLM, kpi.getScenarioId(), snapshot.getId(), snapshot.getId() + 1000, getProviderIdentifier());
                        } catch (EQTechnicalException e) {
                            EQLog.d("APP-EQ-SMS-SLM", e, "");
                        }
                    }

                    // Removing the builder and resetting the id and last event closes this SMS, so
                    // the next outgoing SMS starts a new builder.
                    outgoingKpiBuilders.remove(skb);
                    lastOutgoingEvent = null;
                    outgoingAndroidId = -1;
                }
            }
	}

    //######################
    // Action methods
    //######################
    private static String getImportance() {
        // Both action names are prefixed with the package name of the FULL kernel context; this
        // one yields the NEW_MMS action.
        return KernelRegistry.getInstance().getContext(KernelMode.FULL).getPackageName()
                + ".module.passive.sms.NEW_MMS";
    }

    private static String newEventAction() {
        return KernelRegistry.getInstance().getContext(KernelMode.FULL).getPackageName()
                + ".module.passive.sms.NEW_EVENT";
    }

    @Override
    public boolean isSupported(EQKpiInterface eqKpi) {
        // This provider supports and releases no KPI from others and declares no dependencies.
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface eqKpi) {
        return false;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        return null;
    }
}
