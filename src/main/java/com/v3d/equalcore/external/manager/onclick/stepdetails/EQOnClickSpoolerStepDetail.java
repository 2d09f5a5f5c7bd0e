package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * The upload of the results at the end of a scenario.
 */
public interface EQOnClickSpoolerStepDetail extends EQOnClickStepDetail {

}
