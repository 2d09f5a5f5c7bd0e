/*
 * Keeps one registered instance per concrete module class and drives each module through a fixed
 * order. Construction registers it, configure records a ConfigurationResult once, and prepareInit
 * then queues the module's lifecycle hooks into the slots of an InitSequenceBuffer. For classes
 * annotated with SdkModule, prepareInit also loads an InitManifest_ class from the same package
 * and schedules its early, late and extra-late batches, which call static methods by name through
 * Initializer. The module counts as initialized once its AFTER_EVERYTHING hook has run.
 */
package com.misarel.sdk.javalib.init;

import androidx.annotation.CallSuper;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.init.InitSequenceBuffer;
import com.misarel.mx.java.init.InitSequenceSlot;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Base class for all classes that interact and interface with the SDK, such as services and managers.
 */
@SuppressWarnings("unused")
public abstract class SdkModuleClass extends SdkConfigurable {

    /**
     * Registry keyed by runtime class and shared by all modules; the constructor fills it, and get
     * and getInstances read it.
     */
    private static Map<Class<? extends SdkModuleClass>, SdkModuleClass> instances = new HashMap<>();
    @SuppressWarnings("FieldCanBeLocal")
    private InitManifest manifestClass;
    private boolean initialized = false;
    private ConfigurationResult configurationResult;
    private boolean isDebugBuild;


    /**
     * A second construction of the same concrete class throws while the first instance keeps its
     * entry; subclasses count separately because the key is getClass().
     */
    public SdkModuleClass() {
        SdkModuleClass existingInstance = instances.get(this.getClass());
        if (existingInstance != null) {
            throw new SdkRuntimeException(this.getClass().getCanonicalName() +
                    ": singletons cannot be instantiated more than once");
        } else {
            instances.put(this.getClass(), this);
        }
    }

    /**
     * Returns null when no instance of that exact class has been constructed. It throws only when
     * the module was configured and found its configuration missing; a module not yet configured
     * is returned as is.
     */
    public static <T extends SdkModuleClass> T get(Class<T> sdkModuleClass) {
        SdkModuleClass instance = instances.get(sdkModuleClass);

        if (instance != null && instance.getConfigurationResult() == ConfigurationResult.MISSING_CONFIG_IMPL) {
            throw new SdkRuntimeException("Module configuration missing.");
        }
        //noinspection unchecked
        return (T) instance;
    }

    /**
     * A live view of the registry values, not a snapshot.
     */
    public static Iterable<SdkModuleClass> getInstances() {
        return instances.values();
    }

    public ConfigurationResult getConfigurationResult() {
        return configurationResult;
    }

    @Override
    public final void configure(SdkConfiguration sdkConfiguration) {
        // Enforces the one-time rule: any earlier result, OK or MISSING_CONFIG_IMPL, blocks a
        // second call.
        if (configurationResult != null) {
            throw new SdkRuntimeException("Configuration had already been initiated.");
        }
        // The subclass decides the result; ConfigDependentSdkModule, for example, returns
        // MISSING_CONFIG_IMPL when its configuration type is absent.
        this.configurationResult = onConfigure(sdkConfiguration);
        switch (configurationResult) {
            case OK:
                Logger.DIRECT.i(getClass(), "Configured.");
                break;
            case MISSING_CONFIG_IMPL:
                Logger.DIRECT.i(getClass(), "Not configured.");
        }
    }

    /**
     * Default for modules without configuration: always OK.
     */
    protected ConfigurationResult onConfigure(SdkConfiguration secondarySdkConfiguration) {
        return ConfigurationResult.OK;
    }


    protected void setInitialized() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDebugBuild() {
        return isDebugBuild;
    }


