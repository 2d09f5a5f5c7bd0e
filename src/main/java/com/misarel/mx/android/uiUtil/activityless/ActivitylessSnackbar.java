/*
 * Builds a snackbar-style view that lives inside a host FrameLayout instead of an activity window,
 * pinned to the bottom at full width and slid in and out by a vertical translate animation.
 * Instances come from a staged builder that takes a root view, then the ids of the message, action
 * row, action button and label views, in that fixed order, and looks all of them up only at the
 * last step. The message and an optional action are then set through chained setters, which throw
 * once disposal has begun.
 */
package com.misarel.mx.android.uiUtil.activityless;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.RefOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.sdk.oem.byu.R;

public class ActivitylessSnackbar extends ActivitylessDialogWrapper
{
	/**
	 * Each IDef interface is one builder stage whose single setter returns the next stage, so a
	 * snackbar can only be built after all five values are given in this order.
	 */
	public interface IDefRootView<TReturn>
	{
		TReturn setRootView(final View value);
	}
	
	public interface IDefMessageViewId<TReturn>
	{
		TReturn setMessageViewId(@IdRes final int value);
	}
	
	public interface IDefActionButtonRootId<TReturn>
	{
		TReturn setActionButtonRootId(@IdRes final int value);
	}
	
	public interface IDefActionButtonId<TReturn>
	{
		TReturn setActionButtonId(@IdRes final int value);
	}
	
	public interface IDefActionButtonLabelViewId<TReturn>
	{
		TReturn setActionButtonLabelViewId(@IdRes final int value);
	}
	
	private TextView messageView;
	private View actionButtonRoot;
	/**
	 * actionButton is cleared in onDestroyEnded, which is why setActionEnabled checks it for null.
	 */
	private View actionButton;
	private TextView actionButtonLabelView;
	
	//***************************************************************************************************************************************************************
	
	ActivitylessSnackbar(final IScopeHolder parent,
						 final FrameLayout hostViewGroup,
						 final View rootView,
						 final TextView messageView,
						 final View actionButtonRoot,
						 final View actionButton,
						 final TextView actionButtonLabelView)
	{
		super(parent, hostViewGroup, rootView);
		
		// The label view is left out of this check, so it is optional; setAction writes the label
		// only when it exists.
		if (RefOps.isAnyNull(hostViewGroup, rootView, messageView, actionButtonRoot, actionButton))
			throw new NullArgumentException();
		
		this.messageView = messageView;
		this.actionButtonRoot = actionButtonRoot;
		this.actionButton = actionButton;
		this.actionButtonLabelView = actionButtonLabelView;
		
		// The action row stays hidden until setAction supplies a label and a callback.
		actionButtonRoot.setVisibility(View.GONE);
	}
	
	//***************************************************************************************************************************************************************
	
	public static IDefRootView<IDefMessageViewId<IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>>>> newConstructor(final IScopeHolder parent,
																																							 final FrameLayout hostViewGroup)
	{
		return new IDefRootView<IDefMessageViewId<IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>>>>()
		{
			@Override
			public IDefMessageViewId<IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>>> setRootView(final View value)
			{
				return new IDefMessageViewId<IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>>>()
				{
					@Override
					public IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>> setMessageViewId(final int value2)
					{
						return new IDefActionButtonRootId<IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>>()
						{
							@Override
							public IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>> setActionButtonRootId(final int value3)
							{
								return new IDefActionButtonId<IDefActionButtonLabelViewId<ActivitylessSnackbar>>()
								{
									@Override
									public IDefActionButtonLabelViewId<ActivitylessSnackbar> setActionButtonId(final int value4)
									{
										return new IDefActionButtonLabelViewId<ActivitylessSnackbar>()
										{
											@Override
											public ActivitylessSnackbar setActionButtonLabelViewId(final int value5)
											{
												// All four ids are searched under the root view from
												// setRootView; if findViewFrom yields null for any
												// id but the label's, the constructor's null check
												// throws.
												return new ActivitylessSnackbar(parent,
																				hostViewGroup,
																				value,
																				ViewOps.findViewFrom(value, value2),
																				ViewOps.findViewFrom(value, value3),
																				ViewOps.findViewFrom(value, value4),
																				ViewOps.findViewFrom(value, value5));
											}
										};
									}
								};
							}
						};
					}
				};
			}
		};
	}
	
