/*
 * Receives the single outcome of a loadLicense call: the DQA id accepted, or a functional or a
 * technical error.
 */
package com.v3d.equalcore.internal.license;

import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * Outcome of a licence request (acceptCgu / loadLicense).
 */
public interface LicenseCallback {

    void onDqaIdAccepted();

    void onFunctionalError(EQFunctionalException exception);

    void onTechnicalError(EQTechnicalException exception);
}