    public final void prepareInit(InitSequenceBuffer initSequenceBuffer, boolean isDebugBuild) {
        // configure must have run first; otherwise there is no result to act on.
        if (configurationResult == null) {
            throw new SdkRuntimeException("Configuration was never initiated.");
        }
        switch (configurationResult) {
            case OK:
                if (!this.initialized) {
                    this.isDebugBuild = isDebugBuild;
                    // Only annotated modules need a manifest; other modules just get their own
                    // hooks queued below.
                    if (getClass().getAnnotation(SdkModule.class) != null) {
                        try {
                            // Builds the manifest name from the module's package plus
                            // "InitManifest_", e.g. com.example.foo.InitManifest_, and
                            // instantiates it reflectively; failing to find or create it ends in
                            // SdkRuntimeException.
                            this.manifestClass = (InitManifest) Class.forName(
                                    getClass().getPackage().getName() + "." + InitManifest.class.getSimpleName() + "_")
                                    .newInstance();

                            // One Initializer is shared by all three manifest batches. Each batch
                            // first points it at the span of its own slot, so the methods it
                            // invokes get child spans under the right parent.
                            Initializer initializer = new Initializer(
                                    this.isDebugBuild,
                                    initSequenceBuffer.getIgnoreFailures()
                            );
                            // Manifest batches are submitted before the module's own onEarly,
                            // onLate and onExtraLate for the same slots.
                            initSequenceBuffer.submit(InitSequenceSlot.EARLY, apmSpan -> {
                                initializer.setParentSpan(apmSpan);
                                manifestClass.invokeAllEarly(initializer);
                            });
                            initSequenceBuffer.submit(InitSequenceSlot.LATE, apmSpan -> {
                                initializer.setParentSpan(apmSpan);
                                manifestClass.invokeAllLate(initializer);
                            });
                            initSequenceBuffer.submit(InitSequenceSlot.EXTRA_LATE, apmSpan -> {
                                initializer.setParentSpan(apmSpan);
                                manifestClass.invokeAllExtraLate(initializer);
                            });
                        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                            // SdkModules must have a corresponding InitManifest for their slot assignments
                            throw new SdkRuntimeException("No manifest class found for SdkModule "
                                    + getClass().getCanonicalName());
                        }
                    }

                    // Each hook is queued into its slot, from BEFORE_EVERYTHING through
                    // AFTER_EVERYTHING; this method only queues them and runs none.
                    initSequenceBuffer.submit(InitSequenceSlot.BEFORE_EVERYTHING, this::onBeforeEverything);
                    initSequenceBuffer.submit(InitSequenceSlot.BEFORE_CRASH_HANDLING_SETUP, this::onBeforeCrashHandlingSetup);
                    initSequenceBuffer.submit(InitSequenceSlot.CRASH_HANDLING_SETUP, this::onCrashHandlingSetup);
                    initSequenceBuffer.submit(InitSequenceSlot.EARLY, this::onEarly);
                    initSequenceBuffer.submit(InitSequenceSlot.AFTER_EARLY, this::onAfterEarly);
                    initSequenceBuffer.submit(InitSequenceSlot.BEFORE_LATE, this::onBeforeLate);
                    initSequenceBuffer.submit(InitSequenceSlot.LATE, this::onLate);
                    initSequenceBuffer.submit(InitSequenceSlot.AFTER_LATE, this::onAfterLate);
                    initSequenceBuffer.submit(InitSequenceSlot.BEFORE_EXTRA_LATE, this::onBeforeExtraLate);
                    initSequenceBuffer.submit(InitSequenceSlot.EXTRA_LATE, this::onExtraLate);
                    // onAfterExtraLate fills the AFTER_EVERYTHING slot and is what marks the
                    // module initialized.
                    initSequenceBuffer.submit(InitSequenceSlot.AFTER_EVERYTHING, this::onAfterExtraLate);

                    // Subclass hook for submitting extra work after all standard hooks are queued.
                    onPrepareInit(initSequenceBuffer, isDebugBuild);
                } else {
                    //noinspection ConstantConditions
                    if (true) {
                        // A module whose initialized flag is already set cannot be prepared again.
                        throw new SdkRuntimeException(this.getClass().getCanonicalName() +
                                ": singletons should not be initialized more than once");
                    }
                }
                break;
            case MISSING_CONFIG_IMPL:
                throw new SdkRuntimeException("Configuration missing.");
            default:
                // Covers any result other than the two handled above.
                throw new SdkRuntimeException("Configuration could not be completed. (result="
                        + configurationResult.name() + ")");
        }
    }

    protected void onPrepareInit(InitSequenceBuffer initSequenceBuffer, boolean isDebugBuild) {

    }

