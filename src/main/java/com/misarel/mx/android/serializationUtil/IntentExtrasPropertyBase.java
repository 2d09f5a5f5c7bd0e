/*
 * Describes one typed Intent extra under a fixed Key, converting between the runtime value and the
 * value actually stored. putIn runs serialize and then the subclass __putIn. Both getters first
 * call isContainedIn, which asks IntentOps.containsExtra about the persistent type and then
 * canDeserialize about the raw value; only then do they read again and deserialize.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.misarel.mx.android.IntentExtrasModifier;
import com.misarel.mx.android.IntentOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public abstract class IntentExtrasPropertyBase<TRuntime, TPersistent>
{
    public final String Key;

    /**
     * Tells a null default apart from no default: only when this is set does getFrom return
     * keyNotFoundDefault instead of throwing.
     */
    private final boolean hasKeyNotFoundDefault;
    private final TRuntime keyNotFoundDefault;

    public IntentExtrasPropertyBase(String key)
    {
        this(key, false, null);
    }

    public IntentExtrasPropertyBase(String key, TRuntime keyNotFoundDefault)
    {
        this(key, true, keyNotFoundDefault);
    }

    IntentExtrasPropertyBase(String key, boolean hasKeyNotFoundDefault, TRuntime keyNotFoundDefault)
    {
        if (key != null)
            Key = key;
        else
            throw new NullArgumentException("key");

        this.hasKeyNotFoundDefault = hasKeyNotFoundDefault;
        this.keyNotFoundDefault = keyNotFoundDefault;
    }

    public final boolean isContainedIn(Intent src)
    {
        // Short-circuiting keeps __getFrom from running unless containsExtra succeeds.
        return IntentOps.containsExtra(src, __getPersistentType(), Key) && canDeserialize(__getFrom(src));
    }

    protected abstract Class<TPersistent> __getPersistentType();

    protected abstract boolean canDeserialize(TPersistent value);

    protected abstract TPersistent serialize(TRuntime value);

    protected abstract TRuntime deserialize(TPersistent value);

    public final void putIn(Intent dest, TRuntime value)
    {
        final TPersistent serializedValue = serialize(value);
        __putIn(dest, serializedValue);
    }

    protected abstract void __putIn(Intent dest, TPersistent value);

    public final TRuntime getFrom(Intent src)
    {
        // Example: an IntentExtrasIntegerProperty with key n and default 5 returns 5 for an Intent
        // lacking n, while one built without a default throws InvalidOperationException.
        if (isContainedIn(src))
        {
            final TPersistent value = __getFrom(src);
            return deserialize(value);
        }
        else
        {
            if (hasKeyNotFoundDefault)
                return keyNotFoundDefault;
            else
                throw new InvalidOperationException("!isContainedIn(src)");
        }
    }

    public final TRuntime tryGetFrom(Intent src, TRuntime fallbackOutput)
    {
        // Ignores keyNotFoundDefault and returns the caller's fallback whenever isContainedIn
        // fails.
        if (isContainedIn(src))
        {
            final TPersistent value = __getFrom(src);
            return deserialize(value);
        }
        else
            return fallbackOutput;
    }

    @Nullable
    public final TRuntime tryGetFrom(Intent src)
    {
        return tryGetFrom(src, null);
    }

    protected abstract TPersistent __getFrom(Intent src);

    public IntentExtrasModifier withValue(final TRuntime value)
    {
        // Captures the value now but serializes it only when applyTo runs, once per Intent it is
        // applied to.
        return new IntentExtrasModifier()
        {
            @Override
            public void applyTo(Intent destIntent)
            {
                putIn(destIntent, value);
            }
        };
    }

    protected void removeFrom(Intent dest)
    {
        // An extra under Key that fails isContainedIn, such as one of another type, is left in
        // place.
        if (isContainedIn(dest))
            dest.removeExtra(Key);
    }
}
