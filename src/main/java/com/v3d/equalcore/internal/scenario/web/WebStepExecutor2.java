/*
 * Runs one web-browsing measurement in a WebView and turns the page load into a web KPI part.
 * start() loads about:blank first. When that blank page finishes, the start time is recorded, the
 * timeout timer is armed and the normalized target URL is loaded. WebView and Chrome client
 * callbacks, forwarded by bindWebViewClients, track redirects, resources, errors and page
 * completion in shared fields, while two java.util.Timer threads fire the timeout and a settle
 * delay after each finished page. The ending paths converge on finishTest, which fills the KPI
 * part once and hands it to whichever listener the constructor received.
 */
package com.v3d.equalcore.internal.scenario.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQWebRawData;
import com.v3d.equalcore.internal.scenario.overlay.OverlayProgressHandler;
import com.v3d.equalcore.internal.scenario.step.web.listener.WebTaskListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebStepExecutor2{

	private static final String TAG = "V3D-EQ-WEB-SCENARIO";

	/**
	 * Delay before finishing the test once the page is finished.
	 */
	private static final long TEST_COMPLETE_DELAY = 4000L;

	/**
	 * End ids written to the KPI part by finishTest; any of them is replaced by
	 * TERMINATION_TIMEOUT when the session time reaches the configured limit.
	 */
	private static final int TERMINATION_SUCCEEDED = 1;

	private static final int TERMINATION_ERROR = 3;

	private static final int TERMINATION_TIMEOUT = 4;

	private static final int TERMINATION_FLOW_ABORT = 5;

	/**
	 * Web view to display content.
	 */
	private final WebView webView;

	/**
	 * Call back to listen the result of scenario.
	 */
	@Nullable
	private WebTaskListener stepListener;

	/**
	 * Set only by the overlay constructor, just as stepListener is set only by the other one;
	 * start and finishTest null-check both.
	 */
	@Nullable
	private OverlayProgressHandler.OverlayListener overlayListener;
	/**
	 * Test configuration.
	 */
	private WebStepConfig config;

	/**
	 * Kpi part to output.
	 */
	private final EQWebKpiPart kpiPart;

	/**
	 * Timing statistics of the test.
	 */
	private final WebKpiStats timing;

	/**
	 * Termination error code.
	 */
	private int errorCode = -1;

	/**
	 * Error detail
	 */
	private String detail = "\\N";

	/**
	 * Status monitoring for page finished.
	 */
	private boolean pageFinished = false;

	/**
	 * End timestamp of the test.
	 */
	private long endTimestamp = -1;

	/**
	 * compute timeout spent by test
	 */
	private Timer timeoutTimer;

	/**
	 * compute delta timer
	 */
	private Timer deltaTimer;

	/**
	 * Main document being measured: set by start, replaced on each navigation in
	 * shouldOverrideUrl, compared with error and resource URLs to tell main-page failures from
	 * sub-resource ones, and cleared by finishTest.
	 */
	private String currentUrl = null;

	/**
	 * True from onPageStarted2 until a non-blank onPageFinished2; it sorts navigations into server
	 * or client redirects and tells the timeout task whether it must stop the load itself.
	 */
	private boolean loading = false;

	/**
	 * Atomic because finishTest is reached both from Timer threads and from WebView callbacks; the
	 * first compareAndSet wins and later calls only log.
	 */
	private AtomicBoolean kpiFinalized = new AtomicBoolean(false);

	/**
	 * Set by the timeout task; later navigations and page finishes check it to end the test as a
	 * timeout.
	 */
	private boolean timedOut = false;

	/**
	 * Navigations seen while a page is loading count as server redirects, the rest as client
	 * redirects; both counts go into the termination code.
	 */
	private int serverRedirects = 0;

	private int clientRedirects = 0;

	/**
	 * @param webView Web view.
	 * @throws IllegalArgumentException Invalid argment given.
	 */
	public WebStepExecutor2(
			WebView webView,
			WebStepConfig config,
			@NonNull WebTaskListener callback)
			throws IllegalArgumentException {
		if (webView == null || config == null) {
			throw new IllegalArgumentException("Parameters can't be null");
		}

		this.webView = webView;
		this.kpiPart = new EQWebKpiPart();
		this.config = config;
		this.stepListener = callback;
		timing = new WebKpiStats();

		// Settings and client binding happen here, so the WebView is ready before start() is
		// called.
		configureWebView(webView);
		bindWebViewClients(webView, this);
	}

	/**
	 * Same setup as the other constructor, but the caller gets onStepProgress and onFinish on the
	 * overlay listener instead of onProgressStep and onEndTest.
	 */
	public WebStepExecutor2(
			WebView webView,
			WebStepConfig config,
			@NonNull OverlayProgressHandler.OverlayListener overlayListener)
			throws IllegalArgumentException {
		if (webView == null || config == null) {
			throw new IllegalArgumentException("Parameters can't be null");
		}

		this.webView = webView;
		this.kpiPart = new EQWebKpiPart();
		this.config = config;
		this.overlayListener = overlayListener;
		timing = new WebKpiStats();

		configureWebView(webView);
		bindWebViewClients(webView, this);
	}

	private void updateCacheContentLength()
	{
		// Per WebViewCache, the size is -1 when the cache database can't be read.
		WebViewCache cache = new WebViewCache(webView.getContext());
		timing.setContentSize(cache.getContentLength());
	}

	/**
	 * start delta timer if time spent is less than start delta.
	 */
	private void startDeltaTimer()
	{
		// The end instant is when the page finished, not when the task fires 4000 ms later;
		// onPageStarted2 resets it to -1 if another page starts meanwhile.
		endTimestamp = System.currentTimeMillis();
		deltaTimer = new Timer("TIMER_WebStepExecutor_StartDelta_" + System.currentTimeMillis());

		// If no new page starts within TEST_COMPLETE_DELAY the test ends as succeeded; a
		// redirect's onPageStarted2 cancels this timer, so the next page gets its own full delay.
		deltaTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Stop test
				finishTest(TERMINATION_SUCCEEDED);
				deltaTimer = null;
			}
		}, TEST_COMPLETE_DELAY);
	}

	/**
	 * start timeout timer
	 */
	private void startTimeoutTimer()
	{
		timeoutTimer = new Timer("TIMER_WebStepExecutor_StartTimeout_" + System.currentTimeMillis());
		// Armed when the blank page finishes, so the limit counts from the target load;
		// config.getTimeOut() is in seconds, e.g. 30 becomes 30000 ms.
		timeoutTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				timedOut = true;
				// An end instant already set by a finished page is kept; only when none exists
				// does the timeout moment become the end.
				if (endTimestamp == -1) {
					endTimestamp = System.currentTimeMillis();
				}
				EQLog.v(TAG, "Time out stop loading at : " + endTimestamp);
				// Otherwise the test is finished in onPageFinished.
				if (loading) {
					// force stopPageLoading, if webView is still loading after timeout
					stopPageLoading();
					finishTest(TERMINATION_TIMEOUT);
				}
			}
		}, config.getTimeOut() * 1000);
	}

	/**
	 * Cancel delta timer
	 */
	private void cancelDeltaTimer()
	{
		// The local copy keeps the check and the cancel on the same Timer even if the timer task
		// clears the field at the same time.
		Timer timer = deltaTimer;
		if (timer != null) {
			timer.cancel();
			deltaTimer = null;
		}
	}

	/**
	 * cancel timeout timer
	 */
	private void cancelTimeoutTimer()
	{
		Timer timer = timeoutTimer;
		if (timer != null) {
			timer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * Force the page loading to stop.
	 */
	public void stopPageLoading()
	{
		// Stop page loading.
		webView.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the WebView's thread because stopPageLoading is also called from Timer
				// threads.
				webView.stopLoading();
			}
		});
	}

	/**
	 * The navigation becomes the new main document. After a timeout the test ends and true is
	 * returned, so the WebView drops the navigation; otherwise false lets it proceed.
	 */
	public boolean shouldOverrideUrl(WebView view, String url)
	{
		EQLog.v(TAG, "WebViewClient/shouldOverrideUrlLoading: " + view.getOriginalUrl() + ", url: " + url);
		if (loading) {
			serverRedirects++;
		} else {
			clientRedirects++;
		}
		currentUrl = url;

		// stop loading if time is out
		if (timedOut) {
			finishTest(TERMINATION_TIMEOUT);
		}

		return timedOut;
	}

	public void onPageStarted2(WebView view, String url, Bitmap favicon)
	{
		// A starting page cancels any pending completion, so a redirect chain keeps the test open
		// until its last page has settled.
		EQLog.v(TAG, "WebViewClient/onPageStarted: " + view.getOriginalUrl() + ", url: " + url);
		loading = true;
		// start normally sets currentUrl already; this only fills it when it is null and the page
		// isn't the blank one.
		if (currentUrl == null) {
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
		}
		endTimestamp = -1;
		cancelDeltaTimer();
	}

	public void onPageFinished2(WebView view, String url)
	{
		long timestamp = System.currentTimeMillis();
		EQLog.v(TAG, "WebViewClient/onPageFinished: " + view.getOriginalUrl() + ", url: " + url + ", timestamp: " + timestamp);
		// The blank page loaded by start marks the measurement start, so timing begins before the
		// target URL is requested.
		if (url.equals("about:blank")) {
			timing.recordStart();
			timing.setStartTime(timestamp);

			// start timer to stop test if it is in timeout
			startTimeoutTimer();

			// now that the blank page is displayed, load the target url
			webView.loadUrl(currentUrl);
		} else {
			// For a real page, a timeout ends the test at once; otherwise the page is marked
			// finished and the delta timer decides completion.
			loading = false;

			if (timedOut) {
				finishTest(TERMINATION_TIMEOUT);
			} else {
				pageFinished = true;
				timing.recordEnd();

				startDeltaTimer();
			}
		}
	}

	public void onProgressChanged2(WebView view, int newProgress) {
		EQLog.v(TAG, "WebChromeClient/onProgressChanged: " + view.getOriginalUrl() + ", progress: " + newProgress);
		// Discard "about:blank" load.
		if ("about:blank".equalsIgnoreCase(view.getUrl())) {
			return;
		}

		timing.recordEnd();
	}

	public void onLoadResource2(WebView view, String url) {
		EQLog.v(TAG, "WebViewClient/onLoadResource: " + view.getOriginalUrl() + ", url: " + url);
		// Resources count only while the WebView's original URL equals currentUrl, which keeps
		// blank-page and earlier-page loads out of the statistics.
		if (currentUrl != null && currentUrl.equals(view.getOriginalUrl())) {
			timing.recordEnd();
			timing.addElement(url);
		}
	}

	/**
	 * An error on the main document ends the test with the WebView error code; errors on other
	 * URLs only raise the error count.
	 */
	public void onReceivedErrorCode(WebView view, int errorCode, String description, String failingUrl)
	{
		EQLog.v(TAG, "WebViewClient/onReceivedError: " + view.getOriginalUrl() + ", errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);

		// Abort the step on failing url error
		if (failingUrl != null && failingUrl.equals(currentUrl)) {
			terminateWithError(errorCode);
		} else {
			timing.incrementErrorCount();
		}
	}

	/**
	 * Same rule for the request-based callback, using the request URL and the WebResourceError
	 * code.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void onReceivedResourceError(WebView view, WebResourceRequest resourceRequest, WebResourceError error) {
		EQLog.v(TAG, "WebViewClient/onReceivedError: " + view.getOriginalUrl() + ", resourceRequest: " + resourceRequest.getUrl() + ", error: " + error.toString());

		// Abort the step on failing url error
		if (resourceRequest.getUrl() != null && resourceRequest.getUrl().toString().equals(currentUrl)) {
			terminateWithError(error.getErrorCode());
		} else {
			timing.incrementErrorCount();
		}
	}

	/**
	 * An HTTP error status on the main document still ends the test as succeeded, with the status
	 * (for example 404) kept in errorCode for the termination code; other URLs only raise the
	 * error count.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onReceivedHttpError2(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		EQLog.v(TAG, "WebViewClient/onReceivedHttpError: " + view.getOriginalUrl() + ", request: " + request.getMethod() + ", URL: " + request.getUrl() + ", errorResponse: " + errorResponse.getStatusCode());

		if (request.getUrl() != null && request.getUrl().toString().equals(currentUrl)) {
			endTimestamp = System.currentTimeMillis();
			errorCode = errorResponse.getStatusCode();

			// Stop page loading.
			stopPageLoading();
			finishTest(TERMINATION_SUCCEEDED);
		} else {
			timing.incrementErrorCount();
		}
	}

	/**
	 * Any SSL error ends the test with the primary error as its code, whatever URL raised it.
	 */
	public void onReceivedSslError2(WebView view, SslErrorHandler handler, SslError error) {
		EQLog.v(TAG, "WebViewClient/onReceivedSslError: url=" + error.getUrl() + ", originalUrl=" + view.getOriginalUrl()  + ", handler: " + handler + ", error: " + error.getPrimaryError());
		terminateWithError(error.getPrimaryError());
	}

	public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Geolocation is denied, and retain false keeps the answer from being remembered.
		callback.invoke(origin, false, false);
	}

	/**
	 * JavaScript dialogs get no UI: alerts, prompts and confirms are cancelled while
	 * onbeforeunload is confirmed, and returning true tells the WebView each dialog is handled.
	 */
	public boolean cancelJsAlert(WebView view, String url, String message, JsResult result) {
		result.cancel();
		return true;
	}

	public boolean confirmJsDialog(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	public boolean cancelJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.cancel();
		return true;
	}

	public boolean cancelJsConfirm(WebView view, String url, String message, JsResult result) {
		result.cancel();
		return true;
	}

	/**
	 * Configure the web view.
	 *
	 * @param webView The web view to configure.
	 */
        @SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// No cache, so every run loads the content from the network; JavaScript, DOM storage and
		// database storage are on, while automatic windows, multiple windows, geolocation and zoom
		// are off.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setGeolocationEnabled(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Zoom out the content to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);

		// Disable interaction.
		webView.setClickable(false);
		webView.setEnabled(false);
	}

	/**
	 * Evaluate a script on the current page and log the navigation timings it returns.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void evaluateCurrentPageScript() {
		// Quoting turns the URL into a JavaScript string literal; it is read here, before
		// finishTest clears currentUrl.
		String currentPage = "\"" + currentUrl + "\"";
		// The placeholders become the current time in ms and the quoted URL; the script returns
		// them with the page location and two performance.timing marks, and the result is only
		// logged.
		final String script = "(function() {    var previousNavigationStart = %%START%%;    var currentPage = %%CURRENT%%;    return {        currentPage: currentPage,        previousNavigationStart: previousNavigationStart,        location: window.location,        navigationStart: window.performance.timing.navigationStart,        domContentLoadedEventEnd: window.performance.timing.domContentLoadedEventEnd    }})();"
				.replace("%%START%%", Long.toString(System.currentTimeMillis())).replace("%%CURRENT%%", currentPage);
		webView.post(new Runnable() {
			@Override
			public void run() {
				// evaluateJavascript needs KitKat, which finishTest checks; any exception is
				// logged instead of escaping the posted Runnable.
				try {
					webView.evaluateJavascript(script, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							EQLog.v(TAG, "JS return: " + value);
						}
					});
				} catch (Exception e) {
					EQLog.w(TAG, "Error executing JS (" + e + ")");
				}
			}
		});
	}

	/**
	 * Normalize a URL.
	 *
	 * @param url The URL to normalize.
	 * @return The normalized URL.
	 */
	private String normalizeUrl(String url) {
		String normalizedURL = "";
		try {
			URL urlNormalized = new URL(url);
			normalizedURL = urlNormalized.getProtocol() + "://" + urlNormalized.getHost() + (urlNormalized.getPort() != -1 ? ":" + urlNormalized.getPort() : "") + ("".equals(urlNormalized.getFile()) ? "/" : urlNormalized.getFile());
		} catch (MalformedURLException e) {
			EQLog.w(TAG, e.getMessage());
			normalizedURL = "http://" + url;
		}

		return normalizedURL;
	}

	/**
	 * Start web step execution
	 */
	public void start() {
		// Callbacks compare against this normalized form, while the KPI part keeps the URL as
		// configured.
		currentUrl = normalizeUrl(config.getUrl());

		// Clear content before loading.
		webView.loadUrl("about:blank");

		// Set probe config in kpi part
		kpiPart.setHttpUrl(config.getUrl());
		kpiPart.setTimeout(config.getTimeOut());

		// Save raw datas
		if(stepListener != null)
			stepListener.onProgressStep(0, new EQWebRawData(currentUrl));
		// Only the listener given to the constructor is non-null; it receives progress 0 and raw
		// data with the normalized URL.
		if(overlayListener != null)
			overlayListener.onStepProgress(0, 0, new EQWebRawData(currentUrl));
	}

	/**
	 * Stop the step with an error code.
	 * @param code HTTP Error code.
	 */
	private void terminateWithError(int code) {
		// Errors record their own end instant; a failure after the timeout has fired is reported
		// as a timeout, not an error.
		endTimestamp = System.currentTimeMillis();
		errorCode = code;
		stopPageLoading();
		finishTest(timedOut ? TERMINATION_TIMEOUT : TERMINATION_ERROR);
	}

	/**
	 * Abort Web Task with reason
	 * @param reason Reason to abort
	 */
	public void abortWithDetail(String reason) {
		// A detail other than the default makes finishTest put this reason in the termination
		// code.
		detail = reason;
		endTimestamp = System.currentTimeMillis();
		// stop webview loading
		stopPageLoading();

		finishTest(TERMINATION_FLOW_ABORT);
	}

	/**
	 * Finish the step.
	 *
	 * @param terminationId Termination id.
	 */
	private void finishTest(int terminationId) {
		EQLog.v(TAG, "end loading web page (Termination ID: " + terminationId + ", duration time: " + (endTimestamp - timing.getStartTime()) + " ms, WebView size: " + webView.getHeight() + "/" + webView.getWidth() + ")");

		// Timers, WebView callbacks and abortWithDetail can all reach this point; only the first
		// caller fills the KPI part.
		if(kpiFinalized.compareAndSet(false, true)) {
			// Evaluate page script to get navigation timings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				evaluateCurrentPageScript();
			}

			// Timers are cancelled and currentUrl is cleared after the script is built, so no
			// timer fires later and later callbacks no longer match the main document.
			cancelDeltaTimer();
			cancelTimeoutTimer();
			currentUrl = null;

			timing.setEndTime(endTimestamp);
			timing.recordEnd();

			updateCacheContentLength();

			long timeout = config.getTimeOut() * 1000;
			if (terminationId == TERMINATION_TIMEOUT) {
				// Timeout runs also pass the limit in ms to applyTo.
				timing.applyTo(kpiPart, timeout);
			} else {
				timing.applyTo(kpiPart);
			}

			// Session time is capped to the limit, e.g. 31200 ms with a 30 s limit becomes 30000,
			// and the end id becomes timeout even for a succeeded page.
			if (kpiPart.getSessionTime() >= timeout) {
				kpiPart.setSessionTime(timeout);
				terminationId = TERMINATION_TIMEOUT;
			}
			kpiPart.setEndId(terminationId);
			EQLog.w(TAG, "test ended, abort details ? : " + detail);
			// Abort uses "Reason", the untouched default detail leaves the detail out, and any
			// other detail uses "Detail"; each form carries errorCode (-1 when unset), the
			// page-finished flag and both redirect counts.
			if (terminationId == TERMINATION_FLOW_ABORT) {
				kpiPart.setTerminationCode("Reason : " + detail + " Error : " + errorCode +
						" Receive page finished : " + pageFinished +
						" Redirect server:" + serverRedirects + " Redirect client:" + clientRedirects);
			} else if ("\\N".equals(detail)) {
				kpiPart.setTerminationCode("Error : " + errorCode + " Receive page finished : " + pageFinished +
						" Redirect server:" + serverRedirects + " Redirect client:" + clientRedirects);
			} else {
				kpiPart.setTerminationCode("Detail : " + detail + " Error : " + errorCode +
						" Receive page finished : " + pageFinished +
						" Redirect server:" + serverRedirects + " Redirect client:" + clientRedirects);
			}
			kpiPart.setEndTimestamp(endTimestamp);

			// The finished KPI part goes to whichever listener was set.
			if(overlayListener != null)
				overlayListener.onFinish(kpiPart);
			if(stepListener != null)
				stepListener.onEndTest(kpiPart);
		} else {
			EQLog.i(TAG, "Already finalize kpi");
		}
	}

	/**
	 * Binding Web View Clients to access callbacks in callback step.
	 *
	 * @param webView Android Web View
	 */
	private void bindWebViewClients(WebView webView, final WebStepExecutor2 callback) {
		// Bind chrome client to web view.
		webView.setWebChromeClient(new WebChromeClient() {
			// Each client callback forwards to the executor method that handles the same event.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return callback.cancelJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return callback.confirmJsDialog(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return callback.cancelJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return callback.cancelJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				callback.onProgressChanged2(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback getcallback) {
				callback.onGeolocationPrompt(origin, getcallback);
			}
		});

		// Bind client to web view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				callback.onPageStarted2(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return callback.shouldOverrideUrl(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				callback.onLoadResource2(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				callback.onPageFinished2(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				callback.onReceivedErrorCode(view, errorCode, description, failingUrl);
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				callback.onReceivedResourceError(view, request, error);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				callback.onReceivedHttpError2(view, request, errorResponse);
			}

			@Override
			public void onReceivedSslError(
					WebView view,
					SslErrorHandler handler,
					SslError error) {
				callback.onReceivedSslError2(view, handler, error);
			}
		});
	}
}
