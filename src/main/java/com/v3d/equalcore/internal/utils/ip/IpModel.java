/*
 * Carries the ISP name, public IP address text and IP protocol gathered for the device; it is the
 * value the parser builds, the cache merges and listeners receive. An instance can be built from
 * raw fields, or from an InetAddress whose text and protocol are derived by the static helpers, or
 * copied from another model. clear returns every field to its empty state: null strings and
 * UNKNOWN.
 */
package com.v3d.equalcore.internal.utils.ip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.enums.EQIpProtocol;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class IpModel implements EQKpiEventInterface {

	/**
	 * ISP information
	 */
	@Nullable
	private String mInternetServiceProvider = null;
	
	/**
	 * Public IP protocol
	 */
	@NonNull
	private EQIpProtocol mPublicProtocolIpAddress = EQIpProtocol.UNKNOWN;
	
	/**
	 * Public Ip Address
	 */
	@Nullable
	private String mPublicIpAddress = null;

	public IpModel() {

	}

	/**
	 * Null-tolerant wrapper so the InetAddress constructor can accept an unresolved address and
	 * store null.
	 */
	@Nullable
	private static String hostAddress(InetAddress address) {
		if (address != null) {
			return address.getHostAddress();
		} else {
			return null;
		}
	}

	/**
	 * Maps the address class to a protocol: an Inet4Address gives VERSION_4, an Inet6Address gives
	 * VERSION_6, and null or any other subclass gives UNKNOWN.
	 */
	@NonNull
	private static EQIpProtocol protocolOf(InetAddress address) {
		if (address == null) {
			return EQIpProtocol.UNKNOWN;
		} else if (address instanceof Inet4Address) {
			return EQIpProtocol.VERSION_4;
		} else if (address instanceof Inet6Address) {
			return EQIpProtocol.VERSION_6;
		} else {
			return EQIpProtocol.UNKNOWN;
		}
	}

	public void clear() {
		mInternetServiceProvider = null;
		mPublicProtocolIpAddress = EQIpProtocol.UNKNOWN;
		mPublicIpAddress = null;
	}

	@Nullable
	public String getInternetServiceProvider() {
		return mInternetServiceProvider;
	}

	@Nullable
	public String getPublicIpAddress() {
		return mPublicIpAddress;
	}

	@NonNull
	public EQIpProtocol getPublicProtocolIpAddress() {
		return mPublicProtocolIpAddress;
	}

	public void setInternetServiceProvider(@Nullable String internetServiceProvider) {
		this.mInternetServiceProvider = internetServiceProvider;
	}

	public void setPublicIpAddress(@Nullable String mPublicIpAddress) {
		this.mPublicIpAddress = mPublicIpAddress;
	}

	public void setPublicProtocolIpAddress(@NonNull EQIpProtocol publicProtocolIpAddress) {
		this.mPublicProtocolIpAddress = publicProtocolIpAddress;
	}

	/**
	 * Derives both the address text and the protocol from the same InetAddress so they stay
	 * consistent; a null address gives null text and UNKNOWN.
	 */
	public IpModel(@Nullable String internetServiceProvider, @Nullable InetAddress inetAddress) {
		this(
				internetServiceProvider,
				hostAddress(inetAddress),
				protocolOf(inetAddress)
		);
	}

	public IpModel(@Nullable String internetServiceProvider, @Nullable String ipAddress, @NonNull EQIpProtocol ipProtocol) {
		this.mInternetServiceProvider = internetServiceProvider;
		this.mPublicIpAddress = ipAddress;
		this.mPublicProtocolIpAddress = ipProtocol;
	}

	/**
	 * Field-by-field copy; the fields are Strings and an enum, so the new model shares no mutable
	 * state with the source.
	 */
	public IpModel(@NonNull IpModel model) {
		this.mInternetServiceProvider = model.getInternetServiceProvider();
		this.mPublicProtocolIpAddress = model.getPublicProtocolIpAddress();
		this.mPublicIpAddress = model.getPublicIpAddress();
	}

	//•••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
	//EQKpiEventInterface implementation
	@Override
	public String formatString() {
		return null;
	}

	@Override
	public int getIntValue() {
		return 0;
	}

	@Override
	public int getEventId() {
		return 0;
	}

	@Override
	public long getDate() {
		return 0;
	}

}
