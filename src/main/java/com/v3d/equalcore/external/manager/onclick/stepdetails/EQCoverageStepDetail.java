package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * A coverage measurement step.
 */
public interface EQCoverageStepDetail extends EQOnClickStepDetail {

}
