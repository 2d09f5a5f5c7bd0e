/*
 * Drives the app's React Native native modules without JavaScript. The constructor prepares an
 * installed-looking device, attaches a React context to a set-up plain activity, and collects
 * every module the application's packages create, keyed by name. Each calls-file line goes through
 * run, which dispatches on its first word: device changes, broadcasts, screens, permission grants,
 * SDK manager calls, or else a module method invoked by reflection with JSON-converted arguments.
 * After each action, settle pumps the main looper until that call's promises settle or a timeout
 * passes, answering permission requests and printing what the app did. Counters, drained queues
 * and the last-answered request keep each event from being printed twice.
 */
package com.alvelix.id.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.ITetheringConnector;
import android.net.ITetheringEventCallback;
import android.net.NetworkCapabilities;
import android.net.TetherStatesParcel;
import android.net.TetheringCallbackStartedParcel;
import android.net.TetheringInterface;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import servers.PortalExchanges;

import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native host's part under Robolectric: it asks the application for its packages, creates
 * their modules, and calls their {@link ReactMethod}s by name with JSON arguments
 * ({@code Module.method [arg ...]}, one call a line), reporting each promise's outcome and each
 * activity or service that a call starts.
 */
public class ReactHost {
    /**
     * Upper bound in milliseconds for one settle loop, read from the host.timeout system property
     * and defaulting to 10000.
     */
    private static final long TIMEOUT_MS = Long.getLong("host.timeout", 10000);

    private final Application application;
    /**
     * Insertion-ordered, so error messages and the permission-result fan-out follow package order;
     * a later module with the same name replaces an earlier one.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Consumer<String> out;
    /**
     * Permissions the user grants when asked; grant lines add to the set and nothing removes from
     * it during a run.
     */
    private final java.util.Set<String> userGrants = new java.util.HashSet<>();
    /**
     * The activity resumed in the React context; permission requests are read from its shadow.
     */
    private Activity current;
    /**
     * The screen a start line opened, or null when none is open.
     */
    private org.robolectric.android.controller.ActivityController<? extends Activity> screen;
    /**
     * The last permission request answered, compared by identity so a request is answered only
     * once.
     */
    private Object answered;
    /**
     * Result of the last manager call that returned, used for $ arguments; it carries over between
     * lines, and a call that throws leaves it unchanged.
     */
    private Object managerResult;
    /**
     * Count of HostPromises created and not yet settled; it is reset to zero when a call throws or
     * the settle timeout passes.
     */
    private int pending;
    /**
     * The toasts and broadcasts already printed; the next report reads the shadow lists from these
     * indexes onward.
     */
    private int toasts;
    private int broadcasts;

