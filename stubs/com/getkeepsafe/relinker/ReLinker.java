// Stand-in for ReLinker (a native library loader): the SQLCipher stand-in needs no native library, so nothing is loaded.
package com.getkeepsafe.relinker;

import android.content.Context;

public final class ReLinker {

    private ReLinker() {
    }

    public static void loadLibrary(Context context, String library) {
    }
}
