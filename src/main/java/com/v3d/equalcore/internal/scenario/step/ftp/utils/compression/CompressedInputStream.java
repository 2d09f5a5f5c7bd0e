/*
 * Wraps a data stream and inflates it as it is read; the default Inflater behind this constructor
 * expects zlib headers around the deflate data.
 */
package com.v3d.equalcore.internal.scenario.step.ftp.utils.compression;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Data stream of an FTP transfer in compressed mode (MODE Z: deflate).
 */
public class CompressedInputStream extends InflaterInputStream {

    public CompressedInputStream(InputStream in) {
        super(in);
    }
}
