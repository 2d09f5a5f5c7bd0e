/*
 * Declares the three summed value columns of the performance cube. TOTAL_COUNT adds one for every
 * stored event. SUCCESS_COUNT adds one for an HTTP or shooter event whose termination code is 1.
 * TTS adds the session time minus activity time A of a successful HTTP, shooter or scoring event.
 * Each column is summed with Aggregates.addLong from a start value of 0.
 */
package com.v3d.equalcore.internal.cube2;

import com.v3d.equalcore.external.manager.result.data.full.EQHttpData;
import com.v3d.equalcore.external.manager.result.data.full.EQScoringData;
import com.v3d.equalcore.external.manager.result.data.full.EQShooterData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

final class PerformanceColumns {
    /**
     * Total count
     */
    static final Value<Long> totalCount = new Value<Long>("TOTAL_COUNT", Aggregates.addLong, 0l) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            // Always a single 1, so the summed TOTAL_COUNT equals the number of events stored in
            // that cube cell.
            List<Long> result = new ArrayList<>(1);
            result.add(1l);
            return result;
        }
    };

    /**
     * Success count
     */
    static final Value<Long> successCount = new Value<Long>("SUCCESS_COUNT", Aggregates.addLong, 0l) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> result = new ArrayList<>(1);
            // termination code 1 is counted as a success
            if (event instanceof EQHttpData && ((EQHttpData) event).getTerminationCode() == 1) {
                result.add(1l);
                return result;
            } else if (event instanceof EQShooterData && ((EQShooterData) event).getTerminationCode() == 1) {
                result.add(1l);
                return result;
            }
            // Scoring events and events whose termination code is not 1 return null here, not a
            // list holding 0.
            return null;
        }
    };

    /**
     * Session time
     */
    static final Value<Long> sessionTime = new Value<Long>("TTS", Aggregates.addLong, 0l) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> result = new ArrayList<>(1);
            if (event instanceof EQHttpData) {
                EQHttpData httpData = (EQHttpData) event;
                if (httpData.getTerminationCode() == 1) {
                    // For example, a session time of 1500 with an activity time A of 300 adds 1200
                    // to TTS.
                    long sessionTime = httpData.getSessionTime() - httpData.getActivityTimeA();
                    if (sessionTime > 0) {
                        result.add(sessionTime);
                    }
                    // A successful event whose difference is zero or negative returns an empty
                    // list, not null.
                    return result;
                }
            }
            if (event instanceof EQShooterData) {
                EQShooterData shooterData = (EQShooterData) event;
                if (shooterData.getTerminationCode() == 1) {
                    long sessionTime = shooterData.getSessionTime() - shooterData.getActivityTimeA();
                    if (sessionTime > 0) {
                        result.add(sessionTime);
                    }
                    return result;
                }
            }
            if (event instanceof EQScoringData) {
                EQScoringData scoringData = (EQScoringData) event;
                if (scoringData.getTerminationCode() == 1) {
                    long sessionTime = scoringData.getSessionTime() - scoringData.getActivityTimeA();
                    if (sessionTime > 0) {
                        result.add(sessionTime);
                    }
                    return result;
                }
            }
            // Unsuccessful events and events of any other type return null.
            return null;
        }
    };
}
