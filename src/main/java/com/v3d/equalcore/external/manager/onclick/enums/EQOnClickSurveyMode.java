/*
 * Survey mode of a scenario; UNKNOWN is its only value.
 */
package com.v3d.equalcore.external.manager.onclick.enums;

public enum EQOnClickSurveyMode {
    UNKNOWN
}
