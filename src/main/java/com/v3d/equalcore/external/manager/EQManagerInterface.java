package com.v3d.equalcore.external.manager;

/**
 * A manager that the SDK's client hands out by its id.
 */
public interface EQManagerInterface {
}
