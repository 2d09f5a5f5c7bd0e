/*
 * Tags throughput samples as coming from an FTP transfer and adds no fields of its own.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

/**
 * Progress of an FTP transfer.
 */
public class EQFtpRawData extends EQThroughputRawData {

    private static final long serialVersionUID = 1;
}
