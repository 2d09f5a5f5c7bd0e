/*
 * Static helpers that act on an Android Context: they restart the process, launch activities,
 * services and store or browser pages, and read typed resources and assets. They also fetch system
 * services, measure the display, read package version data, inflate layouts, convert length units
 * and show toasts from any thread. Each static method of ContextOps takes a Context first; the
 * only shared state is the private default ApplicationRestartOptions instance. Restart calls flow
 * from the options-taking overloads, which pick a launch strategy, down to one core overload that
 * runs the launch step and then exits the process.
 */
package com.misarel.mx.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.renderscript.Int2;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.AnyRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.DeprecatedOperationException;
import com.misarel.mx.java.exceptions.NonFatalExceptionHandler;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.miscUtil.IntFlags;
import com.misarel.mx.java.reflectionUtil.MethodOps;
import com.misarel.mx.java.reflectionUtil.TraceableAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ContextOps
{
    /**
     * Private, so the class is never instantiated and serves only as a holder of static helpers.
     */
    private ContextOps() {}



    /**
     * Core restart step that the other restart overloads reach. It finishes the task stack only on
     * a normal restart from an Activity, then hands the application context to
     * restartInitiationHandler to launch or schedule the next start, then ends the process. The
     * handler must finish its work before returning, since System.exit follows at once.
     */
    @PendingTests
    public static void forceApplicationRestart(Context context, boolean isCrashResponse, Action1<Context> restartInitiationHandler)
    {
        // Checked first, so a missing handler fails before any activity is finished or the process
        // exits.
        if (restartInitiationHandler == null) throw new NullArgumentException("restartInitiationHandler");

        Context applicationContext = context.getApplicationContext();

        // Skipped on a crash response, where the exit alone ends the process. Callers that pass an
        // application context never enter this branch, since that context is not an Activity.
        if ((!isCrashResponse) && (context instanceof Activity))
        {
            ((Activity) context).finishAffinity();
        }

        restartInitiationHandler.invoke(applicationContext);

        // Exit status 1 marks a crash response and 0 a normal restart; nothing after this call
        // runs.
        System.exit(isCrashResponse ? 1 : 0);
    }

    /**
     * Picks how postRestartIntent is launched from restartOptions, then delegates to the core
     * overload. A null restartOptions means the shared default: STANDARD_INTENT, not a crash
     * response. The caller's intent object is modified in place by the added flag.
     */
    @PendingTests
    public static void forceApplicationRestart(Context context, @Nullable ApplicationRestartOptions restartOptions, Intent postRestartIntent)
    {
        if (restartOptions == null)
        {
            restartOptions = ApplicationRestartOptions.__default;
        }

        // NEW_TASK is needed because the launch is made from the application context, which is not
        // an Activity and cannot start one into an existing task.
        postRestartIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        );

        switch (restartOptions.restartMethod)
        {
            // Rejected outright, so choosing this value never restarts the process.
            case debugOnly_NONE:
            {
                throw new DeprecatedOperationException();
            }

            // The start request is issued inside the handler, before System.exit runs.
            case STANDARD_INTENT:
            {
                forceApplicationRestart(
                    context,
                    restartOptions.isCrashResponse,
                    restartContext -> restartContext.startActivity(postRestartIntent)
                );

                break;
            }

            // The start is scheduled through AlarmManager instead, so the system fires it about
            // 100 ms later, after the process has exited.
            case PENDING_INTENT:
            {
                forceApplicationRestart(
                    context,
                    restartOptions.isCrashResponse,
                    restartContext ->
                    {
                        // Request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent
                        // only once.
                        PendingIntent pendingIntent =
                            PendingIntent.getActivity(
                                restartContext,
                                0,
                                postRestartIntent,
                                PendingIntent.FLAG_ONE_SHOT
                            );

                        // From KitKat on, set() may be deferred and batched, so setExact keeps the
                        // 100 ms delay. RTC uses wall-clock time, which matches
                        // System.currentTimeMillis().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            getAlarmManagerFrom(restartContext)
                                .setExact(
                                    AlarmManager.RTC,
                                    System.currentTimeMillis() + 100,
                                    pendingIntent
                                );
                        }
                        else
                        {
                            getAlarmManagerFrom(restartContext)
                                .set(
                                    AlarmManager.RTC,
                                    System.currentTimeMillis() + 100,
                                    pendingIntent
                                );
                        }
                    }
                );

                break;
            }

            // Reached by any restart method value not handled by the cases above.
            default:
            {
                throw new NotImplementedException(restartOptions.restartMethod);
            }
        }
    }


    /**
    * Forces this application to restart, via an intent.
    * The intent will be launched in a new task.
    *
    * The application will be killed once the intent is sent
    * to the system (i.e. "launched").
    */
    @PendingTests
    public static void forceApplicationRestart(Context context, Intent postRestartIntent)
    {
        forceApplicationRestart(context, (ApplicationRestartOptions) null, postRestartIntent);
    }


    /**
    * Restarts this application.
    */
    @PendingTests
    public static void forceFullApplicationRestart(Context context, @Nullable ApplicationRestartOptions restartOptions, Intent initialLaunchIntent)
    { forceApplicationRestart(context.getApplicationContext(), restartOptions, initialLaunchIntent); }



    /**
     * Passes null options, so the default non-crash STANDARD_INTENT restart applies.
     */
    public static void forceFullApplicationRestart(Context context, Intent initialLaunchIntent)
    { forceFullApplicationRestart(context.getApplicationContext(), null, initialLaunchIntent); }

    /**
     * Restarts into the package's main launch intent as reported by PackageManager.
     */
    @PendingTests
    public static void forceFullApplicationRestart(Context context, @Nullable ApplicationRestartOptions restartOptions)
    {
        Context applicationContext      = context.getApplicationContext();
        Intent  launchIntent            = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());

        forceFullApplicationRestart(
            applicationContext,
            restartOptions,
            launchIntent
        );
    }

    /**
     * The cast selects the options overload; a bare null would match both this and the Intent
     * overload.
     */
    @PendingTests
    public static void forceFullApplicationRestart(Context context) { forceFullApplicationRestart(context, (ApplicationRestartOptions) null); }



    public static void startNewTaskFrom(Context _this, Class<? extends Activity> activityToScheduleToLaunch)
    { _this.startActivity(IntentOps.newTaskIntent(_this, activityToScheduleToLaunch)); }


    public static void startActivityFrom(Context _this, Class<? extends Activity> activityToScheduleToLaunch)
    { _this.startActivity(new Intent(_this, activityToScheduleToLaunch)); }


    /**
     * A null value leaves the intent's flags unchanged. Otherwise the value is OR-ed in by
     * addFlags, so several flags can be passed combined in one int.
     */
    public static void startActivityFrom(Context _this, Class<? extends Activity> activityToScheduleToLaunch, @Nullable Integer additionalIntentFlagsNullable)
    {
        Intent intent = new Intent(_this, activityToScheduleToLaunch);

        if (additionalIntentFlagsNullable != null)
        {
            intent.addFlags(additionalIntentFlagsNullable);
        }

        _this.startActivity(intent);
    }


    /**
     * On API 26+, startForegroundService obliges the started service to call startForeground soon
     * after starting. Earlier levels lack that call, so they use startService. The intent must
     * already name its target service.
     */
    public static void __startForegroundCompatServiceFrom(Context _this, Intent intentExceptForServiceTargetClass)
    {
        //
        // Api level 26+
        //

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            _this.startForegroundService(intentExceptForServiceTargetClass);
        }
        else
        {
            _this.startService(intentExceptForServiceTargetClass);
        }
    }

    public static void startForegroundCompatServiceFrom(Context _this, Class<? extends Service> serviceToStart)
    { __startForegroundCompatServiceFrom(_this, new Intent(_this, serviceToStart)); }


    public static void stopServiceFrom(Context _this, Class<? extends Service> serviceToStop)
    { _this.stopService(new Intent(_this, serviceToStop)); }



    /**
     * Opens the store page for appPackage through the market: scheme. When no installed app
     * handles that scheme, it falls back to the https store page in a browser.
     */
    @PendingTests
    public static void startPlayStoreActivityFrom(Context context, String appPackage)
    {
        final Uri marketUri = Uri.parse("market://details?id=" + appPackage);

        Intent openPlayStore = new Intent(
            Intent.ACTION_VIEW,
            marketUri
        );

        openPlayStore
            .addFlags (   Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // startActivity throws ActivityNotFoundException when nothing resolves the market: intent.
        try
        {
            context.startActivity(openPlayStore);
        }
        catch (ActivityNotFoundException e)
        {
            final Uri httpUri   = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);
            Intent openBrowser  = new Intent(Intent.ACTION_VIEW, httpUri);

            // NO_HISTORY and MULTIPLE_TASK are always set here; NEW_DOCUMENT is added only at SDK
            // level S_V2 or higher.
            openBrowser.addFlags(new IntFlags()
                .add(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .add(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .addConditional(Intent.FLAG_ACTIVITY_NEW_DOCUMENT, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2))
                .getValue()
            );

            context.startActivity(openBrowser);
        }
    }



    /**
     * Each of these lookups resolves the id against the context's current resources and throws
     * Resources.NotFoundException for an unknown id.
     */
    public static boolean  getBoolResFrom (Context _this, @BoolRes int id)    { return _this.getResources().getBoolean (id); }
    public static int      getIntResFrom  (Context _this, @IntegerRes int id) { return _this.getResources().getInteger (id); }
    public static String   getStringResFrom(Context _this, @StringRes int id)  { return _this.getResources().getString  (id); }
    public static Drawable getDrawableResFrom(Context _this, @DrawableRes int id)  { return _this.getResources().getDrawable  (id); }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded as a bitmap.
     */
    public static Bitmap getBitmapResFrom(Context _this, @DrawableRes int id) { return BitmapFactory.decodeResource(_this.getResources(), id); }

    /**
     * Scales only when the source exceeds either limit, by the one factor that fits it within both,
     * so the aspect ratio is kept. For example, a 2000x1000 source with limits 500x500 gives
     * scale = min(500 / 2000, 500 / 1000) = 0.25, and the result is 500x250. A square source with
     * square limits is scaled to exactly the limits.
     */
    public static Bitmap getBitmapResWithMaxDimensionsFrom(Context _this, @DrawableRes int id, int maxWidth, int maxHeight)
    {
        Bitmap source = getBitmapResFrom(_this, id);

        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());

        // A scale of 1 or more means the source already fits, so it is returned as decoded and
        // never enlarged.
        if (scale < 1f)
        {
            // Math.max(1, ...) stops a very thin source from rounding to zero, which
            // createScaledBitmap rejects. For example, 4000x1 with limits 500x500 gives scale
            // 0.125 and height round(0.125) = 0, which is raised to 1.
            maxWidth  = Math.max(1, Math.round(source.getWidth() * scale));
            maxHeight = Math.max(1, Math.round(source.getHeight() * scale));

            Bitmap final_ = Bitmap.createScaledBitmap(source, maxWidth, maxHeight, true);

            // The decoded source is not returned, so its pixel memory is released here rather than
            // left to garbage collection.
            source.recycle();
            source = final_;
        }

        return source;
    }

    /**
     * Applies the same limit to both sides, so the longer side ends at or below maxDimensionSize.
     */
    public static Bitmap getBitmapResWithMaxDimensionSizeFrom(Context _this, @DrawableRes int id, int maxDimensionSize)
    { return getBitmapResWithMaxDimensionsFrom(_this, id, maxDimensionSize, maxDimensionSize); }


    public @ColorInt static int getColorResFrom(Context _this, @ColorRes int id)
    { return _this.getResources().getColor(id); }


    /**
     * With resolveRefs set to true, references are followed to the final value. getFloat then
     * reads that value's raw data as a float, which is meaningful for resources stored as floats.
     */
    public static float getFloatResFrom (Context _this, @DimenRes int id)
    {
        TypedValue v = new TypedValue();
        _this.getResources().getValue(id, v, true);
        return v.getFloat();
    }

    /**
     * Returns pixels, with the dimen's unit (dp, sp, mm and so on) already applied for the current
     * display metrics.
     */
    public static float getDimenResFrom(Context _this, @DimenRes int id) { return _this.getResources().getDimension(id); }

    /**
     * Math.round rounds half up: 10.5 px becomes 11 and 10.4 px becomes 10.
     */
    public static int getRoundedDimenResFrom(Context _this, @DimenRes int id) { return Math.round(getDimenResFrom(_this, id)); }


    public static String getResourceNameFrom(Context _this, @AnyRes int id)
    { return _this.getResources().getResourceName(id); }


    /**
     * Same as getResourceNameFrom, except that an id with no resource yields null instead of
     * Resources.NotFoundException.
     */
    @Nullable
    public static String getResourceNameNullableFrom(Context _this, @AnyRes int id)
    {
        try
        {
            return getResourceNameFrom(_this, id);
        }
        catch (Resources.NotFoundException e)
        {
            return null;
        }
    }


    /**
    * <p>
    *   If it exists in the form "prefix/value", then the "prefix/" part is removed,
    *   otherwise the original full resource name is returned.
    * </p>
    */
    public static String getShortenedResourceNameFrom(Context _this, @AnyRes int id)
    {
        String fullName = getResourceNameFrom(_this, id);

        if (fullName == null) return null;
        // Names with no slash are returned unchanged.
        if (!fullName.contains("/")) return fullName;

        try
        {
            // For "pkg:type/name" this yields "name". A name ending in a slash splits into one
            // element, because split drops trailing empty strings; index 1 then throws, and the
            // catch returns the full name.
            return fullName.split("/")[1];
        }
        catch (Exception e)
        {
            return fullName;
        }
    }


    /**
    * @see ContextOps#getShortenedResourceNameFrom.
    */
    @Nullable
    public static String getShortenedResourceNameNullableFrom(Context _this, @AnyRes int id)
    {
        try
        {
            return getShortenedResourceNameFrom(_this, id);
        }
        catch (Resources.NotFoundException e)
        {
            return null;
        }
    }


    /**
     * Reads the platform's navigation_bar_height dimension by name, in pixels. This is the
     * configured size and says nothing about whether a bar is currently shown.
     */
    public static int getNavigationBarHeight(Context context)
    {
        int navigationBarHeight = 0;

        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, which leaves the height at 0.
        if (resourceId > 0)
        {
            navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return navigationBarHeight;
    }


    public static XmlResourceParser getAnimResParserFrom(Context _this, @AnimRes int id)
    { return _this.getResources().getAnimation(id); }


    /**
     * Opens assets/<name>.txt and returns its bytes decoded with the platform default charset. Any
     * IOException, including a missing asset, is rethrown as an unchecked RuntimeException.
     */
    public static String loadTextAssetFrom(Context context, String nameWithoutExtension)
    {
        try
        {
            InputStream is = context.getResources().getAssets().open(nameWithoutExtension + ".txt");

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(buffer);
            out.close();

            return out.toString();
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }


    /**
     * True only for PERMISSION_GRANTED; every other result gives false.
     */
    public static boolean isPermissionGrantedFor(Context context, String permissionName)
    { return (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED); }


    /**
     * Ties a receiver's lifetime to scope: the receiver is registered now and unregistered when
     * scope fires its destroy callbacks.
     */
    public static void registerScopedReceiver(Context context, IScopeHolder scope, BroadcastReceiver receiver, IntentFilter intentFilter)
    {
        if (scope == null)              throw new NullArgumentException("scope");
        // Rejected before registering, so a receiver is never registered against a scope that is
        // already destroyed.
        if (scope.__isDestroyed())      throw new ArgumentStateException("scope.__isDestroyed()");

        context.registerReceiver(
            receiver,
            intentFilter
        );

        // The callback unregisters through the same context used to register, as
        // unregisterReceiver requires.
        scope.addOnDestroyedEventCallback(
            () -> context.unregisterReceiver(receiver)
        );
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static AppOpsManager getAppOpsManagerFrom(Context _this)                 { return (AppOpsManager) _this.getSystemService(Context.APP_OPS_SERVICE); }
    public static ActivityManager getActivityManagerFrom(Context _this)             { return (ActivityManager) _this.getSystemService(Context.ACTIVITY_SERVICE); }
    public static PowerManager getPowerManagerFrom(Context _this)                   { return (PowerManager) _this.getSystemService(Context.POWER_SERVICE); }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static DisplayManager getDisplayManagerFrom(Context _this)               { return (DisplayManager) _this.getSystemService(Context.DISPLAY_SERVICE); }
    public static NotificationManager getNotificationManagerFrom(Context _this)     { return (NotificationManager)_this.getSystemService(Context.NOTIFICATION_SERVICE); }
    public static AlarmManager getAlarmManagerFrom(Context _this)                   { return (AlarmManager)_this.getSystemService(Context.ALARM_SERVICE); }
    public static ClipboardManager getClipboardManagerFrom(Context context)         { return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); }
    public static WindowManager getWindowManagerFrom(Context _this)                 { return (WindowManager) _this.getSystemService(Context.WINDOW_SERVICE); }

    /**
    * @deprecated Use getDefaultPhysicalDisplayResolutionFrom(...).
    */
    @Deprecated
    public static Point getDefaultDisplayResolutionFrom(Context _this)
    {
        Point point = new Point();
        getWindowManagerFrom(_this).getDefaultDisplay().getSize(point);
        return point;
    }


    /**
    * <p>
    *   Includes any virtual button ("navigation") panel
    *   in the resolution on API 17+ only.
    * </p>
    */
    public static Point getDefaultPhysicalDisplayResolutionFrom(Context _this)
    {
        Point point = new Point();

        Display display = getWindowManagerFrom(_this).getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // ( API 17+ only )
            display.getRealSize(point);
        }
        else
        {
            // ( Will exclude software navigation ("virtual button") panel on API <= 16. )
            display.getSize(point);
        }

        return point;
    }

    /**
    * <p>
    *   The value referenced by "resultDest.x" will be less than or equal
    *   to the value referenced by "resultDest.y".
    * </p>
    */
    public static void getPortraitModeDisplayResolution(Context subject, Int2 resultDest)
    {
        Point point = getDefaultPhysicalDisplayResolutionFrom(subject);

        // Orders the sides regardless of the current rotation: a 1920x1080 reading becomes x =
        // 1080, y = 1920.
        resultDest.x    = Math.min(point.x, point.y);
        resultDest.y    = Math.max(point.x, point.y);
    }


    /**
    * @see getPortraitModeDisplayResolution(Context, Int2).
    */
    public static Int2 getPortraitModeDisplayResolution(Context subject)
    {
        // Allocates a new Int2 on each call; the two-argument overload lets a caller reuse one.
        Int2 resultDest = new Int2();
        getPortraitModeDisplayResolution(subject, resultDest);
        return resultDest;
    }


    /**
     * Width over height in portrait order, so the result is at most 1; 1080x1920 gives 0.5625.
     */
    public static float computePortraitModeDisplayAspectRatio(Context ctx)
    {
        Int2 perspectiveSafeDisplayResolution = getPortraitModeDisplayResolution(ctx);
        return (perspectiveSafeDisplayResolution.x / (float) perspectiveSafeDisplayResolution.y);
    }


    public static void getLandscapeModeDisplayResolution(Context subject, Int2 resultDest)
    {
        Point point = getDefaultPhysicalDisplayResolutionFrom(subject);

        // Mirror of the portrait ordering: 1080x1920 becomes x = 1920, y = 1080.
        resultDest.x    = Math.max(point.x, point.y);
        resultDest.y    = Math.min(point.x, point.y);
    }


    public static Int2 getLandscapeModeDisplayResolution(Context subject)
    {
        Int2 resultDest = new Int2();
        getLandscapeModeDisplayResolution(subject, resultDest);
        return resultDest;
    }


    /**
     * Landscape order makes this at least 1; 1920x1080 gives about 1.778.
     */
    public static float computeLandscapeModeDisplayAspectRatio(Context ctx)
    {
        Int2 perspectiveSafeDisplayResolution = getLandscapeModeDisplayResolution(ctx);
        return (perspectiveSafeDisplayResolution.x / (float) perspectiveSafeDisplayResolution.y);
    }


    public static TelephonyManager getTelephonyManagerFrom(Context _this)           { return (TelephonyManager) _this.getSystemService(Context.TELEPHONY_SERVICE); }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionManager getSubscriptionManagerFrom(Context ctx)       { return (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE); }
    public static ConnectivityManager getConnectivityManagerFrom(Context _this)     { return (ConnectivityManager) _this.getSystemService(Context.CONNECTIVITY_SERVICE); }
    public static SensorManager getSensorManagerFrom(Context _this)                 { return (SensorManager) _this.getSystemService(Context.SENSOR_SERVICE); }
    public static KeyguardManager getKeyguardManagerFrom(Context _this)             { return (KeyguardManager) _this.getSystemService(Context.KEYGUARD_SERVICE); }
    @TargetApi(Build.VERSION_CODES.M)
    public static FingerprintManager getFingerprintManagerFrom(Context _this)       { return (FingerprintManager) _this.getSystemService(Context.FINGERPRINT_SERVICE); }
    public static InputMethodManager getInputMethodManagerFrom(Context _this)       { return (InputMethodManager) _this.getSystemService(Context.INPUT_METHOD_SERVICE); }
    @TargetApi(21)
    public static JobScheduler getJobSchedulerFrom(Context _this)                   { return (JobScheduler) _this.getSystemService(Context.JOB_SCHEDULER_SERVICE); }
    public static Vibrator getVibratorFrom(Context _this)                           { return (Vibrator) _this.getSystemService(Context.VIBRATOR_SERVICE); }



    /**
    * <p>
    *   The "application version code".
    * </p>
    * <p>
    *   Should be increased with any update and be equal for every
    *   device installation of any one particular application update.
    * </p>
    *
    * @see getVersionNameFrom.
    */
    @Nullable
    public static Integer tryGetVersionCodeFrom(Context context)
    {
        // Reads this package's own PackageInfo. A NameNotFoundException is passed to
        // NonFatalExceptionHandler and turned into null rather than rethrown.
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NonFatalExceptionHandler.onCaught(e);
            return null;
        }
    }


    /**
    * @see tryGetVersionCodeFrom(Context).
    */
    public static int getVersionCodeFrom(Context context)
    { return tryGetVersionCodeFrom(context); }


    /**
     * Same lookup as the version code. It also returns null when the manifest sets no versionName,
     * since that field itself can be null.
     */
    @Nullable
    public static String tryGetVersionNameFrom(Context context)
    {
        String version;

        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NonFatalExceptionHandler.onCaught(e);
            version = null;
        }

        return version;
    }


    /**
    * @see tryGetVersionNameFrom(Context).
    */
    public static String getVersionNameFrom(Context context)
    {
        // Throws whether the null came from a failed lookup or from an unset versionName.
        String versionName = tryGetVersionNameFrom(context);

        if (versionName == null) throw new RuntimeException("'tryGetVersionNameFrom(...)' returned NULL.");

        return versionName;
    }


    /**
     * loadLabel falls back to the package name when the application declares no label.
     */
    @PendingTests
    public static String getApplicationName(Context ctx)
    {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }


    /**
     * Tests the FLAG_DEBUGGABLE bit, which comes from the manifest's debuggable attribute.
     */
    public static boolean isDebuggable(Context contextFromSubjectApplication)
    { return ((contextFromSubjectApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); }


    /**
     * Throws the given exception only in debuggable builds; in other builds it is dropped without
     * effect.
     */
    public static void throwIfDebugBuild(Context contextFromSubjectApplication, RuntimeException exception)
    {
        if (isDebuggable(contextFromSubjectApplication)) throw exception;
    }


    /**
     * Lists installed applications and keeps those whose flags lack FLAG_SYSTEM.
     */
    public static List<ApplicationInfo> findNonSystemInstalledAppsFrom(Context context)
    {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        // The predicate is true where IntOps.containsFlagsIn finds FLAG_SYSTEM absent from
        // e.flags; the same list object is then returned.
        CollectionOps.keepWhereFrom(
            packages,
            new Func1<ApplicationInfo, Boolean>()
            {
                @Override
                public Boolean invoke(ApplicationInfo e)
                {
                    return (!IntOps.containsFlagsIn(e.flags, ApplicationInfo.FLAG_SYSTEM));
                }
            }
        );

        return packages;
    }




    /**
     * Inflates with a null root, so the layout's root layout_ attributes are dropped and the view
     * is not attached. The cast is unchecked: a layout whose root is not a T fails with
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static<T extends ViewGroup>
    T inflateFrom
    (
        Context _this,
        @LayoutRes int resourceId
    )
    { return (T)LayoutInflater.from(_this).inflate(resourceId, null); }


    /**
    * <p>
    *   Preferably <see cref="inflateFrom(Context, int)"/>,
    *   if a <see cref="ContextThemeWrapper"/>
    *   is not involved.
    * </p>
    */
    @SuppressWarnings("unchecked")
    public static<T extends ViewGroup>
    T inflateWithThemeFrom
    (
        Context _this,
        @LayoutRes int layoutResId,
        @StyleRes int themeResId
    )
    {
        // The wrapper makes the inflater resolve theme attributes against themeResId, layered over
        // the context's own theme.
        Context context = new ContextThemeWrapper(_this, themeResId);
        return (T)LayoutInflater.from(context).inflate(layoutResId, null);
    }


    /**
     * With a root, LayoutParams are generated from the root. When attachToRoot is true,
     * LayoutInflater adds the view and returns root itself, so T must then match root's type.
     */
    public static<T extends ViewGroup>
    T inflateFrom
    (
        Context _this,
        @LayoutRes int resourceId,
        ViewGroup root,
        boolean attachToRoot
    )
    { return (T)LayoutInflater.from(_this).inflate(resourceId, root, attachToRoot); }



    /* ---------------------- *
    *
    *   Type erasure aliases
    *
    * ---------------------- */

    public static<T extends ViewGroup>
    T inflateFrom
    (
        Context _this,
        @LayoutRes int resourceId,
        Class<T> layoutType
    )
    { return ContextOps.inflateFrom(_this, resourceId); }



    /**
     * layoutType is never read; it only lets callers fix T by passing a class literal, as the
     * other alias does too.
     */
    public static<T extends ViewGroup>
    T inflateFrom
    (
        Context _this,
        @LayoutRes int resourceId,
        ViewGroup root,
        boolean attachToRoot,
        Class<T> layoutType
    )
    { return ContextOps.inflateFrom(_this, resourceId, root, attachToRoot); }



    /* ------------------------ *
    *
    *   Length unit conversion
    *
    * ------------------------ */

    @PendingTests
    public static float mmToPx(Context context, float mm)
    { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics()); }


    /**
     * Centimetres are converted to millimetres first: 2.5 cm becomes 25 mm.
     */
    public static float cmToPx(Context context, float cm)
    { return mmToPx(context, cm * 10); }


    /**
     * Multiplies by the display density: 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float dp)
    { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()); }


    /**
     * Like dp, but also scaled by the user's font size setting.
     */
    public static float spToPx(Context context, float sp)
    { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()); }



    /**
     * Request code 0 and no flags, so equal intents map to the same PendingIntent.
     */
    public static PendingIntent createPendingServiceIntentFrom(Context _this, Intent intent)
    { return PendingIntent.getService(_this, 0, intent, 0); }


    /**
     * NEW_TASK lets this start from a non-Activity context, such as a service or the application.
     */
    public static void startNewBrowserTaskFrom(Context _this, Uri uri)
    {
        Intent intent =
            new Intent(
                Intent.ACTION_VIEW,
                uri
            )
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            );

        _this.startActivity(intent);
    }


    /**
     * Launch strategies that forceApplicationRestart switches on; debugOnly_NONE is rejected there
     * with DeprecatedOperationException.
     */
    public enum ApplicationRestartMethod
    {
        @Deprecated
        debugOnly_NONE,
        STANDARD_INTENT,
        PENDING_INTENT;

        /**
         * Starting value of restartMethod in every new ApplicationRestartOptions.
         */
        public static final ApplicationRestartMethod DEFAULT = STANDARD_INTENT;
    }


    /**
     * Mutable, chainable restart settings. The enclosing class reads the private fields directly.
     */
    public static final class ApplicationRestartOptions
    {
        /**
         * Used when a null options object is passed. Because it is private, outside code cannot
         * change it through the setters.
         */
        private static final ApplicationRestartOptions __default = new ApplicationRestartOptions();

        private boolean                     isCrashResponse = false;
        private ApplicationRestartMethod    restartMethod   = ApplicationRestartMethod.DEFAULT;


        /**
         * Nothing clears this flag again on the same instance.
         */
        public ApplicationRestartOptions setAsCrashResponse()
        {
            isCrashResponse = true;
            return this;
        }


        /**
         * Null is rejected, so the restart switch never receives a null method, which would throw
         * NullPointerException there.
         */
        public ApplicationRestartOptions setRestartMethod(ApplicationRestartMethod restartMethod)
        {
            if (restartMethod == null) throw new NullArgumentException("restartMethod");

            this.restartMethod   = restartMethod;
            return this;
        }
    }



    /**
     * Shows a toast from any thread: directly on the main thread, or elsewhere by posting the same
     * call to the main thread through HandlerOps. Off-main calls are also logged at debug level
     * with a span of calling stack frames.
     */
    public static void showToastSafe(final Context context, final CharSequence message, final int duration)
    {
        if (!AndroidThreadOps.isOnMain())
        {
            Logger.DIRECT.d(ContextOps.class, StringOps.formatCSharpStyle(
                "showToastSafe(...) --> (Not called on main thread @ {0}.)",
                StringOps.appendEndToEndSeparatedBy(
                    " <-- ",
                    MethodOps.getCallingStackTraceElementStringRange(4, 8)
                )
            ));
        }

        // Toast creation needs a Looper thread, which is why off-main calls are posted instead of
        // run here.
        if (AndroidThreadOps.isOnMain())
        {
            Toast.makeText(context, message, duration).show();
        }
        else
        {
            // The posted toast appears later, after this method has returned.
            HandlerOps.invokeOnMainThread(
                TraceableAction.wrap(() -> Toast.makeText(context, message, duration).show())
            );
        }
    }


    /**
     * Same flow as the CharSequence overload, but the string is resolved inside the posted action,
     * so off-main calls read the resource on the main thread.
     */
    public static void showToastSafe(final Context context, @StringRes final int messageResId, final int duration)
    {
        if (!AndroidThreadOps.isOnMain())
        {
            Logger.DIRECT.d(ContextOps.class, StringOps.formatCSharpStyle(
                "showToastSafe(...) --> (Not called on main thread @ {0}.)",
                StringOps.appendEndToEndSeparatedBy(
                    " <-- ",
                    MethodOps.getCallingStackTraceElementStringRange(4, 8)
                )
            ));
        }

        if (AndroidThreadOps.isOnMain())
        {
            Toast.makeText(context, ContextOps.getStringResFrom(context, messageResId), duration).show();
        }
        else
        {
            HandlerOps.invokeOnMainThread(
                TraceableAction.wrap(() -> Toast.makeText(context, ContextOps.getStringResFrom(context, messageResId), duration).show())
            );
        }
    }
}
