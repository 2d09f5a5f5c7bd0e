package com.misarel.mx.java.eventBusUtil.keyed;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.NullElementInArgumentException;

/**
 * Key of a keyed event bus, optionally restricted to a set of allowed argument-types.<br>
 *
 * @implSpec the state is locked on the first invocation of {@link #isArgumentTypeAllowed(Class)}<br>
 *           --> later state modifications are not allowed
 * */
public class EventBusKey {
    /**
     * Null means unrestricted. A non-null value always has at least one entry and no null entries.
     */
    private Class[] exclusivelyAllowedArgumentTypes;

    private boolean isStateLocked;


    final String DisplayName;

    public EventBusKey(String displayName)
    {
        if(displayName == null)
            throw new NullArgumentException("displayName");

        this.DisplayName = displayName;
    }


    /**
     * Locks the state; without a restriction every argument-type is allowed.
     */
    final boolean isArgumentTypeAllowed(Class arg)
    {
        if (arg == null)
            throw new NullArgumentException("arg");

        // The lock is set before any result is known, so it holds even when the key is
        // unrestricted or the check returns false. Every later restriction attempt then throws.
        this.isStateLocked = true;
        if(this.exclusivelyAllowedArgumentTypes == null)
            return true;

        for (int i = 0; i < exclusivelyAllowedArgumentTypes.length; i++) {
            // This is an identity comparison: only the exact class matches. A subclass or
            // implementation of an allowed type is rejected.
            if(arg == exclusivelyAllowedArgumentTypes[i])
                return true;
        }

        return false;
    }


    /**
     * Restricts the <b>argument-types</b> allowed to be associated with this <b>event-key</b><br>
     * to the given ones, as checked in {@link #isArgumentTypeAllowed(Class)}.<br>
     * <br>
     * @implSpec the very first invocation of {@link #isArgumentTypeAllowed(Class)} locks the state
     */
    protected final void restrictArgumentTypesTo(Class first, Class ...additional)
    {
        // The signature requires at least one type, so this path never clears an existing
        // restriction.
        this.__setExclusivelyAllowedArgumentTypes(ArrayOps.prependOf(Class.class, first, additional));
    }


    /**
     * Assigns the parameter "exclusivelyAllowedArgumentTypes" to the corresponding instance-variable.<br>
     * <br>
     * The given filter is checked in {@link #isArgumentTypeAllowed(Class)} in order to specify<br>
     * which <b>argument-types</b> are allowed to be associated with this <b>event-key</b>.<br>
     * <br>
     * @implSpec the very first invocation of {@link #isArgumentTypeAllowed(Class)} locks the state
     * @implNote if the given array is null or empty --> returned result remains true (aka. valid argument)
     */
    private void __setExclusivelyAllowedArgumentTypes(Class ...exclusivelyAllowedArgumentTypes)
    {
        // Once a check has run, the allowed set must not change, so earlier check results stay
        // valid.
        if (this.isStateLocked) {
            throw new InvalidOperationException("State had been locked -- modification after the first time that state is accessed is not allowed.");
        }

        if (exclusivelyAllowedArgumentTypes != null) {
            for (int i = 0; i < exclusivelyAllowedArgumentTypes.length; i++) {
                if (exclusivelyAllowedArgumentTypes[i] == null) {
                    throw new NullElementInArgumentException("exclusivelyAllowedArgumentTypes");
                }
            }
        }

        // An empty array is stored as null, meaning every type is allowed, not none. A non-empty
        // array is kept as given, without a copy.
        this.exclusivelyAllowedArgumentTypes = exclusivelyAllowedArgumentTypes == null || exclusivelyAllowedArgumentTypes.length <= 0 ? null : exclusivelyAllowedArgumentTypes;
    }
}
