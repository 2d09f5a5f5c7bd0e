/*
 * Both properties notify changes, so a queue can reorder on a priority change and react to state
 * changes; execute starts the work.
 */
package com.misarel.mx.java.processManagement;

import com.misarel.mx.java.ProcessState;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;

/**
 * A process that a ProcessQueue runs by priority, one at a time.
 */
public interface IProcess<TPriority>
{
    IChangeNotifyingReadableProperty<ProcessState> getStateProperty();
    IChangeNotifyingReadableProperty<TPriority> getPriorityProperty();
    void execute();
}
