/*
 * Builds ScaleAnimation instances through a staged fluent chain in which each interface exposes
 * only the next step. Start scale, end scale, both pivots and a duration must be given in that
 * order. The start delay and the two callbacks can be skipped because their stage interfaces
 * extend the next one. One private _Builder implements every stage and returns itself, keeping
 * scales and pivots in fields and timing and callbacks in a MiscSpecs. instantiate creates an
 * anonymous ScaleAnimation subclass that applies the timing on initialize and forwards initialize
 * and applyTransformation to the optional callbacks.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.misarel.mx.java.Property;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.time.TimeSpan;

public final class ScaleAnimationBuilder {
	
	public interface IDefStartScale {
		IDefEndScale setStartScale(float scalarXY);
		IDefEndScale setStartScale(float vectorX, float vectorY);
	}
	
	public interface IDefEndScale {
		IDefPivotPointX setEndScale(float scalarXY);
		IDefPivotPointX setEndScale(float vectorX, float vectorY);
	}
	
	public interface IDefPivotPointX {
		IDefPivotPointY setPivotPointX(float value, AnimationSpace space);
	}
	
	public interface IDefPivotPointY {
		IDefStartDelay setPivotPointY(float value, AnimationSpace space);
	}
	
	/**
	 * Extending IDefDuration lets callers go straight to setDuration with no delay.
	 */
	public interface IDefStartDelay extends IDefDuration {
		IDefDuration setStartDelay(TimeSpan startDelay);
		IDefDuration setStartDelayInSeconds(float seconds);
	}
	
	public interface IDefDuration {
		IDefInitializeCallback setDuration(TimeSpan duration);
		IDefInitializeCallback setDurationInSeconds(float seconds);
	}
	
	/**
	 * Both callback stages extend the following one, so either or both can be skipped before
	 * instantiate.
	 */
	public interface IDefInitializeCallback extends IDefApplyTransformationCallback {
		IDefApplyTransformationCallback setOnInitializeCallback(AnimationCallback.Initialize<ScaleAnimation> callback);
	}
	
	public interface IDefApplyTransformationCallback extends IInstantiateable {
		IInstantiateable setOnApplyTransformationCallback(AnimationCallback.ApplyTransformation<ScaleAnimation> callback);
	}
	
	public interface IInstantiateable {
		ScaleAnimation instantiate();
	}
	
	//////////////////////////////
	
	public static IDefStartScale newInstance() {return new _Builder();}
	
	private ScaleAnimationBuilder() {}
	
	//////////////////////////////
	
	private static final class MiscSpecs {
		@Nullable public TimeSpan startDelay;
		/**
		 * Never null once the chain reaches instantiate, since setDuration is a required stage and
		 * rejects null.
		 */
		public TimeSpan duration;
		
		@Nullable public AnimationCallback.Initialize<ScaleAnimation> onInitializeCallback;
		@Nullable public AnimationCallback.ApplyTransformation<ScaleAnimation> onApplyTransformationCallback;
		
		/**
		 * Copies references only, so the TimeSpan and callback objects are shared.
		 */
		public void copyStateFrom(MiscSpecs other) {
			this.startDelay = other.startDelay;
			this.duration = other.duration;
			this.onInitializeCallback = other.onInitializeCallback;
			this.onApplyTransformationCallback = other.onApplyTransformationCallback;
		}
	}
	
	private final static class _Builder
			implements
			IDefStartScale
			,IDefEndScale
			,IDefPivotPointX
			,IDefPivotPointY
			,IDefStartDelay
			,IDefDuration
			,IDefInitializeCallback
			,IDefApplyTransformationCallback
			,IInstantiateable
	{
		final private MiscSpecs miscSpecs = new MiscSpecs();
		
		private float startScaleX;
		private float startScaleY;
		
		private float endScaleX;
		private float endScaleY;
		
		private float pivotPointX;
		private AnimationSpace pivotPointXSpace;
		
		private float pivotPointY;
		private AnimationSpace pivotPointYSpace;
		
		/**
		 * A single scalar scales both axes alike, e.g. 0.5 gives 0.5 in X and in Y.
		 */
		@Override public IDefEndScale setStartScale(float scalarXY) {return setStartScale(scalarXY, scalarXY);}
		@Override public IDefEndScale setStartScale(float vectorX, float vectorY) {
			this.startScaleX = vectorX;
			this.startScaleY = vectorY;
			return this;
		}
		
		@Override public IDefPivotPointX setEndScale(float scalarXY) {return setEndScale(scalarXY, scalarXY);}
		@Override public IDefPivotPointX setEndScale(float vectorX, float vectorY) {
			this.endScaleX = vectorX;
			this.endScaleY = vectorY;
			return this;
		}
		
		/**
		 * The space's AssociatedConstant is later passed to ScaleAnimation as the pivot type for
		 * X, and value is read in that space.
		 */
		@Override public IDefPivotPointY setPivotPointX(float value, AnimationSpace space) {
			if (space == null)
				throw new NullArgumentException("space");
			
			this.pivotPointX = value;
			this.pivotPointXSpace = space;
			
			return this;
		}
		
		@Override public IDefStartDelay setPivotPointY(float value, AnimationSpace space) {
			if (space == null)
				throw new NullArgumentException("space");
			
			this.pivotPointY = value;
			this.pivotPointYSpace = space;
			
			return this;
		}
		
		@Override public IDefDuration setStartDelay(TimeSpan arg) {
			if (arg == null)
				throw new NullArgumentException();
			
			miscSpecs.startDelay = arg;
			return this;
		}
		
		/**
		 * Converts through TimeSpan.newSeconds, and initialize later turns the result into
		 * milliseconds.
		 */
		@Override public IDefDuration setStartDelayInSeconds(float arg) {return setStartDelay(TimeSpan.newSeconds(arg));}
		
		@Override public IDefInitializeCallback setDuration(TimeSpan arg) {
			if (arg == null)
				throw new NullArgumentException();
			
			miscSpecs.duration = arg;
			return this;
		}
		
		@Override public IDefInitializeCallback setDurationInSeconds(float arg) {return setDuration(TimeSpan.newSeconds(arg));}
		
		@Override public IDefApplyTransformationCallback setOnInitializeCallback(AnimationCallback.Initialize<ScaleAnimation> arg) {
			if (arg == null)
				throw new NullArgumentException();
			
			miscSpecs.onInitializeCallback = arg;
			return this;
		}
		
		@Override public IDefApplyTransformationCallback setOnApplyTransformationCallback(AnimationCallback.ApplyTransformation<ScaleAnimation> arg) {
			if (arg == null)
				throw new NullArgumentException();
			
			miscSpecs.onApplyTransformationCallback = arg;
			return this;
		}
		
		@Override public ScaleAnimation instantiate() {
			// Callbacks are read from this copy, so setting new ones on the builder afterwards
			// does not affect an animation already made.
			final MiscSpecs newInstanceMiscSpecs = new MiscSpecs();
			newInstanceMiscSpecs.copyStateFrom(miscSpecs);
			
			// The holder lets the overridden methods hand the created animation to the callbacks.
			final Property<ScaleAnimation> newInstanceHolder = Property.newNullable();
			// ScaleAnimation takes fromX, toX, fromY, toY, then the pivot type and value for X and
			// for Y, so the stored fields are interleaved by axis here.
			newInstanceHolder.set(new ScaleAnimation(startScaleX
					,endScaleX
					,startScaleY
					,endScaleY
					,pivotPointXSpace.AssociatedConstant
					,pivotPointX
					,pivotPointYSpace.AssociatedConstant
					,pivotPointY)
			{
				@Override
				public void initialize(int width, int height, int parentWidth, int parentHeight) {
					//MX: somehow this is done first
					super.initialize(width, height, parentWidth, parentHeight);
					{
						// Timing is applied after super.initialize, with the start offset set only
						// when a delay was given. Both values are set in milliseconds, e.g. a
						// duration of 0.25 seconds becomes 250.
						if (miscSpecs.startDelay != null)
							setStartOffset(miscSpecs.startDelay.toLong(TimeUnit.MILLISECONDS));
						setDuration(miscSpecs.duration.toLong(TimeUnit.MILLISECONDS));
						
						if (newInstanceMiscSpecs.onInitializeCallback != null)
							newInstanceMiscSpecs.onInitializeCallback.invoke(newInstanceHolder.get(), width, height, parentWidth, parentHeight);
					}
				}
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					//MX: somehow this is done first
					super.applyTransformation(interpolatedTime, t);
					{
						// Runs on each animation frame after the base transformation has been
						// written into t, so the callback sees or adjusts the result.
						if (newInstanceMiscSpecs.onApplyTransformationCallback != null)
							newInstanceMiscSpecs.onApplyTransformationCallback.invoke(newInstanceHolder.get(),interpolatedTime,t);
					}
				}
			});
			
			return newInstanceHolder.get();
		}
		
	}
}
