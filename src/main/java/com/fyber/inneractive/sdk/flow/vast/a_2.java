/*
 * Holds a view, two flags, an int, a string and a priority f that starts at HIGH; a() drops the
 * view and clears flag a only.
 */
package com.fyber.inneractive.sdk.flow.vast;

import android.view.View;

import java.util.Comparator;

public class a_2 {

    public enum a_3 {
        HIGH,
        LOW
    }

    public String e;
    public boolean a = false;
    public View b = null;
    public int d;
    public boolean c = false;
    public a_3 f = a_3.HIGH;

    // Orders by priority declaration order, HIGH first.
    public static class b implements Comparator<a_2> {
        @Override
        public int compare(a_2 first, a_2 second) {
            // With two constants the result is only -1, 0 or 1, e.g. HIGH against LOW gives 0 - 1
            // = -1.
            return first.f.ordinal() - second.f.ordinal();
        }
    }

    public void a(View view) {
        this.b = view;
    }

    public void a() {
        this.b = null;
        this.a = false;
    }
}
