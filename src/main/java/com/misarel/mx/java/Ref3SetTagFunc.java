/*
 * Func capturing a tag string at construction; every invoke passes that tag to
 * Logger.Ref3._lambda$setTag$0 and returns the tag.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func;

public final class Ref3SetTagFunc implements Func {
    public final String tag;

    public Ref3SetTagFunc(String tag) {
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        String str = tag;
        Logger.Ref3._lambda$setTag$0(str);
        return str;
    }
}