    public ReactHost(Application application, Consumer<String> out) {
        this.application = application;
        this.out = out;
        // The device is prepared before the context and modules exist, so modules see a signed app
        // with a network and a battery from their first call.
        prepareDevice(application);
        // as Android's runtime does, a thread that dies reports why
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> out.accept("FATAL EXCEPTION in " + thread.getName() + ": " + stackTrace(e)));
        ReactApplicationContext context = new ReactApplicationContext(application);
        // A blank Activity is fully set up and resumed as the context's host, so modules asking
        // for a current activity get this one.
        current = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(current);
        // Registered as the current React context, so code that looks it up statically finds this
        // one.
        ReactInstanceManager.setCurrentReactContext(context);
        for (ReactPackage reactPackage : ((ReactApplication) application).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    /**
     * The device as an installed app sees it: the app is signed, its install-time (normal)
     * permissions are granted, a validated network is up, the battery has reported its state and
     * the system WebView is installed.
     */
    private static void prepareDevice(Application application) {
        // Only install-time permissions are granted here; runtime permissions come through grant
        // lines when an activity asks.
        shadowOf(application).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WAKE_LOCK", "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.FOREGROUND_SERVICE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE");
        // A one-entry signature array is set on the app's own package info, so signature lookups
        // for the package find one.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // the tethering service answers at once: nothing is tethered
        ShadowServiceManager.addBinderService(Context.TETHERING_SERVICE, ITetheringConnector.class, new ITetheringConnector.Default() {
            @Override
            public void registerTetheringEventCallback(ITetheringEventCallback callback, String callerPackage) throws RemoteException {
                TetheringCallbackStartedParcel started = new TetheringCallbackStartedParcel();
                started.states = new TetherStatesParcel();
                started.states.availableList = started.states.tetheredList = started.states.localOnlyList =
                        started.states.erroredIfaceList = new TetheringInterface[0];
                started.states.lastErrorList = new int[0];
                started.tetheredClients = new ArrayList<>();
                callback.onCallbackStarted(started);
            }
        });
        // The default active network gets the internet and validated capabilities; a device line
        // with a wifi key later replaces them and adds a transport.
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Sticky, so registering for the battery action later still returns this intent: level 80
        // of 100, discharging, unplugged.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // A package record for the system WebView is installed so that lookups of that package
        // find it.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        webView.versionCode = 609923000;
        shadowOf(application.getPackageManager()).installPackage(webView);
    }

    /**
     * Returns null for an unknown module name.
     */
    public NativeModule module(String name) {
        return modules.get(name);
    }

    /** Runs one line of a calls file; blank lines and lines starting with # are skipped. */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Every line except wait closes an open screen first, so a screen lives only through the
        // wait lines that directly follow its start line. Blank and comment lines return earlier
        // and don't close it either.
        if (!line.startsWith("wait ")) {
            closeScreen();
        }
        if (line.startsWith("start ")) {
            start(line.substring(6).trim());
            return;
        }
        if (line.startsWith("grant ")) {
            out.accept("> " + line);
            // Permission names are split on whitespace. They take effect only when settle answers
            // a later permission request.
            userGrants.addAll(java.util.Arrays.asList(line.substring(6).trim().split("\\s+")));
            return;
        }
        if (line.startsWith("manager ")) {
            manager(line.substring(8).trim());
            return;
        }
        if (line.startsWith("broadcast ")) {
            // a system broadcast, e.g. BOOT_COMPLETED: the receivers that the manifest declares for it get it
            out.accept("> " + line);
            // The action runs from index 10 to the first following space, and the rest is a JSON
            // object of extras. E.g. "broadcast android.intent.action.BOOT_COMPLETED" has no later
            // space and gets no extras.
            int space = line.indexOf(' ', 10);
            Intent intent = new Intent(space < 0 ? line.substring(10).trim() : line.substring(10, space));
            putExtras(intent, new JSONObject(space < 0 ? "{}" : line.substring(space + 1)));
            application.sendBroadcast(intent);
            settle();
            return;
        }
        if (line.startsWith("device ")) {
            out.accept("> " + line);
            DeviceState.apply(application, new JSONObject(line.substring(7).trim()));
            settle();
            return;
        }
        if (line.startsWith("wait ")) {
            // runs the main looper for the time given, its clock running as a device's does (delayed tasks, the time between
            // location fixes), for what calls without a promise start
            out.accept("> " + line);
            // Each step advances the looper's clock by 20 ms and sleeps 20 ms of real time so
            // other threads keep pace. E.g. wait 1000 runs 50 steps, and wait 30 runs two steps
            // (40 ms).
            for (long waited = 0; waited < Long.parseLong(line.substring(5).trim()); waited += 20, Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            settle();
            return;
        }
        // Any other line is Module.method followed by whitespace-separated JSON values read one at
        // a time; e.g. Foo.bar 1 "x" {"a":2} gives three arguments.
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray();
        JSONTokener tokens = new JSONTokener(space < 0 ? "" : line.substring(space + 1).trim());
        while (tokens.more()) {
            args.put(tokens.nextValue());
        }
        // The split is at the first dot only; a target without a dot has one part and fails below
        // with the list of module names.
        String[] names = target.split("\\.", 2);
        NativeModule module = modules.get(names[0]);
        if (module == null || names.length < 2) {
            // IllegalArgumentException is the one failure runAll prints and skips; any other
            // exception ends the run.
            throw new IllegalArgumentException("no such module method: " + target + " (modules: " + modules.keySet() + ")");
        }
        // Lookup and conversion happen before the line is echoed, so a line that fails there
        // prints only its error.
        Method method = find(module, names[1], args.length());
        Object[] values = convert(target, method.getParameterTypes(), args);
        out.accept("> " + line);
        try {
            Object result = method.invoke(module, values);
            if (method.getReturnType() != void.class) {
                out.accept(target + " -> " + result);
            }
        } catch (InvocationTargetException e) {
            // A method that throws is printed with its cause, and all outstanding promises are
            // dropped so settle doesn't wait on them.
            out.accept(target + " threw " + e.getCause());
            pending = 0;
        }
        settle();
    }

    /**
     * Starts a screen, {@code start ACTIVITY_CLASS [{"EXTRA": value, ...}]}, and reports the texts it shows; it
     * stays open while the user waits on it ({@code wait} lines) and is closed before the next other line.
     */
    private void start(String spec) throws Exception {
        out.accept("> start " + spec);
        int space = spec.indexOf(' ');
        // The class named before the first space must be an Activity subclass; a
        // ClassNotFoundException or ClassCastException here is raised outside the try and ends the
        // run.
        Class<? extends Activity> type = Class.forName(space < 0 ? spec : spec.substring(0, space)).asSubclass(Activity.class);
        Intent intent = new Intent(application, type);
        putExtras(intent, new JSONObject(space < 0 ? "{}" : spec.substring(space + 1)));
        try {
            // setup takes the screen through create, start, post-create, resume and visible.
            org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // The looper is idled repeatedly for two seconds of real time, so work posted from
            // other threads reaches the screen before its texts are read.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> texts = new ArrayList<>();
            collectTexts(screen.get().getWindow().getDecorView(), texts);
            out.accept(type.getSimpleName() + " shows " + texts);
            // Kept only if setup and text collection succeeded; a screen that threw is never
            // closed later.
            this.screen = screen;
        } catch (RuntimeException | LinkageError e) {
            // LinkageError is caught along with runtime exceptions, so a class that fails to link
            // is printed as a throw instead of ending the run.
            out.accept(type.getSimpleName() + " threw " + e);
        }
    }

    /** Closes the screen that a start line opened, as a user leaving it does: paused, stopped, destroyed. */
    private void closeScreen() {
        if (screen == null) {
            return;
        }
        String name = screen.get().getClass().getSimpleName();
        try {
            // The lifecycle runs to destroy, and the looper is idled so work the screen posts
            // during teardown runs before the next line.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            out.accept(name + " closed");
        } catch (RuntimeException | LinkageError e) {
            out.accept(name + " threw on closing " + e);
        }
        // Cleared even when closing threw, so a failed close is not retried.
        screen = null;
    }

    private static void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // JSON integers become int extras and booleans become boolean extras. Everything else,
            // including longs, doubles and nested JSON, goes in as its string form; e.g.
            // {"n":3,"b":true,"x":2.5} puts 3, true and "2.5".
            if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that isn't visible is skipped along with all its children; non-empty texts are
        // collected in depth-first child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * {@code manager ID method [arg ...]}: calls a measurement SDK manager as an app does, through the
     * connected {@code EQualOneApiClient.getManager(ID)}; an interface argument is a listener that prints
     * each call it gets ({@code callback Type.method [args]}), an enum is given by name, another object as a
     * JSON object of its setters' values, and {@code $} stands for the previous manager line's result.
     */
    private void manager(String spec) throws Exception {
        out.accept("> manager " + spec);
        JSONTokener tokens = new JSONTokener(spec);
        // The first token must be a number, the manager id; the second is the method name. A bare
        // $ among the arguments is read by the tokener as the string "$".
        int id = ((Number) tokens.nextValue()).intValue();
        String name = tokens.nextValue().toString();
        JSONArray args = new JSONArray();
        while (tokens.more()) {
            args.put(tokens.nextValue());
        }
        com.v3d.equalcore.external.bootstrap.EQualOneApiClient client = null;
        // Each module's class and its superclasses are scanned for a field of exactly the client
        // type. Within one class a later matching field overrides an earlier one, and scanning
        // stops once a non-null client has been read.
        for (NativeModule module : modules.values()) {
            for (Class<?> type = module.getClass(); type != null && client == null; type = type.getSuperclass()) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    if (field.getType() == com.v3d.equalcore.external.bootstrap.EQualOneApiClient.class) {
                        field.setAccessible(true);
                        client = (com.v3d.equalcore.external.bootstrap.EQualOneApiClient) field.get(module);
                    }
                }
            }
        }
        // A missing client and a manager id the client doesn't return both end in "not available"
        // without an error.
        Object manager = client == null ? null : client.getManager(id);
        if (manager == null) {
            out.accept("manager " + id + " not available");
            return;
        }
        // The first public method with the right name and argument count is taken; overloads
        // differing only in parameter types aren't told apart, and getMethods has no fixed order.
        for (Method method : manager.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    // $ passes the previous result unconverted. JSON null becomes null, except for
                    // interface parameters, which always get a printing listener.
                    values[i] = "$".equals(args.opt(i)) ? managerResult : value(method.getParameterTypes()[i], args.isNull(i) ? null : args.get(i));
                }
                try {
                    managerResult = method.invoke(manager, values);
                    out.accept("manager " + id + " " + name + " -> " + describe(managerResult));
                } catch (InvocationTargetException e) {
                    out.accept("manager " + id + " " + name + " threw " + e.getCause());
                }
                settle();
                return;
            }
        }
        // Thrown as IllegalArgumentException, so runAll prints it and goes on to the next line.
        throw new IllegalArgumentException("no method " + name + " with " + args.length() + " arguments on manager " + id + " (" + manager.getClass().getName() + ")");
    }

    private Object value(Class<?> type, Object arg) throws Exception {
        // Interfaces other than collections and CharSequence become dynamic proxies that print
        // every call with its described arguments; any JSON given for such a parameter is ignored.
        if (type.isInterface() && !java.util.Collection.class.isAssignableFrom(type) && type != CharSequence.class) {
            return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, values) -> {
                // Object's own methods are answered by identity: equals compares references,
                // hashCode is the identity hash, and toString is the interface's simple name.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == values[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                List<String> described = new ArrayList<>();
                for (Object value : values == null ? new Object[0] : values) {
                    described.add(describe(value));
                }
                out.accept("callback " + type.getSimpleName() + "." + method.getName() + " " + described);
                Class<?> returns = method.getReturnType();
                // The listener answers false for boolean returns, 0 for other primitive returns,
                // and null otherwise.
                return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
            });
        }
        if (arg == null) {
            return null;
        }
        if (type.isEnum()) {
            // Enums are looked up by exact constant name; an unknown name throws
            // IllegalArgumentException, which runAll prints.
            return Enum.valueOf(type.asSubclass(Enum.class), arg.toString());
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed or widened to the parameter type; e.g. 3.7 for an int parameter
            // becomes 3.
            return ((Number) arg).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) arg).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) arg).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) arg).floatValue();
        }
        if (type == boolean.class || type == Boolean.class || type == String.class) {
            // Booleans pass through as parsed. Any JSON value for a String parameter becomes its
            // text, so 5 gives "5".
            return type == String.class ? arg.toString() : arg;
        }
        if (arg instanceof JSONObject) {
            // A JSON object builds the parameter type through its no-argument constructor and
            // calls set<Key> for each key, converting each value by the setter's parameter type;
            // e.g. {"timeout": 30} calls setTimeout(30). Keys with no one-argument setter are
            // ignored.
            Object object = type.getDeclaredConstructor().newInstance();
            for (java.util.Iterator<String> keys = ((JSONObject) arg).keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(object, value(method.getParameterTypes()[0], ((JSONObject) arg).get(key)));
                        break;
                    }
                }
            }
            return object;
        }
        // Any other value, such as a JSON array for a non-array type, is passed through unchanged.
        return arg;
    }

    /** A value as a line shows it: its own toString, each item of a list, or else its getters' values. */
    private static String describe(Object value) {
        // Simple values print as themselves; iterables print item by item, recursively.
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Enum) {
            return String.valueOf(value);
        }
        if (value instanceof Iterable) {
            List<String> items = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        try {
            // A class with its own toString prints through it; only classes inheriting Object's
            // toString fall back to listing their getters.
            if (value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return value.toString();
            }
        } catch (NoSuchMethodException ignored) {
            // every class has toString
        }
        Map<String, Object> properties = new java.util.TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            // Public no-argument get and is methods, sorted by name through the TreeMap. E.g. an
            // object of class Bean with getName returning "a" and isOn returning true prints as
            // Bean{getName=a, isOn=true}; getClass is left out because Object declares it.
            if (method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class && !name.equals("hashCode")
                    && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
                try {
                    Object property = method.invoke(value);
                    // Nested iterables are described item by item; other nested values print
                    // through their own toString, not recursively.
                    properties.put(name, property instanceof Iterable ? describe(property) : property);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // A getter that throws records the exception's simple name as its value.
                    properties.put(name, e.getClass().getSimpleName());
                }
            }
        }
        return value.getClass().getSimpleName() + properties;
    }

    private Method find(NativeModule module, String name, int jsonArgs) {
        for (Method method : module.getClass().getMethods()) {
            // getConstants is matched even without the annotation. Promise parameters aren't
            // counted because convert supplies them; e.g. foo(String, Promise) matches a line with
            // one JSON argument.
            if (method.getName().equals(name) && (method.isAnnotationPresent(ReactMethod.class) || name.equals("getConstants"))) {
                int given = 0;
                for (Class<?> type : method.getParameterTypes()) {
                    if (type != Promise.class) {
                        given++;
                    }
                }
                if (given == jsonArgs) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name + " with " + jsonArgs + " arguments on " + module.getName());
    }

    private Object[] convert(String target, Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // Each Promise parameter gets a new HostPromise, which raises pending when created;
            // JSON arguments are consumed in order by the other parameters.
            if (type == Promise.class) {
                values[i] = new HostPromise(target);
                continue;
            }
            Object arg = args.isNull(next) ? null : args.get(next);
            next++;
            if (arg == null) {
                values[i] = null;
            } else if (type == ReadableArray.class) {
                List<Object> items = new ArrayList<>();
                for (int j = 0; j < ((JSONArray) arg).length(); j++) {
                    items.add(((JSONArray) arg).get(j));
                }
                values[i] = WritableNativeArray.of(items);
            } else {
                values[i] = value(type, arg);
            }
        }
        return values;
    }

    /**
     * Answers the current activity's permission request as the user would (granting those of the
     * {@code grant} lines, refusing the others) and hands the answer to the modules, as React
     * Native's host activity does.
     */
    private void answerPermissions() throws Exception {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        // Only the most recent request is seen on each pass, and the one already answered is
        // skipped.
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean granted = userGrants.contains(request.requestedPermissions[i]);
            if (granted) {
                // A granted permission is also granted to the application, so later permission
                // checks pass; refused ones stay ungranted.
                shadowOf(application).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = granted ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        out.accept("permissions answered: granted " + userGrants + " of " + java.util.Arrays.toString(request.requestedPermissions));
        for (NativeModule module : modules.values()) {
            try {
                // The method is invoked without an instance, so a module takes part only through a
                // public static onRequestPermissionsResult(int, String[], int[]).
                module.getClass().getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class)
                        .invoke(null, request.requestCode, request.requestedPermissions, results);
            } catch (NoSuchMethodException ignored) {
                // this module asks for no permission
            }
        }
    }

    /**
     * Reports each broadcast naming a receiver that the manifest declares (the SDK core's events to
     * the app's receiver); Robolectric delivers it, as Android does, to the receiver of that class.
     */
    private void reportBroadcasts() {
        // Sent broadcasts are read from the index left by the previous pass, so each is inspected
        // once. Those without an explicit component, or naming a receiver the package manager
        // doesn't know, are passed over silently.
        for (List<Intent> sent = shadowOf(application).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
            Intent intent = sent.get(broadcasts);
            if (intent.getComponent() != null) {
                try {
                    application.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    continue;
                }
                out.accept("broadcast " + intent.getAction() + " " + intent.getExtras() + " to " + intent.getComponent().getShortClassName());
            }
        }
    }

    /** Runs the main looper until the call's promises are settled, then reports started components. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        do {
            reportBroadcasts();
            // Each pass prints new broadcasts, runs everything queued on the main looper, and
            // answers any fresh permission request. The loop ends as soon as nothing is pending,
            // so a call without a promise settles after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            answerPermissions();
            if (pending == 0) {
                break;
            }
            // Sleeping in real time lets work on other threads post its results to the main looper
            // before the next pass.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        if (pending > 0) {
            out.accept("(" + pending + " promise(s) still pending after " + TIMEOUT_MS + " ms)");
            // Reset after the report, so the next line starts counting from zero.
            pending = 0;
        }
        // The portal request log is read and cleared under its own lock; only each request's keys
        // are printed, not its values.
        synchronized (PortalExchanges.received) {
            for (Map.Entry<String, List<Map<String, String>>> entry : PortalExchanges.received.entrySet()) {
                for (Map<String, String> request : entry.getValue()) {
                    out.accept("portal received " + entry.getKey() + " " + request.keySet());
                }
            }
            PortalExchanges.received.clear();
        }
        ShadowApplication shadow = shadowOf(application);
        // Toasts are read from the stored index onward, printing the text field of each toast's
        // shadow.
        for (List<Toast> shown = shadow.getShownToasts(); toasts < shown.size(); toasts++) {
            out.accept("toast " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        // Started activities and services are drained from the shadow's queues, so each is printed
        // once.
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            out.accept("started activity " + describe(intent));
        }
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            out.accept("started service " + describe(intent));
        }
    }

    private static String stackTrace(Throwable e) {
        java.io.StringWriter text = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(text));
        return text.toString();
    }

    private static String describe(Intent intent) {
        // An explicit intent is named by its component class, an implicit one by its action, with
        // the data URI appended when present.
        String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        return intent.getData() != null ? what + " " + intent.getData() : what;
    }

    /**
     * The promise handed to module methods. convert alone creates it, and it counts as pending
     * until its first outcome.
     */
    private class HostPromise implements Promise {
        private final String target;
        private boolean settled;

        HostPromise(String target) {
            this.target = target;
            pending++;
        }

        /** As React Native's promise: the first outcome settles it, later ones are dropped. */
        private synchronized void settle(String outcome) {
            if (!settled) {
                settled = true;
                pending--;
                out.accept(target + " " + outcome);
            }
        }

        /** As React Native's promise, a value that its bridge can't hand to JavaScript throws. */
        @Override
        public void resolve(Object value) {
            // Conversion runs only for the first outcome, so an unconvertible value throws from
            // resolve before the promise settles, and it stays pending.
            if (!settled) {
                Arguments.fromJavaArgs(new Object[]{value});
            }
            settle("resolve " + value);
        }

        @Override
        public void reject(String message) {
            settle("reject " + message);
        }

        @Override
        public void reject(String code, String message) {
            settle("reject " + code + ": " + message);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            settle("reject " + code + ": " + throwable);
        }

        @Override
        public void reject(Throwable throwable) {
            settle("reject " + throwable);
        }
    }

    /** Runs every line of a calls file; a line naming no module method is reported and skipped. */
    public void runAll(List<String> lines) throws Exception {
        // Only IllegalArgumentException is caught: unknown modules, methods, managers and enum
        // names are printed with "!" and the file goes on, while any other exception ends the run.
        for (String line : lines) {
            try {
                run(line);
            } catch (IllegalArgumentException e) {
                out.accept("! " + e.getMessage());
            }
        }
        // A screen still open after the last line is closed here.
        closeScreen();
    }
}
