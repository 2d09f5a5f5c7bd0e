/*
 * Targets API level 17 and declares no members.
 */
package com.v3d.equalcore.internal.provider.radio.listener;

import android.annotation.TargetApi;

@TargetApi(17)
public class RadioCompat {
}
