/*
 * Runs one video playback test: it loads a video into a YouTube player view, follows the player's
 * callbacks, samples this app's download byte counter, and reports progress and a final KPI to an
 * overlay listener. run and startTest check that the screen is on. beginTest then arms a timeout
 * timer and installs the player listener, and startPlayback loads the video, registers a
 * screen-off receiver and starts a ProgressTask that reschedules itself every second. Player state
 * changes drive the buffering and quality-duration accounting, while ProgressTask posts throughput
 * and latency samples to a main-looper handler. Every end of the test goes through the
 * synchronized finishTest, which the finished flag limits to one run; it closes the last quality
 * interval, releases the player and receiver, posts FINISH_RAW_DATA to stop timers, and hands
 * computeKpi's result to onFinish.
 */
package com.v3d.equalcore.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.dynatrace.android.callback.Callback;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.client.youtube.PlaybackQuality;
import com.v3d.equalcore.inpc.client.youtube.PlayerState;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerListener;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.kpi.part.EQVideoKpiPart;
import com.v3d.equalcore.internal.kpi.part.VideoQualityPercentile;
import com.v3d.equalcore.internal.kpi.rawdata.EQVideoRawData;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.scenario.overlay.OverlayProgressHandler;
import com.v3d.equalcore.internal.scenario.video.VideoKpiAggregator;
import com.v3d.equalcore.internal.scenario.step.video.latency.LatencyProbe;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to perform video tests.
 */
public class VideoTestSession implements Runnable  {
	private static final String TAG = "V3D-EQ-VIDEO-OCM";

	// Message sent when the start timeout expires
	static final int STOP_RAW_DATA = 1;

	// When a rawdata message is sent, this is its ID.
	static final int GENERIC_RAW_DATA = 2;

	// Message sent when the test is finished, to stop the timers
	static final int FINISH_RAW_DATA = 4;

	/**
	 * Bound to the main looper, so timeout, finish and raw-data work posted from the timer and
	 * executor threads runs on the main thread.
	 */
	private Handler handler;

	/**
	 * Collects timestamps, buffering counts and raw samples during the test; computeKpi turns them
	 * into the result in finishTest.
	 */
	@NonNull
	private VideoKpiAggregator kpi = new VideoKpiAggregator();

	private long qualityStartTime;
	private long qualityEndTime;
	/**
	 * Level 0 to 7 as mapped in onPlayerChangedToQuality; finishTest resets it to -1.
	 */
	private int qualityLevel;
	private int previousQualityLevel;
	private int qualityChangeCount = 0;
	private VideoQualityPercentile qualityPercentile = new VideoQualityPercentile();

	private boolean firstQuality = true;

	private Context context;

	/**
	 * Volatile because the timeout timer and the ProgressTask threads read it while player
	 * callbacks write it; it starts true so samples taken before playback count as buffering.
	 */
	private volatile boolean buffering = true;
	/**
	 * Set only by finishTest and cleared by run; player callbacks ignore events once it is true.
	 */
	private volatile boolean finished = false;

	private long bufferingDuration = 0;
	private long bufferingStartTime = 0;
	private final ScreenOffReceiver screenReceiver;
	/**
	 * Zero means there is no previous sample yet, so the next recordSample only sets the baseline.
	 */
	private long lastSampleTime = 0;
	private long lastSampleBytes = 0;
	/**
	 * Both come from player callbacks and feed the percentage computed in onPlayerPlayedTime and
	 * ProgressTask.
	 */
	private long durationMs = 0;
	private long positionMs = 0;
	
	private LatencyProbe latencyProbe;
	/**
	 * Baseline of ProgressTask's per-second byte deltas, separate from the recordSample baseline.
	 */
	private long lastCheckTime;
	private OverlayProgressHandler.OverlayListener callback;
	private int percentage;
	private long lastBytes;
	
	private EQVideoKpiPart kpiPart;
	private VideoStepConfig config;
	private Timer progressTimer;
	private Timer startTimeoutTimer;
	private ScheduledExecutorService executor;
	@VisibleForTesting
	PlayerState playerState = PlayerState.Unstarted;
	@Nullable
	private YoutubePlayerView playerView;
	private YoutubePlayerListener playerListener;

