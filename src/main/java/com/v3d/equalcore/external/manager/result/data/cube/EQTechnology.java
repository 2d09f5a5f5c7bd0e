/*
 * Each constant holds a fixed int, 0 for NC up to 4 for 5G, which getValue returns independently
 * of the declaration order.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

/**
 * Technology of a cube cell; a higher value is a better technology.
 */
public enum EQTechnology {
    technoNC(0),
    techno2G(1),
    techno3G(2),
    techno4G(3),
    techno5G(4);

    private final int mValue;

    EQTechnology(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
