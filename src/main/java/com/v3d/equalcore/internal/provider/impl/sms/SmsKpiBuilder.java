/*
 * Accumulates all SMS events that share one Android message id into a single EQSmsKpi. The first
 * non-null event passed to addEvent creates the KPI with start radio, battery, Wi-Fi and SIM data.
 * Each event then updates end data, direction, number and size, and goes by provider into the
 * network (LOG) or OS list, where first and last timestamps and retry or failure counters are
 * kept. isFinished turns true after an OS event in TRANSFERED or FAILED state, after which
 * buildKpi derives the transfer time and returns the KPI.
 */
package com.v3d.equalcore.internal.provider.impl.sms;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQSmsKpiPart;
import com.v3d.equalcore.internal.provider.impl.sms.EQSmsEvent.Provider;
import com.v3d.equalcore.internal.provider.impl.sms.EQSmsEvent.State;

import java.util.ArrayList;

public class SmsKpiBuilder {

    // Filter
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Both lists are only read by toString; the KPI values are updated as each event arrives.
     */
    private ArrayList<EQSmsEvent> osEvents;
    private ArrayList<EQSmsEvent> networkEvents;

    //Kpi in progress 
    private EQSmsKpi kpi;

	//Android ID
	private int androidId;

	//Timestamps
	private long firstOutgoingTime = -1;
	/**
	 * -1 means no OS event yet; first holds the smallest timestamp seen, last the timestamp of the
	 * most recently added event, which need not be the largest.
	 */
	private long lastOutgoingTime = -1;

	/**
	 * Same rules as the OS timestamps, for LOG events: -1 until one arrives, first is the minimum,
	 * last is the latest added.
	 */
	private long firstNetworkTime = -1;
	private long lastNetworkTime = -1;

	//Flags
	private boolean finished = false;

    /**
     * kpi stays null until the first non-null event reaches addEvent, so buildKpi returns null for
     * a builder that never received one.
     */
    public SmsKpiBuilder(int androidId, @NonNull KpiAnonymousFilter anonymousFilter) {
        osEvents = new ArrayList<>();
        networkEvents = new ArrayList<>();
        kpi = null;
        this.androidId = androidId;
        this.anonymousFilter = anonymousFilter;
    }

