/*
 * Func capturing a tag string at construction; every invoke passes that tag to
 * Logger._lambda$setTag$0 and returns the tag.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func;

public final class LoggerSetTagFunc implements Func {
    public final String tag;

    public LoggerSetTagFunc(String tag) {
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        String str = tag;
        Logger._lambda$setTag$0(str);
        return str;
    }
}
