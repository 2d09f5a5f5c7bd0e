/*
 * Single hook the app calls after the user changes granted permissions.
 */
package com.v3d.equalcore.external.manager;

/**
 * Told by the application when the user changed the permissions granted.
 */
public interface EQPermissionsManager extends EQManagerInterface {

    void onPermissionsChanged();
}
