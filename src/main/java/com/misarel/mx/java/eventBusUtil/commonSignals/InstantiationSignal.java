/*
 * Carries a non-null object together with its exact runtime class, both captured once in the
 * constructor and exposed as public final fields, so a handler receiving the signal can read the
 * object back through either a throwing or a null-returning cast.
 */
package com.misarel.mx.java.eventBusUtil.commonSignals;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * Signal to indicate the instantiation of a new instance of a specific object.<br>
 */
public final class InstantiationSignal {
    public final Class SubjectType;
    public final Object SubjectRef;

    public InstantiationSignal(Object subjectRef)
    {
        if(subjectRef == null)
            throw new NullArgumentException("subjectRef");

        // Records the runtime class, not the declared one: an Object variable holding a String
        // yields String.class.
        SubjectType = subjectRef.getClass();
        SubjectRef = subjectRef;
    }

    public <T> T getSubjectRefAs(Class<T> type) {
        // Class.cast throws ClassCastException when SubjectRef is not an instance of type.
        return type.cast(SubjectRef);
    }

    /**
     * @return null if fail + assigned value on success
     */
    @Nullable
    public <T> T tryGetSubjectRefAs(Class<T> type) {
        return ClassOps.tryCastTo(type, SubjectRef);
    }


    @Override
    public String toString()
    {
        return new ToStringBuilder()
                .setRepresentedClass(InstantiationSignal.class)
                .appendProperty("SubjectType", this.SubjectType)
                .appendProperty("SubjectRef", this.SubjectRef)
                .toString();
    }
}
