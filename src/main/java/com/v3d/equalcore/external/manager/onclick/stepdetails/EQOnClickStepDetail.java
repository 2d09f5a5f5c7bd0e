/*
 * Base of every step; being Serializable, each implementation's non-transient fields must be
 * serializable too.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

import com.v3d.equalcore.external.EQService;
import java.io.Serializable;

/**
 * A step of an on-click scenario.
 */
public interface EQOnClickStepDetail extends Serializable {

    EQService getService();
}
