/*
 * One-method callback that writes its extras into the intent passed in.
 */
package com.misarel.mx.android;

import android.content.Intent;

/**
 * Puts extras into an intent.
 */
public interface IntentExtrasModifier
{
    void applyTo(Intent destIntent);
}
