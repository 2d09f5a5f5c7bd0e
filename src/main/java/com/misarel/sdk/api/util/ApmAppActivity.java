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

    /**
     * Only one fragment span is held. An open span is closed before a new one is added under the
     * top span.
     */
    public void createFragmentSession(String s) {
        if (span != null) {
            closeSpan();
        }

        span = null;
        span = getTopSpan().addSpan(ApmSpanType.FRAGMENT, s);
    }

    /**
     * This method and the close methods need createFragmentSession to run first, or span is null.
     */
    public void addTagToSpan(ApmTag t, String s) {
        span.addTag(t, s);
    }

    public ApmChildSpan getSpan() {
        return span;
    }

    public void closeSpanOnSuccess(String s) {
        span.success(s);
    }

    public void closeSpanOnFailure(String s){
        span.failure(s);
    }

    public void closeSpan() {
        span.close();
    }

}
