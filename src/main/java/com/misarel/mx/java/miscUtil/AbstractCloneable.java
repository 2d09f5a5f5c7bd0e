/*
 * Gives subclasses a clone typed as their own class via Object.clone, runs a hook on each fresh
 * copy before returning it, and offers a helper that clones and then applies a caller's edit.
 */
package com.misarel.mx.java.miscUtil;

import com.misarel.mx.java.elements.primitive.Action1;

public abstract class AbstractCloneable<TSelf extends AbstractCloneable> implements Cloneable
{
    @SuppressWarnings("unchecked")
    @Override
    public final TSelf clone()
    {
        try
        {
            TSelf newClone=(TSelf) super.clone();

            onModifyNewClone(newClone);

            return newClone;
        }
        catch(CloneNotSupportedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    protected final TSelf cloneAndModify(Action1<TSelf> cloneModHandler)
    {
        TSelf clone=this.clone();
        cloneModHandler.invoke(clone);

        return clone;
    }

    /**
     * Empty by default; Object.clone copies fields shallowly, so override this to deepen the copy.
     */
    protected void onModifyNewClone(TSelf newClone) {}
}
