/*
 * Keeps the host context and a layout id for subclasses, which get a root view from that layout
 * each time they call inflateNewRootView.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.view.ViewGroup;
import androidx.annotation.LayoutRes;
import com.misarel.mx.android.ContextOps;

/**
 * Base of the builders that inflate one GUI element from a layout.
 */
public abstract class AbstractGuiElementBuilder
{
    private final Context hostContext;
    @LayoutRes private final int layoutId;

    public AbstractGuiElementBuilder(Context hostContext, @LayoutRes int layoutId)
    {
        this.hostContext = hostContext;
        this.layoutId = layoutId;
    }

    protected final Context getContext()
    {
        return hostContext;
    }

    protected final ViewGroup inflateNewRootView()
    {
        // Nothing is cached here; each call goes to ContextOps.inflateFrom with the same layout
        // id.
        return ContextOps.inflateFrom(hostContext, layoutId);
    }
}
