/*
 * Gives implementing classes a shared list of the server's query keys.
 */
package com.v3d.equalcore.internal.anite.client;

import java.util.ArrayList;

/**
 * Interface gather anite server input parameters
 */
public interface AniteServerParams {
    ArrayList<String> keys = new AniteServerKeyList();
}
