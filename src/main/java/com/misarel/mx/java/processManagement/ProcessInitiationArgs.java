/*
 * Base for argument objects that copy state from another instance of their type, with a Setup
 * helper that configures them. Setup.execute fills one fresh instance, then copies it into a
 * second fresh instance and returns that copy; __setup configures a given instance in place.
 */
package com.misarel.mx.java.processManagement;

import com.misarel.mx.java.ClassOps;

public abstract class ProcessInitiationArgs<TSelf extends ProcessInitiationArgs>
{
    final <TOther extends TSelf> void __copyStateFrom(TOther other) {this.copyStateFrom((TSelf) other);}

    protected abstract void copyStateFrom(TSelf other);

    public abstract static class Setup<TArgs extends ProcessInitiationArgs>
    {
        public final TArgs execute(Class<TArgs> argsClassRef)
        {
            TArgs setupClone=ClassOps.newInstanceOf(argsClassRef);
            this.setup(setupClone);

            TArgs returnValue=ClassOps.newInstanceOf(argsClassRef);
            returnValue.__copyStateFrom(setupClone);

            return returnValue;
        }

        public final TArgs __setup(TArgs subject)
        {
            this.setup(subject);
            return subject;
        }

        protected abstract void setup(TArgs subject);
    }
}
