/*
 * Voice step: number to call and a timeout.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * A voice call step.
 */
public interface EQOnClickVoiceStepDetail extends EQOnClickStepDetail {

    String getPhoneNumber();

    int getTimeOut();
}
