/*
 * Opens an APM transaction of type ACTIVITY when the activity is created and closes it after it is
 * destroyed, so subclasses can attach their spans to getTopSpan.
 */
package com.misarel.sdk.api.util;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTopSpan;
import com.misarel.sdk.api.Sdk;

/**
 * An activity of the SDK whose life is one APM transaction, from creation until it is destroyed.
 */
public class ApmActivity extends AppCompatActivity {

    private ApmTopSpan topSpan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Named after the runtime class, so a subclass called SettingsActivity produces a
        // transaction named SettingsActivity.
        topSpan = Sdk.events().openTrace().startTransaction(ApmSpanType.ACTIVITY, getClass().getSimpleName());
    }

    /**
     * Null before onCreate has run.
     */
    public ApmTopSpan getTopSpan() {
        return topSpan;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        topSpan.close();
    }
}
