/*
 * Gives any scope default factory methods that create components (events, event buses,
 * change-notifying properties, child scopes or any ScopeParentableObject subtype) already parented
 * to this scope and named. Each factory builds the object, passes setParent a lambda that returns
 * this scope, and then sets the display name. The chains rely on both setters returning the
 * component itself, which is what each method finally returns. The parent is given as a lambda
 * that captures the scope, not as a direct reference.
 */
package com.misarel.mx.java.refManagement;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.eventBusUtil.ActionEventBus;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.eventUtil.ActionEvent2;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.markerAnnotations.Nullable;

/***
 * Build upon the base (abstract) scope interface (@see IScope) by implementing default methods that aid in the creation
 * and maintenance of components' lifespans (in the context of their containing scope).
 */
public
interface ScopeExtensions extends IScope {
    /**
     * The instance is created reflectively through ClassOps.newInstanceOf, so T must be
     * constructible by that helper. The self-referencing bound on T lets setParent and
     * setDisplayName return T, so the chain yields the typed component without a cast.
     */
    default
    <T extends ScopeParentableObject<T>> T makeComponent
    (
        final Class<T> typeOfComponent,
        final String displayNameForComponent
    ) {
        return ClassOps.newInstanceOf(typeOfComponent)
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    default
    ActionEvent makeActionEventComponent(final String displayNameForComponent) {
        return new ActionEvent()
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    default
    <T1>
    ActionEvent1<T1> makeActionEvent1Component(final String displayNameForComponent) {
        return new ActionEvent1<T1>()
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    default
    <T1, T2>
    ActionEvent2<T1, T2> makeActionEvent2Component(final String displayNameForComponent) {
        return new ActionEvent2<T1, T2>()
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    default
    <T1>
    ActionEventBus<T1> makeActionEventBusComponent(final String displayNameForComponent) {
        return new ActionEventBus<T1>()
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    /**
     * The initial value may be null; it goes straight to the property's constructor before the
     * parent and name are set.
     */
    default
    <T> ChangeNotifyingProperty<T> makeDynamicPropertyComponent
    (
        final String displayNameForComponent,
        @Nullable final T initialValue
    ) {
        return new ChangeNotifyingProperty<T>(initialValue)
        .setParent(() -> this)
        .setDisplayName
        (
            displayNameForComponent
        );
    }

    /**
     * Unlike the other factories, the name is passed through the constructor and setParent is
     * called as a separate statement, because OwnableScopeObject.setParent returns void and cannot
     * be chained.
     */
    default
    OwnableScopeObject makeScopeComponent(final String displayNameForComponent) {
        final OwnableScopeObject componentObject = new OwnableScopeObject
        (
            displayNameForComponent // Set identifier that can be used for run-time logging.
        );
        componentObject.setParent(() -> this);
        return componentObject;
    }
}