	public static ActivitylessSnackbar newDefault(final IScopeHolder parent,
												  final FrameLayout hostViewGroup)
	{
		// The same actionButton id is passed for both the button and its label, so one view serves
		// as both the click target and the text holder.
		return newConstructor(parent, hostViewGroup)
				.setRootView(ContextOps.inflateFrom(hostViewGroup.getContext(), R.layout.activityless_snackbar))
				.setMessageViewId(R.id.messageText)
				.setActionButtonRootId(R.id.actionButtonRoot)
				.setActionButtonId(R.id.actionButton)
				.setActionButtonLabelViewId(R.id.actionButton);
	}
	
	//***************************************************************************************************************************************************************
	
	public ActivitylessSnackbar setMessage(final String text)
	{
		// Each mutator checks disposal first, so a snackbar that has begun tearing down rejects
		// changes instead of touching views that may already be nulled.
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");
		if (text == null)
			throw new NullArgumentException();
		
		messageView.setText(text);
		return this;
	}
	
	public ActivitylessSnackbar setMessage(@StringRes final int resId)
	{
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");
		
		return setMessage(ContextOps.getStringResFrom(getRootView().getContext(), resId));
	}
	
	public ActivitylessSnackbar setAction(final String label, final Action onPrompted)
	{
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");
		if (RefOps.isAnyNull(label, onPrompted))
			throw new NullArgumentException();
		
		actionButtonRoot.setVisibility(View.VISIBLE);
		
		if (actionButtonLabelView != null)
			actionButtonLabelView.setText(label);
		// Each call replaces the earlier listener, so only the latest callback runs on a click.
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPrompted.invoke();
			}
		});
		return this;
	}
	
	public ActivitylessSnackbar setAction(@StringRes final int labelResId, final Action onPrompted)
	{
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");
		return setAction(ContextOps.getStringResFrom(getRootView().getContext(), labelResId), onPrompted);
	}
	
	public ActivitylessSnackbar setActionEnabled(final boolean value)
	{
		// Disabling is allowed at any time, but enabling is skipped once destroyed.
		if ((!isDestroyed() || !value) && actionButton != null)
			actionButton.setEnabled(value);
		return this;
	}
	
	//***************************************************************************************************************************************************************
	
	@Override
	protected int declareLayoutWidth()
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	@Override
	protected int declareLayoutHeight()
	{
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	protected int declareLayoutGravity()
	{
		return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	}
	
	@Override
	protected Animation instantiateAppearanceAnim()
	{
		// Slides up into place: the Y offset runs from 1.0 to 0.0 of the view's own height while X
		// stays at 0.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f)
		{
			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight)
			{
				super.initialize(width, height, parentWidth, parentHeight);
				// 0.1666 s times 1000 is 166.6, which the int cast truncates to 166 ms; fillAfter
				// keeps the view at its end position after the animation finishes.
				this.setDuration((int) (0.1666 * 1000));
				this.setFillAfter(true);
			}
		};
	}
	
	@Override
	protected Animation instantiateDismissalAnim()
	{
		// Dismissal and cancellation share one slide-down, so both exits look the same.
		return instantiateDisappearanceAnim();
	}
	
	@Override
	protected Animation instantiateCancellationAnim()
	{
		return instantiateDisappearanceAnim();
	}
	
	private Animation instantiateDisappearanceAnim()
	{
		// Mirror of the appearance animation: Y runs from 0.0 to 1.0 of its own height, moving the
		// view fully below its resting spot.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f)
		{
			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight)
			{
				super.initialize(width, height, parentWidth, parentHeight);
				this.setDuration((int) (0.1666 * 1000));
				this.setFillAfter(true);
			}
		};
	}
	
	//***************************************************************************************************************************************************************
	
	@Override
	protected void onDestroyEnded()
	{
		// The base teardown runs first, then the view references are dropped.
		super.onDestroyEnded();
		messageView = null;
		actionButtonRoot = null;
		actionButton = null;
	}
}
