/*
 * Maps connection type codes onto three values: 0 gives 2; 1, 3 and 4 give 0; every other code
 * gives 1.
 */
package com.v3d.equalcore.internal.scenario.shooter;

public class ConnectionTypeMapper {
    int mapConnectionType(int connectionType) {
        switch (connectionType) {
            case 0:
                return 2;
            case 1:
            case 3:
            case 4:
                return 0;
            default:
                return 1;
        }
    }
}
