package com.misarel.mx.android.serializationUtil;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingProperty;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;

/**
 * A non-sealed wrapper class that acts as a readable-writable proxy for any given
 * <code>PersistentProperty&lt;TPersistent&gt;</code> instance, converting every operation that
 * interacts with it's internal type to an operation that works with <code>TRuntime</code> and vice-versa,
 * according to a pair of user-defined converter functions in the form of abstract, protected members.
 *
 * @param <TRuntime>
 *          Type that this class interacts with.
 * @param <TPersistent>
 *          Type of the internal PersistentProperty object instance.
 */
public abstract class PersistentPropertyWrapper<TRuntime, TPersistent> implements IChangeNotifyingProperty<TRuntime> {
    private final PersistentProperty<TPersistent> internalProperty;
    private final ActionEvent1<TRuntime> onChanged;

    public PersistentPropertyWrapper (final PersistentProperty<TPersistent> internalProperty) {
        if (internalProperty == null) throw new NullArgumentException("internalProperty'");
        this.internalProperty = internalProperty;

        this.onChanged = new ActionEvent1<>();
        this.onChanged
                .setInstanceNamespace(getClass())
                .setDisplayName("onChanged");

        // Every change event of the inner property is re-raised here with the value converted.
        // That includes sets made directly on the inner property rather than through this wrapper.
        this.internalProperty.getOnChangedEvent().addCallback(new Action1<TPersistent>() {
            @Override
            public void invoke(TPersistent updatedPersistentValue) {
                PersistentPropertyWrapper.this.onChanged.invoke(persistentToRuntime(updatedPersistentValue));
            }
        });
    }

    @Override
    public TRuntime get() {
        // Converts on every read. Nothing is cached in the runtime type.
        return persistentToRuntime(internalProperty.get());
    }

    @Override
    public void set(TRuntime value) {
        // Change detection compares persistent values, so two runtime values that convert to the
        // same persistent value do not fire an event.
        internalProperty.set(runtimeToPersistent(value));
    }

    @Override
    public IActionEvent1<TRuntime> getOnChangedEvent() {
        return this.onChanged;
    }

    //### ABSTRACTS ###

    protected abstract TPersistent runtimeToPersistent (final TRuntime runtimeValue);

    /**
     * Receives whatever the inner property holds, which can be null when the inner property is
     * nullable.
     */
    protected abstract TRuntime persistentToRuntime (final TPersistent persistentValue);
}
