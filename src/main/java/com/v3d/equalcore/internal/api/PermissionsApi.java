/*
 * Joins EQPermissionsGroup with Api and adds a permission-change callback.
 */
package com.v3d.equalcore.internal.api;

import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;

public interface PermissionsApi extends EQPermissionsGroup, Api {
    void onPermissionsChanged();
}