    protected void onBeforeEverything(ApmChildSpan ignoredApmSpan) {

    }

    protected void onBeforeCrashHandlingSetup(ApmChildSpan ignoredApmSpan) {

    }

    protected void onCrashHandlingSetup(ApmChildSpan ignoredApmSpan) {

    }

    protected void onEarly(ApmChildSpan ignoredApmSpan) {

    }

    protected void onAfterEarly(ApmChildSpan ignoredApmSpan) {

    }

    protected void onBeforeLate(ApmChildSpan ignoredApmSpan) {

    }

    protected void onLate(ApmChildSpan ignoredApmSpan) {

    }

    protected void onAfterLate(ApmChildSpan ignoredApmSpan) {

    }

    protected void onBeforeExtraLate(ApmChildSpan ignoredApmSpan) {

    }

    protected void onExtraLate(ApmChildSpan ignoredApmSpan) {

    }

    /**
     * Sets initialized; overrides must call super (CallSuper), or isInitialized stays false.
     */
    @CallSuper
    protected void onAfterExtraLate(ApmChildSpan ignoredApmSpan) {
        setInitialized();
    }


    /**
     * Implemented by the InitManifest_ class that prepareInit loads; each default is a no-op, so a
     * manifest overrides only the batches it needs.
     */
    public interface InitManifest {
        default void invokeAllEarly(Initializer initializer) {

        }

        default void invokeAllLate(Initializer initializer) {

        }

        default void invokeAllExtraLate(Initializer initializer) {

        }
    }

    @SuppressWarnings({"EmptyMethod", "TryFinallyCanBeTryWithResources"})
    public static class Initializer {
        private ApmChildSpan parentSpan;
        private final boolean isDebuggable;

        @SuppressWarnings("FieldCanBeLocal")
        private final boolean ignoreFailures;

        private Initializer(boolean isDebuggable, boolean ignoreFailures) {

            this.isDebuggable = isDebuggable;
            this.ignoreFailures = ignoreFailures;
        }

        private void setParentSpan(ApmChildSpan span) {
            this.parentSpan = span;
        }

        public boolean isDebugBuild() {
            return isDebuggable;
        }

        // Expects setParentSpan to have run. For example, className com.example.Foo and methodName
        // start give the span "Foo.start()"; a name without a dot is kept whole, since lastIndexOf
        // returns -1.
        public void invoke(String loggerTag, String className, String methodName) {
            String spanName = (className.substring(className.lastIndexOf(".") + 1) + "." + methodName + "()");

            Method method = null;
            boolean accessible = false;
            ApmSpan apmSpan = parentSpan.addSpan(spanName);
            Logger.DIRECT.i(loggerTag, "Invoking " + spanName + "...");
            try {
                try {
                    // Prefer a method without parameters, fall back to one taking the span.
                    try {
                        // invoke(null) requires a static method. If there is no no-arg version,
                        // the call falls through to one taking ApmChildSpan; if that is missing
                        // too, its NoSuchMethodException reaches the outer catch.
                        method = Class.forName(className).getDeclaredMethod(methodName);
                        accessible = method.isAccessible();
                        method.setAccessible(true);
                        method.invoke(null);
                    } catch (NoSuchMethodException e1) {
                        method = Class.forName(className).getDeclaredMethod(methodName, ApmChildSpan.class);
                        accessible = method.isAccessible();
                        method.setAccessible(true);
                        method.invoke(null, apmSpan);
                    }
                } finally {
                    if (method != null) {
                        // Puts the accessibility flag back whether or not the call succeeded.
                        method.setAccessible(accessible); // Restore access
                    }
                }
                apmSpan.success();
            } catch (Exception ex) {
                apmSpan.addError(ex);
                Logger.DIRECT.e(loggerTag, "Exception during Initialization:\n" + ExceptionUtils.getStackTrace(ex));
                apmSpan.failure(ex.getMessage());
                if (!ignoreFailures) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * OK lets prepareInit proceed; MISSING_CONFIG_IMPL makes both get and prepareInit throw.
     */
    public enum ConfigurationResult {
        OK,
        MISSING_CONFIG_IMPL
    }
}
