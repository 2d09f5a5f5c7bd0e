/*
 * Activity recognition settings; enabled defaults to false, which the provider reports as
 * SCENARIO_DISABLED.
 */
package com.v3d.android.library.location.gls.activity

import com.v3d.android.library.core.provider.InformationProviderConfiguration

class ActivityInformationProviderConfiguration(enabled: Boolean = false) : InformationProviderConfiguration(enabled)
