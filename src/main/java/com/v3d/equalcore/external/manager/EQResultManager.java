/*
 * Answers whether a given event, identified by an int, is enabled.
 */
package com.v3d.equalcore.external.manager;

/**
 * The results that the SDK keeps on the device.
 */
public interface EQResultManager extends EQManagerInterface {

    boolean isEventEnable(int event);
}
