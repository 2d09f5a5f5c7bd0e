/*
 * Callback mapping a KPI name and its value to the string to use instead.
 */
package com.v3d.equalcore.external.manager;

/**
 * Given by the application to set the value of an overloaded KPI.
 */
public interface EQKpiOverloadInterface {

    String overloadKpi(String kpiName, String value);
}
