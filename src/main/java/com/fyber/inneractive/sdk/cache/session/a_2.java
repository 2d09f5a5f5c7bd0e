/*
 * Maps every session kind except NONE to its own h, each built with the same int i, which is also
 * kept in field a.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.cache.session.enums.b;

import java.util.HashMap;

public class a_2 extends HashMap<b, h> {
    public final int a;

    public a_2(d sessionConfig, int i) {
        this.a = i;
        for (b sessionKind : b.values()) {
            if (sessionKind != b.NONE) {
                put(sessionKind, new h(i));
            }
        }
    }
}
