/*
 * Adapts the ticket library's TicketManager to the EQTicketManager interface. Configuration
 * getters read straight from the TicketManager's configuration, while each write operation (add
 * message, create, acknowledge, delete) hands the library a lambda that turns its ApiResult into
 * onSuccess or onFailure on the caller's optional callback. Ticket creation first takes a snapshot
 * of the current SIM and radio state, built from the SIM provider and the KPI service, as a
 * protobuf Radio. Ticket refreshes pass the full list to the caller and broadcast only the tickets
 * whose percent changed. Equality and hashing depend on the ticket configuration alone.
 */
package com.v3d.equalcore.internal.ticket;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.client.ApiResult;
import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.android.library.radio.sim.SimInformationProvider;
import com.v3d.android.library.ticket.TicketManager;
import com.v3d.android.library.ticket.apis.TicketApiResponse;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Message;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.android.library.ticket.protobuf.ProtocolBufferWrapper;
import com.v3d.equalcore.external.manager.EQTicketManager;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.Api;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPartExtended;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.BundleBuilder;

import fr.v3d.model.proto.agent.Radio;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Implementation of EQTicketManager
 *
 */
public class EQTicketManagerImpl implements Api, EQTicketManager {

	@NonNull
	private final TicketManager mTicketManager;
	
	@NonNull
	private final BroadcastSender mBroadcastUIHelper;

	@NonNull
	private final Context mContext;
	
	@NonNull
	private final TicketParams2 mTicketConfiguration;

	@NonNull
	private final KpiProviderService mKpiProviderService;

	/**
	 * Fetched once in the constructor and reused by every createTicket call for the life of this
	 * object.
	 */
	@NonNull
	private final SimInformationProvider mSimInformationProvider;

	/**
	 * EQTicketManager constructor.
	 * 
	 * @param ticketManager Used for all ticket operations
	 * @param ticketParams Ticket configuration (values from the config)
	 * @param broadcastHelper Used to manage the intents
	 */
	public EQTicketManagerImpl(@NonNull Context context,
							   @NonNull TicketManager ticketManager,
							   @NonNull TicketParams2 ticketParams,
							   @NonNull BroadcastSender broadcastHelper,
							   @NonNull KpiProviderService mKpiProviderService) {

		mContext = context;
		mTicketManager = ticketManager;
		mTicketConfiguration = ticketParams;
		mBroadcastUIHelper = broadcastHelper;
		this.mKpiProviderService = mKpiProviderService;
		// The SIM provider comes from the object returned by startInternal(), so building this
		// manager calls into the KPI service right away.
		mSimInformationProvider = mKpiProviderService.startInternal().getSimProvider();
	}

	@Override
	public boolean isLocationEnabled() {
		return mTicketManager.getConfiguration().getGpsConfiguration().isEnabled();
	}

	@Override
	public boolean isServiceActivated() {
		// Reports activation as true whatever the configuration holds.
		return true;
	}

	@Override
	public boolean isShowStatus() {
		return mTicketManager.getConfiguration().getShowStatus();
	}

	@Override
	public boolean isAnswerModeEnabled() {
		return mTicketManager.getConfiguration().getTwoWaysEnabled();
	}

	@Override
	@Nullable
	public Questionnaire getQuestionnaire() {
		return mTicketManager.getConfiguration().getQuestionnaire();
	}

	@Override
	public DatabaseTicket getTicket(@NonNull String ticketId) {
		return mTicketManager.getTicket(ticketId);
	}


