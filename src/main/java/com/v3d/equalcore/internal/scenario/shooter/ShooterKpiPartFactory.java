/*
 * Builds a ShooterKpiPart from a shooter scenario configuration, a termination code and an end id,
 * copying volume, socket count, URL and port through the config's parameter-backed getters.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;

public class ShooterKpiPartFactory {

    ShooterKpiPart buildKpiPart(@NonNull ShooterScenarioConfig config, String terminaisonCode, int endId) {
        ShooterKpiPart emodelKpiShooterPart = new ShooterKpiPart();
        // simple attributes
        emodelKpiShooterPart.setEndId(endId);
        emodelKpiShooterPart.setTerminaisonCode(terminaisonCode);
        emodelKpiShooterPart.setSize(config.getVolume());
        emodelKpiShooterPart.setNumberSocketsConfiguration(config.getNbSocket());
        emodelKpiShooterPart.setUrl(config.getUrl());
        emodelKpiShooterPart.setPort(config.getPort());
        // Direction code is 2 when the config counts as incoming, which includes an unset
        // da_direction, and 1 otherwise.
        emodelKpiShooterPart.setDirection(config.isIncoming()?2:1);
        return emodelKpiShooterPart;
    }

}
