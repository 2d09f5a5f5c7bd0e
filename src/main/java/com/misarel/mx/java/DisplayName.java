/*
 * Holds a display label made of an optional namespace and a value, each kept as a tagged choice:
 * an enum field says which of its sibling fields is live, and each setter clears the other fields
 * first so only one variant is filled. A value can be a fixed string or a Func<String> supplier
 * that is invoked again on every read. A namespace can be either of those, or another readable
 * display name whose toString is embedded. Class-based namespaces are turned into fixed strings
 * when they are set, using a per-class counter. toString joins the parts as namespace---{"value"},
 * or as {"value"} when no namespace is set.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidCompositionException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisplayName;
import com.misarel.mx.java.interfaces.IReadableDisplayName;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.miscUtil.OccurrenceCounter;

public class DisplayName implements IDisplayName<DisplayName> {
    /**
     * Used as the value by the no-argument constructor, and inserted into INSTANCE-style
     * namespaces that are set without an instance name.
     */
    private static final String DEFAULT_VALUE = "(unnamed)";

    /**
     * Tag that tells getNamespaceValue which one of the three namespace fields to read.
     */
    private enum NamespaceType {
        NONE,
        VALUE,
        FUNC,
        OTHER_INSTANCE
    }

    /**
     * Tag that tells getValueOnly whether to return valueFixed or invoke valueFunc.
     */
    private enum ValueType {
        NONE,
        FIXED,
        FUNC
    }

    public enum ClassNamespaceStyle {
        DEFAULT,
        INSTANCE,
        STATIC
    }

    /**
     * Must be assigned before toString runs, because hasNamespace and getNamespaceValue switch on
     * it.
     */
    @NonNull private NamespaceType namespaceType;
    private String namespaceValue;
    private Func<String> namespaceFunc;
    private IReadableDisplayName namespaceOtherInstance;

    @NonNull private ValueType valueType;
    private String valueFixed;
    private Func<String> valueFunc;

    public DisplayName() {
        namespaceType = NamespaceType.NONE;
        setValue(DEFAULT_VALUE);
    }

    public DisplayName(String initialValue) {
        namespaceType = NamespaceType.NONE;
        setValue(initialValue);
    }

    /**
     * The namespace is set first, then the value; the setNamespace overload that applies assigns
     * namespaceType itself, so this constructor does not set it separately.
     */
    public DisplayName(DisplayName initialNamespace, String initialValue) {
        this.setNamespace(initialNamespace);
        this.setValue(initialValue);
    }

    @Override
    public String getValueOnly() {
        // A FUNC value is invoked on each call, so successive toString results can differ if the
        // supplier's result changes.
        switch(valueType) {
            case NONE: throw new FailsafeException();
            case FIXED: return valueFixed;
            case FUNC: return valueFunc.invoke();
            default: throw new NotImplementedException();
        }
    }

    @Override
    public DisplayName setValue(String fixed) {
        // resetValue clears both variant fields, so switching from a supplier to a fixed string
        // leaves no old supplier referenced.
        resetValue();
        this.valueType = ValueType.FIXED;
        this.valueFixed = fixed;
        return this;
    }

    public DisplayName setValue(Func<String> func) {
        resetValue();
        this.valueType = ValueType.FUNC;
        this.valueFunc = func;
        return this;
    }

    public DisplayName setNamespace(String value) {
        clearNamespace();
        this.namespaceType = NamespaceType.VALUE;
        this.namespaceValue = value;
        return this;
    }

    /**
     * Delegates with hasInstanceName false, so an INSTANCE style here produces the unnamed form
     * that contains DEFAULT_VALUE.
     */
    public DisplayName setNamespace(final Class associatedClass, ClassNamespaceStyle style) {
        return _setNamespace(associatedClass, style, false, null);
    }

    /**
     * Always uses the INSTANCE style and appends the given name in quotes after the counter
     * number.
     */
    public DisplayName setNamespace(final Class associatedClass, String instanceName) {
        return _setNamespace(associatedClass, ClassNamespaceStyle.INSTANCE, true, instanceName);
    }

    public DisplayName setNamespace(Func<String> func) {
        clearNamespace();
        this.namespaceType = NamespaceType.FUNC;
        this.namespaceFunc = func;
        return this;
    }

    @PendingTests
    public DisplayName setNamespace(IReadableDisplayName otherInstance) {
        // Rejected up front because getNamespaceValue would later call toString on this reference.
        if (otherInstance == null)
            throw new NullArgumentException();

        if (namespaceType == NamespaceType.OTHER_INSTANCE && otherInstance == this)
            throw new InvalidCompositionException("Cannot set self as namespace.");

        assertNotCyclicCompositionIfBecomesNamespace(otherInstance);

        // Every check above runs before the clear, so a thrown exception leaves the current
        // namespace in place.
        clearNamespace();
        namespaceType = NamespaceType.OTHER_INSTANCE;
        namespaceOtherInstance = otherInstance;

        return this;
    }

    /**
     * Nulls all three namespace fields, so toString falls back to the form without a namespace.
     */
    public DisplayName clearNamespace() {
        namespaceType = NamespaceType.NONE;
        namespaceValue = null;
        namespaceFunc = null;
        namespaceOtherInstance = null;
        return this;
    }

    @Override
    public String toString() {
        // Example: namespace "Foo" with value "bar" gives Foo---{"bar"}; with no namespace the
        // result is {"bar"}.
        return hasNamespace()
                ? getNamespaceValue() + "---{\"" + getValueOnly() + "\"}"
                : "{\"" + getValueOnly() + "\"}";
    }

    private void resetValue() {
        // valueType is briefly null here, so callers must assign a new type immediately, as both
        // setValue overloads do.
        valueType = null;
        valueFixed = null;
        valueFunc = null;
    }

    /**
     * Builds a fixed string, so the counter number is fixed when this runs and each call uses a
     * new count. Example: if the class display name is "Widget" and the counter gives 3, INSTANCE
     * without a name yields "Widget (unnamed) #3", and with the name main yields "Widget #3
     * \"main\"".
     */
    private DisplayName _setNamespace(final Class associatedClass, ClassNamespaceStyle style, boolean hasInstanceName, @Nullable String instanceName) {
        switch (style) {
            case DEFAULT:
                setNamespace(ClassOps.composeDisplayNameFor(associatedClass));
                break;
            case INSTANCE:
                setNamespace(
                        ClassOps.composeDisplayNameFor(associatedClass)
                                + (hasInstanceName ? "" : " " + DEFAULT_VALUE)
                                + " #" + OccurrenceCounter.SharedClassInstanceCounter.preIncrementCount(associatedClass)
                                + (hasInstanceName ? " \"" + instanceName + "\"" : ""));
                break;
            case STATIC:
                // The ::STATIC:: prefix sets class-level labels apart from the DEFAULT form, which
                // uses the bare class name.
                setNamespace("::STATIC::" + ClassOps.composeDisplayNameFor(associatedClass));
                break;
            default:
                throw new NotImplementedException(style);
        }

        return this;
    }

    private boolean hasNamespace() {
        return namespaceType != NamespaceType.NONE;
    }

    /**
     * OTHER_INSTANCE renders the other name's complete text, so namespaces nest. Example: another
     * name showing A---{"b"} used as the namespace for value "c" gives A---{"b"}---{"c"}.
     */
    private String getNamespaceValue() {
        switch (namespaceType) {
            case NONE: throw new FailsafeException();
            case VALUE: return namespaceValue;
            case FUNC: return namespaceFunc.invoke();
            case OTHER_INSTANCE: return namespaceOtherInstance.toString();
            default: throw new NotImplementedException();
        }
    }

    // Cyclic composition is not checked yet.
    private void assertNotCyclicCompositionIfBecomesNamespace(IReadableDisplayName desiredNamespace) {
    }
}
