/*
 * Maps the fixed-line statistics of a GatewayKpiPart to the FixedLine message and back: the line
 * type, the receive and transmit bandwidth, line speed, load, packet errors and discards, and the
 * local and remote CRC and HEC counts. Writing reads a part and builds a new message. Reading does
 * not create a part; it writes into the one it is given, and HomeGatewayPartPojoAdapter fills the
 * same part with the home gateway values. The two readers call different setters, so they can run
 * on the same part in either order.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.FixedLine;

/**
 * Converts the fixed line values of a KPI's gateway part to their protocol buffer message and back.
 */
public class FixedLinePartPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public FixedLine generateProtocolBufferFromKpi(@Nullable GatewayKpiPart part) {
        if (part == null) {
            return null;
        }
        // The line type is sent as its enum ordinal through ProtoEnums.ordinal. Its code therefore
        // follows the declaration order of LineType, and reordering or inserting constants changes
        // what codes that were already sent mean.
        return new FixedLine.Builder()
                .line_type_id(ProtocolBufferWrapper.getValue(ProtoEnums.ordinal(part.getLineType())))
                .rx_bandwidth(ProtocolBufferWrapper.getValue(part.getRxBandwidth()))
                .rx_line_speed(ProtocolBufferWrapper.getValue(part.getRxLineSpeed()))
                .rx_load_in_percent(ProtocolBufferWrapper.getValue(part.getRxLoadInPercent()))
                .rx_packets_errors(ProtocolBufferWrapper.getValue(part.getRxPacketsErrors()))
                .rx_packets_discards(ProtocolBufferWrapper.getValue(part.getRxPacketsDiscards()))
                .tx_bandwidth(ProtocolBufferWrapper.getValue(part.getTxBandwidth()))
                .tx_line_speed(ProtocolBufferWrapper.getValue(part.getTxLineSpeed()))
                .tx_load_in_percent(ProtocolBufferWrapper.getValue(part.getTxLoadInPercent()))
                .tx_packets_errors(ProtocolBufferWrapper.getValue(part.getTxPacketsErrors()))
                .tx_packets_discards(ProtocolBufferWrapper.getValue(part.getTxPacketsDiscards()))
                .local_crc(ProtocolBufferWrapper.getValue(part.getLocalCRC()))
                .remote_crc(ProtocolBufferWrapper.getValue(part.getRemoteCRC()))
                .local_hec(ProtocolBufferWrapper.getValue(part.getLocalHEC()))
                .remote_hec(ProtocolBufferWrapper.getValue(part.getRemoteHEC()))
                .build();
    }

    /**
     * Sets the values of the message on the gateway part, which the home gateway fills too.
     *
     * @return the part
     */
    @NonNull
    public GatewayKpiPart generateKpiFromProtocolBuffer(@NonNull FixedLine fixedLine, @NonNull GatewayKpiPart part) {
        // Reads the ordinal back against LineType.values(). A code from 0 to values().length - 1
        // picks that constant, and a missing, negative or too large code sets null. For example,
        // with three constants, codes 0, 1 and 2 map back, while 3 or -1 give null.
        part.setLineType(ProtoEnums.fromOrdinal(ProtocolBufferWrapper.getValue(fixedLine.line_type_id), LineType.values()));
        // The remaining values are copied one by one through their own setters, in the same order
        // as the builder calls above: receive, then transmit, then CRC and HEC.
        part.setRxBandwidth(ProtocolBufferWrapper.getValue(fixedLine.rx_bandwidth));
        part.setRxLineSpeed(ProtocolBufferWrapper.getValue(fixedLine.rx_line_speed));
        part.setRxLoadInPercent(ProtocolBufferWrapper.getValue(fixedLine.rx_load_in_percent));
        part.setRxPacketsErrors(ProtocolBufferWrapper.getValue(fixedLine.rx_packets_errors));
        part.setRxPacketsDiscards(ProtocolBufferWrapper.getValue(fixedLine.rx_packets_discards));
        part.setTxBandwidth(ProtocolBufferWrapper.getValue(fixedLine.tx_bandwidth));
        part.setTxLineSpeed(ProtocolBufferWrapper.getValue(fixedLine.tx_line_speed));
        part.setTxLoadInPercent(ProtocolBufferWrapper.getValue(fixedLine.tx_load_in_percent));
        part.setTxPacketsErrors(ProtocolBufferWrapper.getValue(fixedLine.tx_packets_errors));
        part.setTxPacketsDiscards(ProtocolBufferWrapper.getValue(fixedLine.tx_packets_discards));
        part.setLocalCRC(ProtocolBufferWrapper.getValue(fixedLine.local_crc));
        part.setRemoteCRC(ProtocolBufferWrapper.getValue(fixedLine.remote_crc));
        part.setLocalHEC(ProtocolBufferWrapper.getValue(fixedLine.local_hec));
        part.setRemoteHEC(ProtocolBufferWrapper.getValue(fixedLine.remote_hec));
        return part;
    }
}
