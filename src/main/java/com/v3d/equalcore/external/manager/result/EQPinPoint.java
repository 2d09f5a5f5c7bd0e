/*
 * Holds a latitude and longitude as boxed Doubles; nothing in the class sets them, so a new
 * instance answers null to both getters.
 */
package com.v3d.equalcore.external.manager.result;


public class EQPinPoint {

    private static final long serialVersionUID = 1;

    private Double mLatitude;

    private Double mLongitude;

    public EQPinPoint() {
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }
}
