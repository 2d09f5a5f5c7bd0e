/*
 * Exposes the agent's settings to another process through a SettingsStub.Stub binder object. The
 * constructor builds that object once and stores it in the inherited delegate field, and
 * createDelegate hands it back. Each stub method forwards its call to the SettingsApi returned by
 * getSettings and returns that result unchanged. getSettings looks up the kernel's agent manager
 * again on every call. Where a method takes service mode and service as ints, the ints are turned
 * back into enum constants by ordinal before forwarding.
 */
package com.v3d.equalcore.inpc.server.binder;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.SettingsApi;
import com.v3d.equalcore.aidl.settings.SettingsStub;

/**
 * Implementation of the IPC resolver for the {@link SettingsStub}
 */
public class SettingsServer extends BaseProxy
{


	public SettingsServer()
	{
		// Object that links both processes.
		delegate = new SettingsStub.Stub()
		{

			@Override
			public EQBillingPeriod getBillingPeriod()
			{
				return getSettings().getBillingPeriod();
			}

			@Override
			public boolean isLocationEnabled() {
				return getSettings().isLocationEnabled();
			}

			@Override
			public boolean isLocationEnabled(int serviceMode, int service) {
				// Both ints are ordinals into EQServiceMode.values() and EQService.values(), so
				// the caller must use the same enum declaration order. For example, serviceMode 0
				// selects the first declared EQServiceMode. A negative or too-large index throws
				// ArrayIndexOutOfBoundsException.
				return getSettings().isLocationEnabled(EQServiceMode.values()[serviceMode], EQService.values()[service]);
			}

			@Override
			public boolean isMessagesEnabled() {
				return getSettings().isMessagesEnabled();
			}

			@Override
			public boolean isReportDataEnabled()
			{
				return getSettings().isReportDataEnabled();
			}

			@Override
			public boolean isReportDataEnabledInRoaming()
			{
				return getSettings().isReportDataEnabledInRoaming();
			}

			@Override
			public boolean isSurveyEnabled() {
				return getSettings().isSurveyEnabled();
			}

			@Override
			public boolean isTestsSynchronizationEnabled()
			{
				return getSettings().isTestsSynchronizationEnabled();
			}

			@Override
			public boolean isWiFiModeEnabled() {
				return getSettings().isWiFiModeEnabled();
			}

			@Override
			public boolean setBillingPeriod(EQBillingPeriod period) {
				// The period object is passed through as received, and the boolean is whatever
				// SettingsApi reports.
				return getSettings().setBillingPeriod(period);
			}

			@Override
			public boolean setLocationEnabled(boolean enable) {
				return getSettings().setLocationEnabled(enable);
			}

			@Override
			public boolean setLocationEnabled(int serviceMode, int service, boolean enable) {
				// Uses the same ordinal mapping as the two-argument isLocationEnabled, with the
				// same out-of-range failure.
				return getSettings().setLocationEnabled(EQServiceMode.values()[serviceMode], EQService.values()[service], enable);
			}

			@Override
			public boolean setMessageEnable(boolean enable) {
				return getSettings().setMessageEnable(enable);
			}

			@Override
			public boolean setReportDataEnabled(boolean enable)
			{
				return getSettings().setReportDataEnabled(enable);
			}

			@Override
			public boolean setReportDataEnabledInRoaming(boolean enable)
			{
				return getSettings().setReportDataEnabledInRoaming(enable);
			}

			@Override
			public boolean setSurveyEnabled(boolean enable) {
				return getSettings().setSurveyEnabled(enable);
			}

			@Override
			public boolean setTestsSynchronizationEnabled(boolean enable)
			{
				return getSettings().setTestsSynchronizationEnabled(enable);
			}

			@Override
			public boolean setWiFiModeEnabled(boolean enable) {
				return getSettings().setWiFiModeEnabled(enable);
			}

		};
	}

	/**
	 * @return reference to settings
	 */
	private SettingsApi getSettings() {
		// The kernel's agent manager serves as the SettingsApi. It is fetched on each call and
		// never stored in a field.
		return EQKernelApi.getKernel().getAgentManager();
	}

	/**
	 * @see BaseProxy#createDelegate()
	 */
	@Override
	protected Object createDelegate()
	{
		// Returns the stub built in the constructor, so every call yields the same object.
		return delegate;
	}

}
