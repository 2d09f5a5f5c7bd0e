package com.misarel.sdk.androidlib.ipc.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.ImmutableList;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;

/**
 * Enumerates types of event possibly reported by monitored app to
 * {@link MisarelAppMonitorChannel}.
 *
 */
public enum MisarelAppMonitorEventType implements IHasId {

	/**
	 * An event whose form of representation has not been defined. This value
	 * is intended to be used in development mode to alert the developer if the
	 * server encounters an event whose type as yet has no concrete
	 * definition.
	 */
	UNSPECIFIED (0),

	/**
	 * On Misarel's server, events of this type are generated to indicate to the
	 * user that the client SDK reported events of some unknown type. If the client
	 * SDK reports at least one missing event definition, it will follow it up with
	 * an {@code MISSING_DEFINITION} event in order to put its creator on
	 * notice; the notice is generated because some of the events reported to
	 * {@link MisarelAppMonitorChannel} were ignored due to their reported {@link
	 * MisarelAppMonitorEventType} value being unknown to the server.
	 */
	MISSING_DEFINITION (1),

    /**
     * IDs are grouped in blocks of a thousand per area, with gaps left so new events can join
     * their area without renumbering. fromId keys on the ID, so every constant needs a distinct
     * one.
     */
    DEVICE_SCREEN_ON (1000),

    DEVICE_SCREEN_OFF (1001),

    /**
     * This event is reported to Misarel's app monitor server when an instance of
     * {@link MisarelLockScreenBase} begins construction.
     */
    MISAREL_LOCK_SCREEN_INSTANTIATION (2000),

    /**
     * This event is reported to Misarel's app monitor server when an instance of
     * {@link MisarelLockScreenBase} is disposed.
     */
    MISAREL_LOCK_SCREEN_DISPOSAL (2001),

    MISAREL_LOCK_SCREEN_APPEARANCE (2002),

    MISAREL_LOCK_SCREEN_IMMEDIATE_DISMISSAL (2003),

    /**
     * @deprecated This event is no longer in use.
     */
    @Deprecated
    MISAREL_LOCK_SCREEN_UI_STAGE_CHANGE (2100),

    MISAREL_LOCK_SCREEN_COMPONENT_CALLBACK (2200),

    /**
     * This event is sent from Misarel's app monitor server to the SDK in order to
     * test connectivity.
     */
    MONITORED_APP_PING_REQUEST (3000),

    /**
     * This event is sent in response to {@link #MONITORED_APP_PING_REQUEST} by
     * the SDK in order to test connectivity.
     */
    MONITORED_APP_PING_RESPONSE (3001),

    /**
     * This event is sent from Misarel's app monitor server to the SDK to solicit
     * an up-to-date report of the SDK's current allocated heap memory amount.
     */
    MONITORED_APP_MEM_USAGE_REQUEST (3010),

    /**
     * This event is sent in response to {@link #MONITORED_APP_MEM_USAGE_REQUEST}
     * by the SDK in order to report up-to-date information about the SDK's
     * current allocated heap memory amount.
     */
    MONITORED_APP_MEM_USAGE_RESPONSE (3011),

	ACTIVITY_LIFECYCLE_CALLBACK (4000),

    APPLICATION_LIFECYCLE_CALLBACK (5000),

    /**
     * @see  Application#onTrimMemory(int)
     */
    APPLICATION_MEMORY_HINT_CALLBACK (5100),

    APPLICATION_LOW_MEMORY_WARNING (5200),

    MONITORED_APP_CRASH_METADATA (6000),

    /**
     * An event that indicates that a device's lock screen is instantiated and present for
     * the purpose of checking if a keyguard session is presumed to be running.
     */
    SYSTEM_LOCK_SCREEN_PRESENCE_CHECK (7000),

    /**
     * An event that indicates that the lock screen watchdog timer is elapsed,
     * presumably implying that Misarel Lock Screen fails to appear or gets interfered with,
     * and so the lock screen watchdog decides to relaunch the Misarel Lock Screen atop
     * of the System Lock Screen.
     *
     * This event is reported when Misarel Lock Screen does not appear early enough for it to
     * be correctly handled by the Android system.
     */
    LOCK_SCREEN_WATCHDOG_TIMER_ELAPSED (8000),

    /** Reported to Misarel's server if a content module has an issue with received ad, offer or content data. */
    LOCK_SCREEN_CONTENT_ISSUE_REPORT (9000),

    NETWORK_CONNECTION_STATE_CHANGE (10000),

    /**
     * @deprecated May be removed in the future due to not being used.
     */
    @Deprecated
    ADDAPPTR_BANNER_AD_EVENT (11000),

    /** Indicates that a programmatic ad request has started taking place. */
    PROGRAMMATIC_AD_REQUEST_START (12000),

    /** Indicates that a programmatic ad request has succeeded. */
    PROGRAMMATIC_AD_RESPONSE_SUCCESS (12001),

    /** Indicates that a programmatic ad request has failed. */
    PROGRAMMATIC_AD_RESPONSE_FAIL (12002),

    /** An ad stream has been created so that the SDK's ad caching interface can poll for ads to send to ad units. */
    PROGRAMMATIC_AD_STREAM_CREATED (12100),

