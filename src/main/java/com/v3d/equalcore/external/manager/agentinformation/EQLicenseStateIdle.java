/*
 * Idle license state returned by getLicenseStateIdle: inactive or on app care.
 */
package com.v3d.equalcore.external.manager.agentinformation;

public enum EQLicenseStateIdle {
    INACTIVE, ON_APP_CARE
}
