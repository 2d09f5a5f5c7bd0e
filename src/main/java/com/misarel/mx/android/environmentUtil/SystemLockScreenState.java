/*
 * Enumerates lock screen states with fixed integer ids. evaluateFor derives a state from the
 * KeyguardManager's locked and secure flags, and id lookup goes through a table built once from
 * every constant. impliesIsSetUp and impliesPresence classify each state for callers.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.BoolComparison;
import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;

public enum SystemLockScreenState implements IHasId
{
    /**
     * evaluateFor never returns UNSPECIFIED; it exists only as an id.
     */
    UNSPECIFIED(0),
    UNLOCKED(1),
    LOCKED(2),
    LOCKED_WITH_PASSWORD(3),
    UNLOCKED_WITH_PASSWORD(4);

    /**
     * Maps each constant's getId value to the constant, filled in the static block below.
     */
    private static final IReadableTable<Integer, SystemLockScreenState> ID_BINDINGS;

    static
    {
        ID_BINDINGS = EnumOps.generateReadonlyLookupTableFor(SystemLockScreenState.class,
                                                             new Func1<SystemLockScreenState, Integer>()
                                                             {
                                                                 @Override
                                                                 public Integer invoke(final SystemLockScreenState c)
                                                                 {
                                                                     return c.getId();
                                                                 }
                                                             });
    }

    private final int id;

    SystemLockScreenState(final int id)
    {
        this.id = id;
    }

    /**
     * True for a locked state or any state with a password, so UNLOCKED_WITH_PASSWORD counts as
     * set up. The default branch throws if a constant is added without updating this switch.
     */
    public boolean impliesIsSetUp()
    {
        switch (this)
        {
            case LOCKED:
            case LOCKED_WITH_PASSWORD:
            case UNLOCKED_WITH_PASSWORD:
                return true;
            case UNSPECIFIED:
            case UNLOCKED:
                return false;
            default:
                throw new NotImplementedException();
        }
    }

    /**
     * True only while the screen is actually locked, with or without a password.
     */
    public boolean impliesPresence()
    {
        switch (this)
        {
            case LOCKED:
            case LOCKED_WITH_PASSWORD:
                return true;
            case UNLOCKED_WITH_PASSWORD:
            case UNSPECIFIED:
            case UNLOCKED:
                return false;
            default:
                throw new NotImplementedException();
        }
    }

    public static SystemLockScreenState evaluateFor(final KeyguardManager keyguardManager)
    {
        // The locked flag is passed first and the secure flag second, and the four outcomes map
        // one-to-one onto the four states other than UNSPECIFIED. For example, locked without a
        // password gives LOCKED, and a secured device that is currently unlocked gives
        // UNLOCKED_WITH_PASSWORD.
        final BoolComparison result = BoolComparison.evaluate(keyguardManager.isKeyguardLocked(),
                                                              keyguardManager.isKeyguardSecure());

        switch (result)
        {
            case NEITHER:
                return UNLOCKED;
            case A:
                return LOCKED;
            case B:
                return UNLOCKED_WITH_PASSWORD;
            case AB:
                return LOCKED_WITH_PASSWORD;
            default:
                throw new NotImplementedException();
        }
    }

    public static SystemLockScreenState evaluateFor(final Context context)
    {
        return evaluateFor(ContextOps.getKeyguardManagerFrom(context));
    }

    public static boolean doesIdExist(final int id)
    {
        return ID_BINDINGS.containsKey(id);
    }

    public static SystemLockScreenState getById(final int id)
    {
        return ID_BINDINGS.get(id);
    }

    /**
     * Checks the table first, so an unknown id such as 7 yields null while 2 yields LOCKED.
     */
    @Nullable
    public static SystemLockScreenState tryGetById(final int id)
    {
        return !doesIdExist(id)
               ? null
               : getById(id);
    }

    @Override
    public int getId()
    {
        return id;
    }
}
