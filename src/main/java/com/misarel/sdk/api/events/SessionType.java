/*
 * Lists the session categories, each with a numeric id and a display name, and keeps a static map
 * from a session to the one EventType class that owns it. register binds a session to a class the
 * first time it is called. It accepts the same class again, throws on a different class, and
 * returns the session's id. logEventTypes walks that map and uses reflection on each registered
 * class's static values() method to log every event constant under its session.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.AnonymousLogger;
import com.misarel.mx.java.Logger;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public enum SessionType {

    APM(0, "APM"),
    /**
     * Shares the display name "Lockscreen" with SDK_LOCK_SCREEN, so typeName is not unique; only
     * typeId and the constant tell them apart.
     */
    @Deprecated LOCK_SCREEN(1, "Lockscreen"),

    HOME(2, "Home/Shop"),
    ONBOARDING(3, "Onboarding"),
    PROFILE(4, "User Profile"),

    DEBUG(5, "Debug"),
    FEEDBACK(6, "User Feedback"),
    SHARE(7, "User Share"),
    SETTINGS_CHANGE(8, "Settings"),
    APP_NOTIFICATION(9, "App Notifications"),

    APPSFLYER(10, "Appsflyer"),
    USER_ACHIEVEMENTS(11, "User Achievement"),
    MIX_PANEL_TEST(13, "Mixpanel A/B Test"),
    PARTNERS(14, "Partners"),
    STAT(15, "Status"),
    REWARDS(16, "Rewards"),

    SDK_LOCK_SCREEN(17, "Lockscreen"),
    SDK_ONBOARDING(18, "Onboarding"),
    SDK_OFFERWALL(19, "Offerwall"),
    SDK_HOME(20, "Home"),
    SDK_SHOP(21, "Shop"),

    SYSTEM_MONITOR(100, "System Monitor");

    //region REGISTRATION
    private static final HashMap<SessionType, Class<? extends EventType>> sessionTypeRegistry = new HashMap<>();
    /**
     * The first caller for a session owns it. For example, register(HOME, A) stores A and returns
     * 2, a second register(HOME, A) also returns 2, and register(HOME, B) throws an
     * SdkRuntimeException naming both classes.
     */
    public static <TEventType extends EventType> Integer register(final SessionType sessionType, final Class<TEventType> eventTypeClass) {
        Class<? extends EventType> regClass = sessionTypeRegistry.get(sessionType);
        if (regClass != null) {
            if (!regClass.equals(eventTypeClass)) {
                throw new SdkRuntimeException("Cannot register Moment Id " + sessionType.name() + " for " + eventTypeClass.getSimpleName() + " (already in use by " + regClass.getSimpleName() + ")");
            }
        } else {
            sessionTypeRegistry.put(sessionType, eventTypeClass);
        }
        // The id is returned on the first registration and on a repeat of the same class, so
        // callers can use the result as their session id either way.
        return sessionType.getTypeId();
    }
    //endregion

    //region FIELDS
    private final int typeId;
    private final String typeName;
    //endregion

    //region GETTERS
    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
    //endregion

    //region CONSTRUCTOR
    SessionType(final int typeId, final String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }
    //endregion

    //region LOGGING
    public static void logEventTypes() {
        final AnonymousLogger logger = Logger.DIRECT;

        logger.i("Event Type Log", "START OF EVENT TYPE LOG ==========================");
        for (final SessionType sessionType : sessionTypeRegistry.keySet()) {
            final Class<? extends EventType> clazz = sessionTypeRegistry.get(sessionType);
            // A null class can be stored if register was passed null. Such an entry stays null
            // until a real class claims the session, so it is skipped here.
            if (clazz == null) continue;

            try {
                // Enum classes have a public static values(). A registered class without one
                // throws NoSuchMethodException and is left out of the log without any message.
                final Method method = clazz.getMethod("values");
                try {
                    // The receiver is null because values() is static. The cast works because an
                    // enum's values() returns an array of that enum type, which Java array
                    // covariance lets pass as EventType[] when the enum implements EventType.
                    final EventType results[] = (EventType[]) method.invoke(null);
                    for (final EventType eventType : results) {
                        logger.i("Session " + sessionType.name(), "Session Name: '" + sessionType.getTypeName() + "'; Event Class: " + eventType.getClass().getSimpleName() + "; Event " + eventType.name() + ": '" + eventType.getTypeName() + "'");
                    }
                } catch (InvocationTargetException | IllegalAccessException ignore) {}
            } catch (NoSuchMethodException ignore) {}
        }
        logger.i("Event Type Log", "END OF EVENT TYPE LOG ============================");
    }
    //endregion
}