	/**
	 * Create a video test session.
	 * @param config Config to be used
	 * @param callback Callback to to notify of the test's progress
	 */
	public VideoTestSession(@NonNull YoutubePlayerView playerView, VideoStepConfig config, OverlayProgressHandler.OverlayListener callback) {
		this.context = playerView.getContext();
		screenReceiver = new ScreenOffReceiver();
		kpiPart = new EQVideoKpiPart();
		// The protocol stays "UNKNOWN" because nothing in this class sets it again.
		kpiPart.setProtocol("UNKNOWN");
		this.config = config;
		this.callback = callback;
		percentage = 0;
		this.playerView = playerView;
		this.handler = new VideoHandler(this);
	}
	
	@Override
	public void run() {
		// Cleared here because finishTest returns early while the flag is set.
		finished = false;
		startTest();
	}

	private void reportStartFailure() {
		kpiPart.setExtendedCode(0);
		// End code 2 marks a video that never started.
		finishTest(2, "The video could not be started.");
	}

	private void cancelProgressTimer() {
		EQLog.v(TAG, "releaseTimer()");
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		// Clearing the field makes repeated calls do nothing.
		progressTimer = null;
	}

	private void startPlayback() {
		EQLog.v(TAG, "startVideoPlayback");
		// Buffering goes false before loading, so the player's first Buffering state is a real
		// transition in setBuffering.
		buffering = false;


		try {

			// If building these options throws JSONException, the rest of the block is skipped and
			// only the start timeout armed in beginTest ends the test.
			JSONObject html5PlayerOptions = new JSONObject();
			html5PlayerOptions.put("controls", 0);
			html5PlayerOptions.put("playsinline", 0);
			html5PlayerOptions.put("autohide", 1);
			html5PlayerOptions.put("showinfo", 0);
			html5PlayerOptions.put("modestbranding", 1);
			html5PlayerOptions.put("rel", 0);
			html5PlayerOptions.put("enablejsapi", 1);

			if (playerView != null) {
				playerView.loadVideo(config.getVideoId(), html5PlayerOptions);
			}

			// Unregistered in finishTest, which guards the call because finishTest can run before
			// this registration happens.
			context.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			
			// Sets the baseline that the first ProgressTask run subtracts from.
			lastCheckTime = System.currentTimeMillis();
			lastBytes = DeviceUtils.getUidDownloadBytes(getAppUid());
			EQLog.i(TAG, "Start bytes " + DeviceUtils.getUidDownloadBytes(getAppUid()));
			
			// Rejected tasks are put back into the executor's queue instead of being dropped.
			executor = new ScheduledThreadPoolExecutor(20, VideoTestSession::queueRejectedRunnable);
			// ProgressTask reschedules itself, so only one chain of ticks runs even though the
			// pool has 20 core threads.
			if (!executor.isShutdown()) {
				executor.schedule(new ProgressTask(), 1000, TimeUnit.MILLISECONDS);
			} else {
				EQLog.w(TAG, "Thread Schedulor was shutdown while trying to schedule task");
			}
		} catch (IllegalStateException e) {
			EQLog.w(TAG, "" + e);
			// End code 5 is used for errors and aborts.
			finishTest(5, e.getLocalizedMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onVideoEnded() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}

		// Passing false closes the last interval as playback time before the test ends with code
		// 1.
		recordSample(false);
		finishTest(1, null);
	}

	private void onVideoPlaying() {
		if (playerView != null) {
			playerView.getAvailableQualityLevels(VideoTestSession::logQualities);
		}
		// Closes the buffering segment that began while the video was loading.
		setBuffering(false);
		EQLog.i(TAG, "Video Duration : " + this.durationMs + "ms");
		// The cast applies before the division, so 125500 ms becomes 125 seconds.
		kpiPart.setDuration((int) durationMs / 1000);
		// The quality timer restarts when playback begins, so loading time is not counted toward
		// the first quality.
		qualityStartTime = System.currentTimeMillis();
		kpi.setReproductionStart(System.currentTimeMillis());
	}

	private void setBuffering(boolean buffering) {
		EQLog.i(TAG, "setBuffering() : " + buffering);
		// Called on every invocation, even when the state does not change.
		kpi.markServiceAccessEnd(System.currentTimeMillis());
		// Only real transitions are counted and reported; repeated calls with the same value do
		// nothing else.
		if (this.buffering != buffering) {
			this.buffering = buffering;

			EQVideoRawData data = new EQVideoRawData();
			if (this.buffering) {
				// Each entry into buffering adds one to the count and opens a new segment.
				kpi.incrementCount();
				kpi.setSegmentStart(System.currentTimeMillis());
				bufferingStartTime = System.currentTimeMillis();
			} else {
				kpi.stopTiming();
				// On leaving buffering, the segment length is added; e.g. a start at 10000 and a
				// stop at 12500 add 2500 ms.
				bufferingDuration += System.currentTimeMillis() - bufferingStartTime;
			}
			data.setDurationBuffering(bufferingDuration);
			data.setIsBuffering(this.buffering);

			// The parameter now equals the new state, so the elapsed interval is tagged with the
			// previous state; entering buffering records it as playback.
			recordSample(!buffering);
			
			// Percentage -1 with code 200 reports a buffering change without a progress value.
			callback.onStepProgress(-1, 200, data);
		}


	}

	/**
	 * Start the test execution.
	 */
	public void startTest() {
		EQLog.v(TAG, "Start (" + finished + ")");
		if (!ScreenKpiProvider.isScreenOn(context)) {
			// The test never starts with the screen off; it ends at once with code 5.
			finishTest(5, "Screen is turned OFF");
		} else {
			beginTest(false);
		}
	}


	/**
	 * Drops the listener and, on the WebView's own thread, cycles it through pause and resume.
	 */
	public void resetWebView() {
		this.playerListener = null;

		if (playerView != null) {

			final WebView wv = playerView.getWebView();
			if (wv != null) {
				wv.post(() -> pauseResumeWebView(wv));
			}

		}
	}

	private void onBuffering(PlayerState oldPlayerState) {
		setBuffering(true);
		// The only difference between the two branches is the log line; both go through
		// setBuffering(true).
		if (oldPlayerState != PlayerState.Unknown) {
			EQLog.i(TAG, "Buffering count += 1");
		} else {
			EQLog.i(TAG, "Initial buffering = " + System.currentTimeMillis());
		}
	}

	/**
	 * Builds one raw sample covering the time and bytes since the previous call and adds it to the
	 * aggregator.
	 */
	private void recordSample(boolean currentBuffering) {

		EQVideoRawData data = new EQVideoRawData();

		long now = System.currentTimeMillis();
		long currentBytes = DeviceUtils.getUidDownloadBytes(getAppUid());


		// The first call only records the baseline and adds no sample.
		if (lastSampleTime != 0) {
			long duration = now - lastSampleTime;
			data.setDuration(duration);
			data.setIsBuffering(currentBuffering);
			data.setBytesTransfered(currentBytes - lastSampleBytes);
			kpi.addVideoRawData(data);
		}
		lastSampleTime = now;
		lastSampleBytes = currentBytes;
	}

	public void beginTest(boolean isMuted) {
		kpi.setSessionStart(System.currentTimeMillis());
		// Because this is nulled on every start, ProgressTask always uses measurePing.
		latencyProbe = null;
		startTimeoutTimer = new Timer("TIMER_VideoTask_StartTimeout_" + System.currentTimeMillis());
		// The timeout is given in seconds, e.g. 60 gives 60000 ms; when it fires it closes the
		// current sample and posts STOP_RAW_DATA, which ends the test with code 4.
		startTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				recordSample(buffering);
				handler.sendEmptyMessage(STOP_RAW_DATA);
			}
		}, config.getTimeOut() * 1000);

		kpiPart.setService(String.valueOf(config.getProvider()));
		// Provisional; finishTest overwrites it with the actual end code.
		kpiPart.setEndId(1);
		kpiPart.setVideoId(config.getVideoId());

		kpi.setServiceAccessStart(System.currentTimeMillis());
		// setActivityEnd gets the start time here and setActivityStart gets the end time later, so
		// the difference getActivityStart() - getActivityEnd() is positive.
		kpi.setActivityEnd(System.currentTimeMillis());
		kpi.setVolumeStart(getAppUid());

		if (playerView == null) {
			finishTest(5, "Failed to get YouTube Player view reference to launch test");
		} else {
			// Initialize the YouTubePlayer
			playerListener = createPlayerListener(isMuted);
			playerView.setYoutubePlayerViewHandler(playerListener);

			startPlayback();
		}
	}

	private static void logQualities(List<PlaybackQuality> playbackQualities) {
		EQLog.v(TAG, "found available qualities : "+playbackQualities.size());
		for (PlaybackQuality playbackQuality : playbackQualities) {
			EQLog.v(TAG, "found available quality : "+playbackQuality);
		}

		// Expects a non-empty list; an empty one makes get(0) throw IndexOutOfBoundsException.
		EQLog.v(TAG, "Best quality available: " + playbackQualities.get(0));
	}

	private static void pauseResumeWebView(WebView webView) {
		// pauseTimers and resumeTimers act on the JavaScript timers of all WebViews in the
		// process, not just this one.
		webView.onPause();
		webView.pauseTimers();

		webView.onResume();
		webView.resumeTimers();
	}

	@NonNull
	@VisibleForTesting
	YoutubePlayerListener createPlayerListener(boolean isMuted) {
		return new YoutubePlayerListener() {
			@Override
			public void onPlayerReady(YoutubePlayerView youtubePlayerView, double seconds) {
				super.onPlayerReady(youtubePlayerView, seconds);
				if (!finished) {
					EQLog.i(TAG, "onPlayerReady = [duration= " + seconds + "]");
					// Seconds become milliseconds, e.g. 212.5 becomes 212500.
					durationMs = (long) (seconds * 1000);

					EQVideoRawData rawData = new EQVideoRawData();
					rawData.setBytesTransfered(null);
					rawData.setDuration(durationMs);
					rawData.setIsBuffering(true);
					rawData.setPosition(0);
					// The first progress report: percentage 0, code 100, still buffering, with the
					// duration and no byte count.
					callback.onStepProgress(0, 100, rawData);

					if (isMuted) {
						// Muting happens before playVideo so no sound is played.
						youtubePlayerView.mute();
					}
					youtubePlayerView.playVideo();
				}
			}

			@Override
			public void onPlayerStateChanged(YoutubePlayerView youtubePlayerView, PlayerState playerState) {
				super.onPlayerStateChanged(youtubePlayerView, playerState);

				if (!finished) {
					PlayerState oldPlayerState = VideoTestSession.this.playerState;
					// Repeated reports of the same state are ignored, which also makes the Playing
					// state forced by each played-time tick a no-op after the first.
					if (oldPlayerState != playerState) {
						VideoTestSession.this.playerState = playerState;

						EQLog.i(TAG, "onPlayerStateChanged(old: " + oldPlayerState.toString() + ", new: " + playerState.toString() + ")");

						switch (VideoTestSession.this.playerState) {
							case Buffering:
								onBuffering(oldPlayerState);
								break;
							case Ended:
								onVideoEnded();
								break;
							case Playing:
								onVideoPlaying();
								break;
							case Unstarted:
								reportStartFailure();
								break;
							default:
								// Nothing to do
								break;
						}
					}
				}
			}

			@Override
			public void onPlayerChangedToQuality(YoutubePlayerView youtubePlayerView, PlaybackQuality playbackQuality) {
				super.onPlayerChangedToQuality(youtubePlayerView, playbackQuality);
				EQLog.i(TAG, "onPlayerChangedToQuality: " + playbackQuality.toString());

				if (!finished) {
					// HighRes and HD2160 share level 6, and HD1440 is level 7, above them; any
					// other value leaves qualityLevel unchanged.
					switch (playbackQuality) {
						case TINY:
							qualityLevel = 0;
							break;

						case SMALL:
							qualityLevel = 1;
							break;

						case MEDIUM:
							qualityLevel = 2;
							break;

						case LARGE:
							qualityLevel = 3;
							break;

						case HD720:
							qualityLevel = 4;
							break;

						case HD1080:
							qualityLevel = 5;
							break;

						case HighRes:
						case HD2160:
							qualityLevel = 6;
							break;

						case HD1440:
							qualityLevel = 7;
							break;

						default:
							break;


					}

					if (qualityLevel != previousQualityLevel) {
						EQVideoRawData data = new EQVideoRawData();
						data.setQuality(qualityLevel);
						callback.onStepProgress(-1, 600, data);

						// The first reported quality only starts the timer and records the start
						// quality; no duration is added.
						if (firstQuality) {
							qualityStartTime = System.currentTimeMillis();
							firstQuality = false;

							kpiPart.setQualityStart(qualityLevel);
						} else {
							qualityChangeCount++;
							qualityEndTime = System.currentTimeMillis();
							long duration = qualityEndTime - qualityStartTime;

							// The time spent at the previous level goes to its bucket in whole
							// seconds, and only when it exceeds one second: 4500 ms adds 4, while
							// 1000 ms adds 0.
							qualityPercentile.addVideoQualityPercentile(qualityToLevel(previousQualityLevel), duration > 1000 ? duration / 1000 : 0);
							qualityStartTime = qualityEndTime;
						}

						previousQualityLevel = qualityLevel;
					}
				}
			}


			@Override
			public void onPlayerPlayedTime(YoutubePlayerView youtubePlayerView, float second) {
				super.onPlayerPlayedTime(youtubePlayerView, second);

				if (!finished) {
					// Each tick forces the Playing state, so the first tick triggers
					// onVideoPlaying if the player has not reported it.
					onPlayerStateChanged(youtubePlayerView, PlayerState.Playing);

					positionMs = (long) (second * 1000);
					EQLog.i(TAG, "onPlayerPlayedTime: " + positionMs + "ms");
					if (durationMs > 0) {
						// Integer percentage, e.g. position 30000 ms of 120000 ms gives 25; it
						// stays 0 until the duration is known.
						percentage = (int) ((positionMs * 100 / durationMs));
					} else {
						percentage = 0;
					}

					EQLog.v(TAG, "Duration : " + durationMs + " , Position : " + positionMs + ", Percentage : " + percentage + "%");

					EQVideoRawData data = new EQVideoRawData();
					data.setDuration(durationMs != 0 ? durationMs : null);
					data.setPosition(positionMs != 0 ? (int) positionMs : 0);

					callback.onStepProgress(-1, 300, data);

					kpi.onEvent(percentage);

					// Once playback reaches 100%, record the end of the activity and stop sampling
					if (percentage == 100) {

						// Only exactly 100 matches; shutting down the executor stops the
						// ProgressTask chain because each run checks isShutdown before
						// rescheduling.
						kpi.setActivityStart(System.currentTimeMillis());
						kpi.setVolumeEnd(getAppUid());

						if (executor != null) {
							executor.shutdown();
							data = new EQVideoRawData();
							data.setBytesTransfered(kpi.getVolume());
							// The byte volume and the activity time go out with percentage 100 and
							// code 500.
							data.setActivityTime(kpi.getActivityStart() - kpi.getActivityEnd());

							callback.onStepProgress(100, 500, data);
						}

					}
				}
			}

		};
	}

	/**
	 * If an interrupt comes while waiting to re-queue, the task is dropped and only logged.
	 */
	private static void queueRejectedRunnable(Runnable r, ThreadPoolExecutor executor) {
		EQLog.d(TAG, "Thread Execution rejected, try to queue the runnable...");
		try {
			executor.getQueue().put(r);
		} catch (InterruptedException e) {
			EQLog.v(TAG, "Failed to queue runnable from executor");
		}
	}

	/**
	 * Runs on the main thread through FINISH_RAW_DATA.
	 */
	private void stopTimers() {
		EQLog.v(TAG, "disable timers");
		// Stop all timers
		if (startTimeoutTimer != null) {
			startTimeoutTimer.cancel();
		}
		if (executor != null) {
			// With the executor's default policy, a delayed ProgressTask already queued may still
			// run once; it then sees the shutdown and does not reschedule.
			executor.shutdown();
		}
		cancelProgressTimer();
		EQLog.v(TAG, "timers disabled");
	}



	/**
	 * Stop the video test with the specified message.
	 *
	 * @param endId End code of the test
	 * @param message Message giving details about the test status : success, error ...
	 */
	private synchronized void finishTest(int endId, @Nullable String message) {
		// Can be reached from the handler, the screen receiver and player callbacks; the lock
		// together with this flag makes only the first caller do the work.
		if (finished) {
			EQLog.w(TAG, "Test is already finishing");
			return;
		}
		finished = true;
		EQLog.v(TAG, "Test is finished");
		long now = System.currentTimeMillis();
		qualityEndTime = now;
		// Closes the interval of the last quality; if playback never started, the time is 0, so 0
		// seconds go to the bucket of previousQualityLevel.
		long duration = qualityStartTime != 0 ? now - qualityStartTime : 0;
		qualityPercentile.addVideoQualityPercentile(qualityToLevel(previousQualityLevel), duration > 1000 ? duration / 1000 : 0);

		kpiPart.setEndId(endId);
		kpiPart.setQualityEnd(qualityLevel);
		kpiPart.setQualityChangeNumber(qualityChangeCount);
		kpiPart.setVideoQualityPercentile(qualityPercentile);
		kpiPart.setTerminaisonCode(message);

		EQLog.v(TAG, "Quality start:" + kpiPart.getProtoQualityStart() + ", Quality end:" + kpiPart.getProtoQualityEnd() + ", number change:" + kpiPart.getProtoQualityChangeNumber());
		int counter = 1;
		for (int percentile : kpiPart.getProtoVideoQualityPercentile().getPercentile()) {
			EQLog.v(TAG, "percentile " + (counter++) + ": " + percentile + " seconds");
		}

		// The quality state goes back to its initial values, with qualityLevel set to -1.
		qualityStartTime = 0;
		qualityEndTime = 0;
		firstQuality = true;
		qualityChangeCount = 0;
		qualityLevel = -1;
		qualityPercentile = new VideoQualityPercentile();

		// Posted, so stopTimers runs on the main thread after this method returns.
		handler.sendEmptyMessage(FINISH_RAW_DATA);

		try {
			// Unregistering a receiver that was never registered throws, e.g. when the screen was
			// off at start.
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			EQLog.w(TAG, "Failed to stop screen receiver (" + e + ")");
		}

		if (playerView != null) {
			playerView.stopVideo();

			// With the reference cleared, a later beginTest on this session ends at once with code
			// 5.
			playerView = null;
		}
		cancelProgressTimer();
		kpi.setReproductionEnd(now);
		// Overwrites any value set when playback reached 100%, so the activity time runs to the
		// actual end.
		kpi.setActivityStart(now);

		resetWebView();
		kpi.setSessionEnd(now);
		EQLog.i(TAG, "Stop bytes " + DeviceUtils.getUidDownloadBytes(getAppUid()));
		kpi.setVolumeEnd(getAppUid());
		kpi.stopTiming();

		// Callback : report result + error message (if any)
		callback.onFinish(kpi.computeKpi(kpiPart));
	}
	
	/**
	 * Ends the test from outside with code 5 and the given message as its termination code.
	 */
	public void abortTest(String message) {
		EQLog.v(TAG, "abort session (" + message + ")");

		finishTest(5, message);
	}

	/**
	 * The UID passed to every byte-count read and to the volume start and end.
	 */
	public int getAppUid() {
		return context.getApplicationInfo().uid;
	}

	/**
	 * Runs on an executor thread about once per second, sends throughput to the listener, and
	 * posts the same sample to the handler for aggregation.
	 */
	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			long bytes = DeviceUtils.getUidDownloadBytes(getAppUid());
			long duration = now - lastCheckTime;
			long diffBytes = bytes - lastBytes;

			EQLog.w(TAG, "duration = " + duration + " ms , last bytes = " + lastBytes
					+ " , current bytes = " + bytes + " Diff = " + diffBytes + " bytes");

			lastCheckTime = now;
			lastBytes = bytes;
			EQVideoRawData data = new EQVideoRawData();
			// Only the listener payload treats deltas under 1000 bytes as 0, e.g. 800 becomes 0;
			// 1500 passes through.
			data.setBytesTransfered(diffBytes >= 1000 ? diffBytes : 0);
			data.setDuration(duration);
			data.setActivityTime(duration);
			data.setIsBuffering(buffering);

			callback.onStepProgress(percentage, 500, data);

			try {
				// Recomputed from the fields and 0 while either value is unknown, e.g. 60000 of
				// 120000 ms gives 50.
				int computedPercentage = durationMs > 0 && positionMs > 0 ? (int) ((positionMs * 100) / durationMs) : 0;

				kpi.onEvent(computedPercentage);

				// Once playback reaches 100%, record the end of the activity and stop sampling
				if (computedPercentage == 100) {
					kpi.setActivityStart(System.currentTimeMillis());
					kpi.setVolumeEnd(getAppUid());

					if (executor != null) {
						executor.shutdown();

						data = new EQVideoRawData();
						// This replacement sample carries the raw delta, and it is what gets the
						// latency and is posted to the handler below.
						data.setBytesTransfered(diffBytes);
						EQLog.d(TAG, "duration=" + duration + " bytes=" + diffBytes);
						data.setDuration(duration);
						data.setActivityTime(duration);
						data.setIsBuffering(buffering);

						callback.onStepProgress(computedPercentage, 500, data);
					}
				}
			} catch (IllegalStateException e) {
				EQLog.w(TAG, "Youtube player already released");
			}

			// Ticks continue only until the executor is shut down, either at 100% or by
			// stopTimers.
			if (executor != null && !executor.isShutdown()) {
				executor.schedule(new ProgressTask(), 1000, TimeUnit.MILLISECONDS);
			} else {
				EQLog.w(TAG, "Thread Schedulor was shutdown while trying to schedule task");
			}

			// Send the Latency test
			if (config.isLatencyEnabled()) {
				EQLog.d(TAG, "Run latency test on Video");

				// -1 means no measurement, and the sample's latency is left unset.
				long latency = -1;
				try {
					if (latencyProbe == null) {
						latency = measurePing("youtube.com");
					} else {
						// The probe is always reset to null when the test begins, so this path is not expected
						latencyProbe.measureLatency();
						throw new NullPointerException();
					}
				} catch (IOException e) {
					EQLog.d(TAG, "Ping failed : " + e.getMessage());
				}
				if (latency != -1) {
					data.setLatency(latency);
				}
			} else {
				EQLog.d(TAG, "No latency test will be launched ; deactivated in scenario");
			}

			// Hands the sample to the main thread, where handleRawData adds it to the aggregator.
			handler.sendMessage(handler.obtainMessage(GENERIC_RAW_DATA, data));
		}

		/**
		 * Returns the time taken by connect() only, with a 10 second connect timeout; the
		 * connection is always disconnected, and a failed connect throws IOException.
		 */
		private long measurePing(String host) throws IOException {
			long beforeConnection, afterConnection;

			HttpURLConnection connection = null;
			try {
				URLConnection urlConnection = new URL("http://" + host).openConnection();
				Callback.openConnection(urlConnection);
				connection = (HttpURLConnection) urlConnection;
				connection.setRequestProperty("Connection", "close");
				connection.setConnectTimeout(10 * 1000); // timeout 10 seconds
				beforeConnection = System.currentTimeMillis();
				connection.connect();
				afterConnection = System.currentTimeMillis();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			return afterConnection - beforeConnection;
		}
		
	}

	private static class VideoHandler extends WeakReferenceHandler<VideoTestSession> {
		VideoHandler(VideoTestSession owner) {
			// The main looper makes every dispatched message run on the UI thread.
			super(owner, Looper.getMainLooper());
		}

		@Override
		protected void dispatchMessage(@NonNull VideoTestSession owner, Message msg) {
			switch (msg.what) {

				case FINISH_RAW_DATA:
					owner.stopTimers();
					break;

				case STOP_RAW_DATA:
					// The timeout path: end code 4.
					owner.finishTest(4, null);
					break;

				case GENERIC_RAW_DATA:
					EQVideoRawData rawData = (EQVideoRawData) msg.obj;
					owner.handleRawData(rawData);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Throughput goes to the buffering or the playback percentile according to the buffering flag
	 * when the sample is handled, not the flag stored in the sample.
	 */
	private void handleRawData(@NonNull EQVideoRawData rawData) {
		EQLog.i(TAG, "Detail : " + rawData.getBytesTransfered() + " bytes transferred in " + rawData.getDuration()
				+ " ms with latency " + rawData.getLatency() + "(" + rawData.isBuffering() + ")");
		kpi.addRawData(rawData);

		if(buffering){
			kpi.getBufferingPercentile().addPercDl(rawData.getThroughput());
		} else {
			kpi.getReproductionPercentile().addPercDl(rawData.getThroughput());
		}
	}

	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turning the screen off ends the test with code 5.
			if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				finishTest(5, "Screen is turned OFF");
			}
		}
	}

	// Maps a quality level to its percentile index
	private int qualityToLevel(int videoQuality) {
		// Levels 0 and 1, and any other value such as -1, fall in bucket 0; levels 2 to 5 go to
		// buckets 1 to 4; levels 6 and 7 share bucket 5.
		switch (videoQuality) {
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			case 6:
			case 7:
				return 5;
			default:
				return 0;
		}
	}

}
