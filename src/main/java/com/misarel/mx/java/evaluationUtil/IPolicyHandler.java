/*
 * Counts the advocates for a policy and exposes, as a boolean property, whether any remain.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * Holds a policy while at least one advocate stands for it.
 */
public interface IPolicyHandler
{
    IChangeNotifyingReadableProperty<Boolean> getHasAdvocatesProperty();
    void addAdvocate(Object arg);
    void addScopedAdvocate(IScopeHolder host, Object advocate);
    /**
     * The single-argument form uses the scope holder as both the host and the advocate.
     */
    void addScopedAdvocate(IScopeHolder hostAndAdvocate);
    void removeAdvocate(Object arg);
}