	/**
	 * The callback always receives the full ticket list first. The broadcast is sent only when the
	 * percent-updated list is non-empty, and it carries just those tickets, copied into an
	 * ArrayList, with the event tag "PERCENT". For example, 5 tickets with 2 percent changes give
	 * onUpdate with 5 tickets and one broadcast with 2. Returns null to satisfy the Kotlin
	 * Unit-returning lambda.
	 */
	private Unit notifyTicketsUpdated(EQTicketManagerUpdateCallback callback, List<DatabaseTicket> tickets, List<DatabaseTicket> percentUpdatedTickets) {
		callback.onUpdate(tickets);
		if (percentUpdatedTickets.size() > 0) {
			mBroadcastUIHelper.sendBroadcast(
					mContext,
					"com.v3d.equalone.ACTION_TICKETS_UPDATED",
					new BundleBuilder()
							.putParcelableArrayList("com.v3d.eqcore.equalone.EXTRA_TICKETS", new ArrayList<>(percentUpdatedTickets))
							.putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "PERCENT")
							.getBundle());
		}
		return null;
	}

	@Override
	public void updateTickets(@NonNull EQTicketManagerUpdateCallback callback) {
		// The library supplies two lists to the lambda: all tickets and the subset whose percent
		// was updated.
		mTicketManager.getTickets((tickets, percentUpdatedTickets) -> notifyTicketsUpdated(callback, tickets, percentUpdatedTickets));
	}

	/**
	 * With a null callback the result is dropped. Any result that is not ApiResult.Success goes to
	 * toTicketError, which treats it as ApiResult.Failure. The three handlers below follow the
	 * same pattern.
	 */
	private Unit handleAddMessageResult(EQTicketManagerCompletionCallback callback, ApiResult<Void, TicketApiResponse> result) {
		if (callback != null) {
			if (result instanceof ApiResult.Success) callback.onSuccess();
			else callback.onFailure(toTicketError(result));
		}
		return null;
	}
	@Override
	public void addMessage(@NonNull String messageBody,
						   @NonNull DatabaseTicket ticket,
						   @Nullable EQTicketManagerCompletionCallback callback) {
		// The raw body string is wrapped in a new Message before it is handed to the library
		// together with the target ticket.
		mTicketManager.addMessage(new Message(messageBody), ticket, result -> handleAddMessageResult(callback, result));
	}

	private Unit handleCreateTicketResult(EQTicketManagerCompletionCallback callback, ApiResult<Void, TicketApiResponse> result) {
		if (callback != null) {
			if (result instanceof ApiResult.Success) callback.onSuccess();
			else callback.onFailure(toTicketError(result));
		}
		return null;
	}

	@Override
	public void createTicket(@NonNull Ticket ticket, @Nullable EQTicketManagerCompletionCallback callback) {
		// If the SIM provider returns no SIM information, buildRadio yields null and the ticket is
		// created without radio data.
		Radio radio = buildRadio(mSimInformationProvider.simInformationExtended(null));
		mTicketManager.createTicket(ticket, radio, result -> handleCreateTicketResult(callback, result));
	}


	private Unit handleAcknowledgeResult(EQTicketManagerCompletionCallback callback, ApiResult<Void, TicketApiResponse> result) {
		if (callback != null) {
			if (result instanceof ApiResult.Success) callback.onSuccess();
			else callback.onFailure(toTicketError(result));
		}
		return null;
	}

	@Override
	public void acknowledgeMessage(@NonNull DatabaseMessage message,
								   @NonNull DatabaseTicket ticket,
								   @Nullable EQTicketManagerCompletionCallback callback) {
		mTicketManager.acknowledgeMessage(message, ticket, result -> handleAcknowledgeResult(callback, result));
	}

	private Unit handleDeleteTicketResult(EQTicketManagerCompletionCallback callback, ApiResult<Void, TicketApiResponse> result) {
		if (callback != null) {
			if (result instanceof ApiResult.Success) callback.onSuccess();
			else callback.onFailure(toTicketError(result));
		}
		return null;
	}

	@Override
	public void deleteTicket(@NonNull DatabaseTicket ticket,
							 @Nullable EQTicketManagerCompletionCallback callback) {
		mTicketManager.deleteTicket(ticket, result -> handleDeleteTicketResult(callback, result));
	}

	@NonNull
	@Override
	public List<DatabaseTicket> getTickets() {
		return mTicketManager.getTickets();
	}

	/**
	 * Chooses the error code by precedence: a throwable gives 14005 with the throwable's message.
	 * Otherwise a response body gives 14006 with the server message. When neither is present, the
	 * default Integer.MAX_VALUE error is kept. The casts require the result to be an
	 * ApiResult.Failure.
	 */
	@NonNull
	private ParcelableEQError toTicketError(@NonNull ApiResult<Void, TicketApiResponse> result) {
		ParcelableEQError eqError = new ParcelableEQError(Integer.MAX_VALUE, "Something unexpected happened");
		Throwable throwable = ((ApiResult.Failure)result).getThrowable();
		if (throwable != null) {
			eqError = new ParcelableEQError(14005, throwable.getMessage());
		} else {
			TicketApiResponse response = (TicketApiResponse) ((ApiResult.Failure)result).getValue();
			if (response != null) {
				eqError = new ParcelableEQError(14006, response.getMessage());
			}
		}
		return eqError;

	}

	@NonNull
	public TicketParams2 getTicketConfiguration() {
		return mTicketConfiguration;
	}

	@Nullable
	private Radio buildRadio(@Nullable SimInformationExtended simInformationExtended) {
		Radio radio = null;
		if (simInformationExtended != null) {
			ProtocolBufferWrapper pbw = ProtocolBufferWrapper.INSTANCE;
			Radio.Builder builder = Radio.newBuilder();
			EQRadioKpiPart eqRadioKpiPart = mKpiProviderService.fillKpiForSlot(simInformationExtended.getSlotIndex(), new EQRadioKpiPart());
			Integer protoCid = eqRadioKpiPart.getProtoCid();
			if (protoCid != null) {
				// The cell id goes through the int64 wrapper, while the other numeric fields use
				// the generic getValue wrapper.
				builder.setCellIdentity(pbw.getInt64FromInt(protoCid));
			}
			Integer protoLac = eqRadioKpiPart.getProtoLac();
			if (protoLac != null) {
				builder.setLacTac(pbw.getValue(protoLac));
			}

			// RNC, eNodeB, signal and quality come from the extended part of the radio KPI rather
			// than from the base part.
			EQRadioKpiPartExtended extended = eqRadioKpiPart.getRadioKpiPartExtended();
			Integer rnc = extended.getRnc();
			if (rnc != null) {
				builder.setRnc(pbw.getValue(rnc));
			}
			Integer protoTechnologyKey = eqRadioKpiPart.getProtoTechnologyKey();
			if (protoTechnologyKey != null) {
				builder.setBearer(pbw.getValue(protoTechnologyKey));
			}
			Integer enodeB = extended.getEnodeB();
			if(enodeB != null) {
				builder.setEnodeB(pbw.getValue(enodeB));
			}
			Float servedSignal = extended.getServedSignal();
			if (servedSignal != null) {
				builder.setServedSignal(pbw.getValue(servedSignal));
			}
			Float servedQuality = extended.getServedQuality();
			if (servedQuality != null) {
				builder.setSignalQuality(pbw.getValue(servedQuality));
			}
			// IMSI and MSISDN are read from the SIM information itself, not from the radio KPI
			// part.
			String imsi = simInformationExtended.getImsi();
			if (imsi != null) {
				builder.setImsi(pbw.getValue(imsi));
			}
			String msisdn = simInformationExtended.getMsisdn();
			if (msisdn != null) {
				builder.setMsisdn(pbw.getValue(msisdn));
			}
			// MCC and MNC are set with no null check, unlike the fields above, which are set only
			// when present.
			builder.setMcc(pbw.getValue(eqRadioKpiPart.getProtoMcc()));
			builder.setMnc(pbw.getValue(eqRadioKpiPart.getProtoMnc()));
			radio = builder.build();
		}
		return radio;
	}


	///////////////////////////////////
	/////////// Base object ///////////
	///////////////////////////////////
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		// Compares exact classes, so an instance of a subclass is never equal to an instance of
		// this class.
		if (o == null || EQTicketManagerImpl.class != o.getClass()) {
			return false;
		}
		
		final EQTicketManagerImpl that = (EQTicketManagerImpl) o;
		
		// Two managers are equal when their ticket configurations are equal, even if they wrap
		// different TicketManager, context or KPI instances.
		return mTicketConfiguration.equals(that.mTicketConfiguration);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal managers always produce equal hash codes.
		return mTicketConfiguration.hashCode();
	}
}
