package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

/**
 * Converts the Wi-Fi part of a KPI at its end to its protocol buffer message and back: the same
 * message as at its start.
 */
public class WifiEndPojoAdapter extends WifiBeginPojoAdapter {
}