    /** The SDK's ad stream status indicates that a warning should be brought to the developer's attention */
    PROGRAMMATIC_AD_STREAM_WARNING (12101),

    /** The SDK's ad manager has injected a fetched, valid ad entry into ad cache. */
    PROGRAMMATIC_AD_PLACED_IN_CACHE (12200),

    /** The SDK's ad manager has removed an ad entry from ad cache. */
    PROGRAMMATIC_AD_REMOVED_FROM_CACHE (12201),

    /** The SDK's ad manager has rejected an ad that has been fetched from the programmatic ad stream. */
    PROGRAMMATIC_AD_REJECTED_FROM_CACHE (12202),

    /** An ad unit consumed a cached ad for rendering on its screen. */
    PROGRAMMATIC_AD_CONSUMED (12300),

    /**
     * The ID is the group's ID times 100 plus the member number. For example, member 4 of a group
     * with ID 130 would get 13004. This can land on a plain ID used elsewhere in the list, so
     * check for clashes when adding groups.
     */
    SCHEDULED_ADMOB_NATIVE_AD_DOWNLOAD_SUCCESSFUL (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_NATIVE_AD, 0),

    SCHEDULED_ADMOB_NATIVE_AD_IMPRESSION_BY_MISAREL (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_NATIVE_AD, 1),

    SCHEDULED_ADMOB_NATIVE_AD_IMPRESSION_BY_GAM (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_NATIVE_AD, 3),

    SCHEDULED_ADMOB_NATIVE_AD_REQUEST_START (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_NATIVE_AD, 4),

    SCHEDULED_ADMOB_BANNER_AD_DOWNLOAD_SUCCESSFUL (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_BANNER_AD, 0),

    SCHEDULED_ADMOB_BANNER_AD_IMPRESSION_BY_MISAREL (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_BANNER_AD, 1),

    SCHEDULED_ADMOB_BANNER_AD_IMPRESSION_BY_GAM (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_BANNER_AD, 3),

    SCHEDULED_ADMOB_BANNER_AD_REQUEST_START (MisarelAppMonitorEventGroup.SCHEDULED_ADMOB_BANNER_AD, 4),

    /**
     * Ideally, this event should only be reported once to the server per visit to the app.
     */
    MONITORING_APP_STARTUP (20000),

    MONITORING_APP_EVENT_DB_INSERT (21000),

    /**
     * A tester left a comment about a specific event.
     */
    TESTER_COMMENT (22000),

    LOCK_SCREEN_BG_ACTIVITY_EVENT (23000),

    /**
     * Lone semicolon ends the constant list; keep new constants above it.
     */
    ;

	/* Build & store ID bindings */

	public static final ImmutableList<MisarelAppMonitorEventType> VALUES = ImmutableList.fromCopyOf(values());
	/**
	 * Enum static fields are initialized after every constant has been constructed, so each id is
	 * already set when this table is built.
	 */
	private static final IReadableTable<Integer, MisarelAppMonitorEventType> ID_BINDINGS =
			EnumOps.generateReadonlyLookupTableFor(MisarelAppMonitorEventType.class, (e) -> e.id);

	/**
	 * Unlike tryFromId, this does no presence check; an unknown ID gets whatever the table's get
	 * returns for a missing key.
	 */
	public static MisarelAppMonitorEventType fromId(int id) {
		return ID_BINDINGS.get(id);
	}

	/**
	 * Attempts retrieving a constant given its associated integer id.
	 *
	 * @param id - Id to reference a constant
	 * @return the value not null if there exists a mapping for the provided ID; null otherwise
	 * @see     #fromId(int)
	 */
	@Nullable
	public static MisarelAppMonitorEventType tryFromId(int id) {
		// The presence check comes first, so an unknown ID yields null.
		return (ID_BINDINGS.containsKey(id)) ? ID_BINDINGS.get(id) : null;
	}

	private final int id;
	/**
	 * Takes the ID as given, with no range check.
	 */
	MisarelAppMonitorEventType(int id) {
		this.id = id;
	}

    /**
     * Constructs a new enum constant with the specified group and group member ID.
     * The group's ID is multiplied by {@code 100} and the group member ID is added to it
     * to result in the final ID.
     *
     * @param groupId - Group to which this pertains
     * @param groupMemberId - An enumerated member ID of the group (must not be negative
     *                      and less than 100).
     */
    MisarelAppMonitorEventType(MisarelAppMonitorEventGroup groupId, int groupMemberId) {
        // Member numbers are kept within 0..99 so one group cannot spill into the next. For
        // example, member 100 of group G would equal member 0 of group G + 1.
        if (groupMemberId < 0 || groupMemberId >= 100) throw new ArgumentOutOfBoundsException("groupMemberId");
        this.id = groupId.getId() * 100 + groupMemberId;
    }

	/**
	 * This is the stable number for an event. Use it, not the ordinal, for anything stored or
	 * matched later, since ordinals follow declaration order.
	 */
	@Override
	public int getId() {
		return id;
	}

	@Override
	@NonNull
	public String toString() {
		// Shows the ordinal rather than the ID. It shifts if constants are reordered, so don't
		// parse this text back into a constant.
		return MisarelAppMonitorEventType.class.getSimpleName() + "(name=" + name() + "; ordinal=" + ordinal() + ")";
	}
}
