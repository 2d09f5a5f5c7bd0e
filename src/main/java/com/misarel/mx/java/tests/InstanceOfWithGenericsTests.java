package com.misarel.mx.java.tests;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.debugUtil.SystemLogger;
import com.misarel.mx.java.interfaces.IOwnableScope;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

/**
 <h1>Instance-Of Operator Hierarchy Tests</h1>
 */
final class InstanceOfWithGenericsTests {

    static {

        // Static initializer, so the default logger is set before main runs.
        Logger.setDefaultSubclass(SystemLogger.class);
    }

    /* --- // Nested Test Interfaces and Generic Interface Implementers // --- */

    // region

    private interface IMisarelUiScope extends IOwnableScope {}

    /**
     * Declares no methods, so any abstract IOwnableScope methods reached through IMisarelUiScope
     * must be implemented by OwnableScopeObject.
     */
    private static class MisarelUiScope extends OwnableScopeObject implements IMisarelUiScope {}

    private static class SomeBaseUiClass { }

    /**
     * The type argument IMisarelUiScope is erased at runtime; the class object only records that it
     * implements IScopeHolder.
     */
    private static final class SomeUiClassImpl extends SomeBaseUiClass implements IScopeHolder<IMisarelUiScope> {

        //* --- Interface Implementation Data ---

        // region

        //* --- Scope ---

        private final MisarelUiScope scope = new MisarelUiScope();

        // endregion

        //* --- Interface Implementation ---

        // region

        //* --- Scope ---

        @Override
        public IMisarelUiScope getScope() {

            // The field's concrete MisarelUiScope is returned through IMisarelUiScope, the type
            // argument given to IScopeHolder.
            return this.scope; //* Therefore, this method CAN'T BE defined in a base class unless the base class is generic too.
        }

        // endregion
    }

    /**
     * Implements no interface, so it is not an IScopeHolder under any type argument.
     */
    private static final class SomeNonUiClass {}

    // endregion

    /* --- // Entry Point // --- */

    // region

    //* --- Tests ---

    public static void main(final String[] args) {

        final SomeUiClassImpl someUiClassInstance = new SomeUiClassImpl();

        //* Can I make a generic class object from whatever gameobject?
        final IScopeHolder<IOwnableScope> someUiClassInstanceAsGenericScopeHolder = ClassOps.tryCast(someUiClassInstance);

        //* (!) In theory, this should be possible. This API's ClassOps class offers this functionality in the form of this method
        final IScopeHolder<IMisarelUiScope> someUiClassInstanceAsUiScopeHolder = ClassOps.tryCast(someUiClassInstance);

        // Both casts above receive the same object and differ only in the target type, which the
        // compiler infers from each assignment.
        System.out.println("(someUiClassInstanceAsGenericScopeHolder = ClassOps.tryCast(someUiClassInstance)) != null\t--> " + (someUiClassInstanceAsGenericScopeHolder != null));
        System.out.println("(someUiClassInstanceAsUiScopeHolder = ClassOps.tryCast(someUiClassInstance)) != null\t--> " + (someUiClassInstanceAsUiScopeHolder != null));

        //* Just an object that lacks the generic scope
        final SomeNonUiClass someNonUiClassInstance = new SomeNonUiClass();

        // Same pair of casts on an object unrelated to IScopeHolder.
        final IScopeHolder<IOwnableScope> someNonUiClassInstanceAsGenericScopeHolder = ClassOps.tryCast(someNonUiClassInstance);

        //* (?) Prediction: this shouldn't be possible
        final IScopeHolder<IMisarelUiScope> someNonUiClassInstanceAsUiScopeHolder = ClassOps.tryCast(someNonUiClassInstance);

        System.out.println("(someNonUiClassInstanceAsGenericScopeHolder = ClassOps.tryCast(someNonUiClassInstance)) != null\t--> " + (someNonUiClassInstanceAsGenericScopeHolder != null));
        System.out.println("(someNonUiClassInstanceAsUiScopeHolder = ClassOps.tryCast(someNonUiClassInstance)) != null\t--> " + (someNonUiClassInstanceAsUiScopeHolder != null));
    }

    // endregion
}
