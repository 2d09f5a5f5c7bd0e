/*
 * Plays one timed canvas animation at a time on a CanvasFxView. It does this by registering its
 * own drawer at a given depth and a per-tick callback with a GuiUpdater, both tied to this
 * object's scope. Each tick advances a PlayableObject and requests a redraw, and each draw hands
 * the 0-to-1 playback time to the active specs' draw handler. playNewAnim replaces whatever is
 * running, and fillBefore and fillAfter add a held frame at the start or the end.
 */
package com.misarel.mx.android.uiUtil.canvasFx;

import android.graphics.Canvas;

import com.misarel.mx.android.uiUtil.GuiUpdater;
import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.AssertionFailureException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.mx.java.timeHandling.IPlaybackListener;
import com.misarel.mx.java.timeHandling.PlayableObject;

public final class CanvasFxAnimPlayer extends OwnableScopeObject {
	
	// bools
	private boolean isFillBeforePending;
	/**
	 * While true, the animation still counts as active after playback ends, which allows exactly
	 * one more draw of the final frame.
	 */
	private boolean isFillAfterPending;
	
	// objects
	private final PlayableObject playable;
	private CanvasFxAnimSpecs activeAnimSpecs;
	private final CanvasFxDrawer canvasFxDrawer;
	
	
	
	
	
	public CanvasFxAnimPlayer(CanvasFxView canvasFxView, int drawDepth, GuiUpdater guiUpdater) {
		
		this.playable = new PlayableObject();
		
		this.canvasFxDrawer = new CanvasFxDrawer() {
			@Override
			protected void onDraw(Canvas canvas) {
				
				if (!evaluateIsPlaybackActive())
					return;
				
				isFillBeforePending = false;
				
				activeAnimSpecs
					.drawHandler
					.onDraw(canvas, (float)playable.getCurrentPlaybackTime01());
				
				// A fillAfter animation reaches this point once past its end; clearing the flag
				// makes the check below drop the specs.
				if (!playable.isPlaybackActive()) {
					isFillAfterPending = false;
				}
				
				if (!evaluateIsPlaybackActive()) {
					activeAnimSpecs = null;
					isFillAfterPending = false;
				}
			}
		};
		
		this.playable.setListener(new IPlaybackListener() {
			@Override public void onPlaybackReset() { canvasFxDrawer.invalidate(); }
			@Override public void onPlaybackResumed() { canvasFxDrawer.invalidate(); }
			@Override public void onPlaybackPaused() { canvasFxDrawer.invalidate(); }
			// Runs onStopped before onCompleted; the invalidate lets a pending fillAfter frame be
			// drawn.
			@Override public void onPlaybackFinished() {
				if (activeAnimSpecs != null) {
					ActionOps.invokeNullSafe(activeAnimSpecs.onStopped);
					ActionOps.invokeNullSafe(activeAnimSpecs.onCompleted);
				}
				canvasFxDrawer.invalidate();
			}
		});
		
		{
			if (canvasFxView == null)
				throw new NullArgumentException("canvasFxView");
			if (guiUpdater == null)
				throw new NullArgumentException("guiUpdater");
			
			canvasFxView.addScopedAtDepth(this, canvasFxDrawer, drawDepth);
			guiUpdater.DeltaTimePassed.addScopedCallback(this, deltaTime -> onDeltaTimePassed(deltaTime));
		}
		
	}
	
	
	public void clearCurrentAnim() {
		if (evaluateIsPlaybackActive()) {
			ActionOps.invokeNullSafe(
				this.activeAnimSpecs
					.onStopped);
		}
		
		this.playable.pausePlayback();
		this.activeAnimSpecs = null;
		
		this.isFillBeforePending = false;
		this.isFillAfterPending = false;
	}
	
	
	public void playNewAnim(CanvasFxAnimSpecs animSpecs) {
		if (animSpecs == null)
			throw new NullArgumentException("animSpecs");
		
		try { animSpecs._assertIsUsable(); }
		catch (AssertionFailureException e) {
			throw new ArgumentStateException("animSpecs", e);
		}
		
		clearCurrentAnim();
		
		this.activeAnimSpecs = animSpecs.clone();
		
		this.isFillBeforePending = this.activeAnimSpecs.fillBefore;
		this.isFillAfterPending = this.activeAnimSpecs.fillAfter;
		
		TimeSpan duration = this.activeAnimSpecs.finiteDuration;
		
		// A finite duration restarts the clock from zero; a null duration only resets it, and
		// ticks never advance it, so the animation stays active and redraws every tick until
		// cleared.
		if (duration != null) {
			this.playable.setDuration(duration.toSecondsDouble());
			this.playable.restartPlayback();
		} else {
			this.playable.resetPlayback();
		}
	}
	/**
	 * Gives the initializer a fresh default specs object and plays whatever it returns, so a null
	 * return is rejected by the overload above.
	 */
	public void playNewAnim(Initializer<CanvasFxAnimSpecs> animSpecsInitializer) {
		CanvasFxAnimSpecs animSpecs = new CanvasFxAnimSpecs();
		animSpecs = animSpecsInitializer
			.initialize(animSpecs);
		playNewAnim(animSpecs);
	}
	
	
	
	
	
	// Utility
	
	
	private boolean evaluateIsPlaybackActive() {
		// Active means specs are present and the animation has infinite duration, has a pending
		// fillAfter frame, or is still playing; both the draw and tick paths gate on this.
		if (this.activeAnimSpecs == null)
			return false;
		
		// if infinite duration, always render the current frame
		{
			if (this.activeAnimSpecs.finiteDuration == null)
				return true;
		}
		
		// if still set to respect 'fillAfter', always render the current frame
		{
			if (this.isFillAfterPending)
				return true;
		}
		
		return this.playable.isPlaybackActive();
	}
	
	
	private void onDeltaTimePassed(double deltaTime) {
		if (this.activeAnimSpecs == null)
			return;
		
		// Time stays frozen until the first draw clears isFillBeforePending, and infinite
		// animations never advance.
		if (!this.isFillBeforePending) {
			if (this.activeAnimSpecs.finiteDuration != null) {
				this.playable.advanceTime(deltaTime);
			}
		}
		
		if (evaluateIsPlaybackActive()) {
			this.canvasFxDrawer.invalidate();
		}
	}
	
	
	
	
	
}
