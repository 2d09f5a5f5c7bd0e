/*
 * Checks stored usage event ids against the four known types and maps every other id to -1.
 */
package com.v3d.equalcore.internal.provider.impl.applications.usage;

/**
 * Usage event types as the sessions read them: 1 and 6 resume an application, 2 and 5 pause it.
 */
public final class UsageEventTypes {

    private UsageEventTypes() {
    }

    /**
     * @return the event type of a stored event id, -1 for an id that is no known type
     */
    public static int fromStoredValue(int storedValue) {
        // Known ids pass through unchanged, so 5 gives 5, while 3 or 0 gives -1.
        switch (storedValue) {
            case 1:
            case 2:
            case 5:
            case 6:
                return storedValue;
            default:
                return -1;
        }
    }
}
