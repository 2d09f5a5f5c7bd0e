/*
 * An activity that keeps at most one child APM span for the current fragment, opened under the
 * activity's top span. createFragmentSession closes any earlier span before opening a new one. The
 * tag, close and accessor methods all act on that current span, so they depend on
 * createFragmentSession having run first.
 */
package com.misarel.sdk.api.util;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;

public class ApmAppActivity extends ApmActivity {

    private ApmChildSpan span;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void createFragmentSession(String name) {
        // Closing first means that switching fragments ends the previous span before the next one
        // starts.
        if (span != null) {
            closeSpan();
        }

        span = null;
        span = getTopSpan().addSpan(ApmSpanType.FRAGMENT, name);
    }

    public void addTagToSpan(ApmTag key, String value) {
        span.addTag(key, value);
    }

    public ApmChildSpan getSpan() {
        return span;
    }

    public void closeSpanOnSuccess(String message) {
        span.success(message);
    }

    public void closeSpanOnFailure(String message){
        span.failure(message);
    }

    public void closeSpan() {
        span.close();
    }

}
