/*
 * A list pre-filled with the two query keys "host" and "type".
 */
package com.v3d.equalcore.internal.anite.client;

import java.util.ArrayList;

class AniteServerKeyList extends ArrayList<String> {
    AniteServerKeyList() {
        super();
        add("host");
        add("type");
    }
}
