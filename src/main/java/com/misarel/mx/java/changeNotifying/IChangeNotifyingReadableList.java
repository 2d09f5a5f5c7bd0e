/*
 * A read-only list view that reports clears, single additions and single removals on separate
 * events, alongside the general change event.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IReadableList;

public interface IChangeNotifyingReadableList<T> extends IReadableList<T>, IChangeNotifying
{
    IActionEvent getOnItemsClearedEvent();
    IActionEvent1<T> getOnItemAddedEvent();
    IActionEvent1<T> getOnItemRemovedEvent();
}
