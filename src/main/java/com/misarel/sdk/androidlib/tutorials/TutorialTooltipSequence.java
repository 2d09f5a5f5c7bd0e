/*
 * Runs a step-by-step tutorial over views in one activity. The Builder collects a config and
 * element specs, and build hands clones of them to a new sequence. show starts at the first
 * element. Each step highlights the anchor view in a ViewHighlighterLayout, blocks activity
 * touches and shows a SimpleTooltip with the step's layout. The tooltip's back and next buttons
 * dismiss it and move one step. After the last step, the highlight and touch block are removed and
 * the finished callback runs.
 */
package com.misarel.sdk.androidlib.tutorials;

import android.app.Activity;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.miscUtil.AbstractCloneable;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

public final class TutorialTooltipSequence {

	private final InstanceConfig instanceConfig;
	private final ArrayList<ElementSpecs> elementSpecsList;

	/**
	 * Index of the step now shown; null until show is called.
	 */
	private Integer iFeaturedElement;

	private TutorialTooltipSequence(
			InstanceConfig instanceConfig,
			ArrayList<ElementSpecs> elementSpecsList) {

		this.instanceConfig = instanceConfig.clone();
		this.elementSpecsList = IterableOps.toArrayList(elementSpecsList, elementSpecs -> elementSpecs.clone());
	}

	public void show() {
		// A sequence can be started only once; a second show throws.
		if (iFeaturedElement != null) {
			throw new InvalidOperationException();
		}

		setFeaturedElement(0);
	}

	private void setFeaturedElement(int iSet) {
		// Selecting the current step again does nothing, so a highlight or tooltip is not added
		// twice.
		if (ObjectOps.genericEquals(iFeaturedElement, iSet)) {
			return;
		}

		// Clears the previous step's highlight and re-enables touches before the new step disables
		// them again.
		onCleanupFeaturedElement();
		iFeaturedElement = iSet;
		final ElementSpecs elementSpecs = elementSpecsList.get(iFeaturedElement);

		View anchorView = elementSpecs.anchorView;

		// highlight the anchor view.
		instanceConfig.tooltipRenderLayout.startViewHighlighting(anchorView);

		// disable activity touches.
		ViewOps.disableActivityTouches(true, instanceConfig.activity.getWindow());

		// build the tooltip
		SimpleTooltip tooltip =
				new SimpleTooltip.Builder(instanceConfig.activity)
						.arrowColor(instanceConfig.arrowColor)
						.arrowWidth(64f).arrowHeight(32f)
						.animated(false)
						.dismissOnOutsideTouch(false)
						.dismissOnInsideTouch(false)
						.transparentOverlay(true)
						.anchorView(elementSpecs.anchorView)
						.contentView(elementSpecs.layoutResId)
						.gravity(elementSpecs.anchorGravity)
						.onShowListener(shownTooltip -> {
							View btnBack = shownTooltip.findViewById(instanceConfig.backButtonId);
							// The back button is optional, so a step layout may leave it out.
							if (btnBack != null) {
								btnBack.setOnClickListener(view -> {
									shownTooltip.dismiss();
									onPrevious();
								});
							}

							View btnNext = shownTooltip.findViewById(instanceConfig.nextButtonId);
							btnNext.setOnClickListener(view -> {
								// Each button dismisses its own tooltip before moving, so only one
								// tooltip is on screen at a time.
								shownTooltip.dismiss();
								onContinue();
							});
						})
						.build();

		tooltip.show();
	}

	private void onCleanupFeaturedElement() {
		if (iFeaturedElement == null) {
			return;
		}

		ElementSpecs elSpecs = elementSpecsList.get(iFeaturedElement);

		instanceConfig.tooltipRenderLayout.stopViewHighlighting(elSpecs.anchorView);

		ViewOps.disableActivityTouches(false, instanceConfig.activity.getWindow());
	}

	private void onPrevious() {
		// Going back from the first step throws.
		if (iFeaturedElement == 0) {
			throw new InvalidOperationException();
		}

		setFeaturedElement(iFeaturedElement - 1);
	}

	private void onContinue() {
		if (iFeaturedElement == null) {
			throw new InvalidOperationException();
		}

		// With three elements, next on index 1 moves to 2, and next on index 2 fails the check (3
		// < 3) and ends the sequence.
		if (iFeaturedElement + 1 < elementSpecsList.size()) {
			setFeaturedElement(iFeaturedElement + 1);
		} else {
			// Ends without calling setFeaturedElement, so the index stays on the last step while
			// the highlight and touch block are removed.
			onCleanupFeaturedElement();
			ActionOps.invokeNullSafe(instanceConfig.onFinishedCallback);
		}
	}

	public static final class Builder {

		private final ArrayList<ElementSpecs> elementSpecsList = new ArrayList<>();
		private InstanceConfig instanceConfig;

		public Builder setConfig(InstanceConfig instanceConfig) {
			// Each setConfig call replaces the previous config.
			this.instanceConfig = instanceConfig.clone();
			return this;
		}

		public Builder setConfig(Initializer<InstanceConfig> configInitializer) {
			// The initializer receives a fresh InstanceConfig to fill in and return.
			return setConfig(configInitializer.initialize(new InstanceConfig()));
		}

		public Builder addElement(ElementSpecs elementSpecs) {
			elementSpecsList.add(elementSpecs.clone());
			return this;
		}

		public Builder addElement(Initializer<ElementSpecs> elementInitializer) {
			return addElement(elementInitializer.initialize(new ElementSpecs()));
		}

		public TutorialTooltipSequence build() {
			return new TutorialTooltipSequence(instanceConfig, elementSpecsList);
		}

		/**
		 * Convenience method that builds the sequence and starts it in one call.
		 */
		public void show() {
			build().show();
		}
	}

	public static final class InstanceConfig extends AbstractCloneable<InstanceConfig> {

		public ViewHighlighterLayout tooltipRenderLayout;
		public Activity activity;
		public Action onFinishedCallback;
		public int arrowColor;
		/**
		 * Ids of the back and next buttons, looked up in each step's tooltip content view.
		 */
		public int backButtonId;
		public int nextButtonId;
	}

	public static final class ElementSpecs extends AbstractCloneable<ElementSpecs> {
		public View anchorView;
		/**
		 * Passed unchanged to SimpleTooltip as the tooltip's placement around the anchor.
		 */
		public Integer anchorGravity;
		@LayoutRes public Integer layoutResId;
	}
}
