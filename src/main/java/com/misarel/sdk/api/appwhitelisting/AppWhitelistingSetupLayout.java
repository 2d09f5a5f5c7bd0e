/*
 * A frame layout whose styled XML attributes name two of its views: a button that opens
 * OEM-specific settings and a skip button. The base class calls onStyleableAttrInit, which stores
 * an AttrViewRef for each attribute. The getters resolve those references through value(). Both
 * fields stay null until attribute init has run, so the getters can only be used after the base
 * class has called onStyleableAttrInit.
 */
package com.misarel.sdk.api.appwhitelisting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.AttrViewRef;
import com.misarel.mx.android.uiUtil.StyledLayoutBase;
import com.misarel.sdk.oem.byu.R;

public final class AppWhitelistingSetupLayout extends StyledLayoutBase.FrameLayoutImpl
{
	private AttrViewRef<View> showOemSpecificSettingsButton;
	private AttrViewRef<View> skipButton;

	public AppWhitelistingSetupLayout(Context context)
	{
		super(context);
	}

	public AppWhitelistingSetupLayout(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AppWhitelistingSetupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public View getOemSpecificSettingsButton()
	{
		return this.showOemSpecificSettingsButton.value();
	}

	public View getSkipButton()
	{
		return this.skipButton.value();
	}

	@Override
	protected void onStyleableAttrInit(StyledLayoutBase.StyleableInitializer styleableInitializer)
	{
		// The lambda gets an initializer bound to the AppWhitelistingSetupLayout styleable set.
		// Each getViewRef takes the index of one attribute in that set and returns a reference to
		// the view it names, which is resolved later through value().
		styleableInitializer.initStyleable(R.styleable.AppWhitelistingSetupLayout, initializer -> {
			this.showOemSpecificSettingsButton = initializer.getViewRef(R.styleable.AppWhitelistingSetupLayout_showOemSpecificSettingsButton);
			this.skipButton = initializer.getViewRef(R.styleable.AppWhitelistingSetupLayout_skipButton);
		});
	}
}