	/**
	 * Equality is by Android id only; the provider finds an open builder by calling indexOf with a
	 * throwaway builder made from the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		return this.getAndroidId() == ((SmsKpiBuilder)obj).getAndroidId();
	}

	// Add Network SMS event
	private void addNetworkEvent(EQSmsEvent event) {
		//Register timstamps
		if (firstNetworkTime == -1 || firstNetworkTime > event.getTimestamp()) {
			firstNetworkTime = event.getTimestamp();
		}

		lastNetworkTime = event.getTimestamp();

		//Add event
		networkEvents.add(event);

		//Register retries
        if(event.getStatus() == State.FAILED) {
			// A FAILED network event counts a network retry but neither sets the fail end id nor
			// finishes the builder; kpi is non-null here because addEvent creates it before
			// dispatching.
			kpi.getSmsKpiPart().incNetworkRetries();
        }
	}

	// Add OS SMS event
	private void addOsEvent(EQSmsEvent event) {
		//Register timstamps
        if (firstOutgoingTime == -1 || firstOutgoingTime > event.getTimestamp()) {
            firstOutgoingTime = event.getTimestamp();
        }

        lastOutgoingTime = event.getTimestamp();

        //Add event
        osEvents.add(event);

		//Register failure
        if(event.getStatus() == State.FAILED) {
            // The end id starts as success when the KPI is created and switches to fail here; no
            // later event sets it back.
            kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_FAIL);
        }

		//Finish condition
		if(event.getStatus() == State.TRANSFERED
				|| event.getStatus() == State.FAILED) {
			finished = true;
		}

		//Register retries
		if(event.getStatus() == State.WAITING) {
			// WAITING OS events count retries without finishing the builder.
			kpi.getSmsKpiPart().incRetries();
		}
	}

	// Add SMS event
	public void addEvent(EQSmsEvent event) {

		if (event != null) {

			//Generate Basic Kpi
			if (kpi == null) {
				// Start and end ids are both seeded with the first event's timestamp.
				kpi = new EQSmsKpi(EQServiceMode.SLM);
				//Timestamp
				EQKpiBuilder.getInstance().setIds(kpi, event.getTimestamp(), event.getTimestamp());
				//status
				kpi.getSmsKpiPart().setEndId(EQSmsKpiPart.END_ID_SUCCESS);
				//radioInfo
				kpi.setRadioInfoStart(event.getRadio());
				kpi.setBatteryInfoStart(event.getBattery());
				kpi.setWifiInfoStart(event.getWiFi());
				//SimInfo
				kpi.setSimInfos(event.getSim());
			}

			//Add event
			if (event.getProvider() == Provider.LOG) {
				// Only LOG events count as network events; every other provider, BROADCAST and
				// DATABASE included, is treated as an OS event.
				addNetworkEvent(event);
			} else {
				addOsEvent(event);
			}

			//Direction
			if(event.getDirection() != EQDirection.UNKNOWN) {
				// An UNKNOWN direction keeps the last known one, so a single directional event is
				// enough.
				kpi.getSmsKpiPart().setDirection(event.getDirection().getKey());
			}

			//Update RadioInfo
			kpi.setRadioInfoEnd(event.getRadio());
            kpi.setBatteryInfoEnd(event.getBattery());
            kpi.setWifiInfoEnd(event.getWiFi());

			//Number
			if(!TextUtils.isEmpty(event.getNumber())) {

                // Number and short code are each skipped when the filter asks to anonymize them;
                // the short code stored is the number's length, so a ten-character number gives
                // 10.
                if(!anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)) {
                    kpi.getSmsKpiPart().setPhoneNumber(event.getNumber());
                }

                if(!anonymousFilter.shouldBeAnonymous(AnonymousFilter.SHORT_CODE)) {
                    kpi.getSmsKpiPart().setShortCode(event.getNumber().length());
                }
			}

			//Size
            if (event.getBody() != null) {
                // Size is the character count of the latest event that has a body.
                kpi.getSmsKpiPart().setSize((long) event.getBody().length());
            }
		} else {
			EQLog.d("APP-EQ-SMS-SLM", "Can't add a null event!");
		}
	}

	@Override
	public String toString() {

		StringBuilder toReturn = new StringBuilder();

		if (networkEvents != null && networkEvents.size() > 0) {
			for(EQSmsEvent e: networkEvents) {
				toReturn.append("\nNetworkEvent=").append(e);
			}
		}

		if (osEvents != null && osEvents.size() > 0) {
			for(EQSmsEvent e: osEvents) {
				toReturn.append("\nOsEvent=").append(e);
			}
		}

		return toReturn.toString();
	}

	public EQSmsKpi buildKpi() {

		if (kpi == null) {
			return null;
		}

		//Get kpi part
		EQSmsKpiPart part = this.kpi.getSmsKpiPart();

		//Transfer time
		if(part.getDirection().intValue() == 1) {
			// When the stored direction key is 1, no transfer time is reported.
			part.setTransferTime(null);
		}
		else {

			//First event first
			long fistDate = firstNetworkTime;
			// fistDate takes the earlier of both first timestamps, else whichever is set: network
			// 1000 and OS 1200 give 1000; network -1 and OS 1200 give 1200.
			if(fistDate > -1 && (firstOutgoingTime > -1)) {
				fistDate = Math.min(fistDate, firstOutgoingTime);
			}
			else if(firstOutgoingTime != -1) {
				fistDate = firstOutgoingTime;
			}

			//Last event time
			long lastDate = Math.max(lastNetworkTime, lastOutgoingTime);

			// With last network 1500 and last OS 1800, lastDate is 1800 and, from a fistDate of
			// 1000, the transfer time is 800; a lone event gives lastDate equal to fistDate, so
			// the time stays unset.
			if(lastDate > -1 && fistDate > -1 && lastDate > fistDate) {
				part.setTransferTime(lastDate-fistDate);
			}
		}

		return kpi;
	}

	private int getAndroidId() {
		return androidId;
	}

	public boolean isFinished() {
		return finished;
	}
}
