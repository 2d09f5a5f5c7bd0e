/*
 * Web step: page URL to load and a timeout.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * A web page step.
 */
public interface EQOnClickWebStepDetail extends EQOnClickStepDetail {

    String getUrl();

    int getTimeOut();
}
