package com.v3d.equalcore.internal.utils;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64FileEncoder {

	/**
	 * Encode a file into another one.
	 * @param input  The input file to encode.
	 * @param output The file where to save the encoding.
	 */
	public static void encodeFile(File input, File output) {
		
		FileInputStream dataIn = null;
		FileOutputStream dataOut = null;
		
		try {
			dataIn = new FileInputStream(input);
			dataOut = new FileOutputStream(output);
			// NO_WRAP writes the whole encoding as one line with no line breaks.
			Base64OutputStream dataB64 = new Base64OutputStream(dataOut, Base64.NO_WRAP);
			byte[] bytes = new byte[1024];
			int read = -1;
			
			while((read = dataIn.read(bytes)) != -1) {
				dataB64.write(bytes, 0, read);
			}
			
			dataB64.flush();
			// Closing writes the final padding and also closes dataOut, so the second close in
			// finally has nothing left to do. An existing output file is overwritten. On an I/O
			// error it may be left partial, and the error is only printed.
			dataB64.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			if ( dataIn != null ) {
				try {
					dataIn.close();
				} catch (IOException ignored) {

				}
			}
			if ( dataOut != null ) {
				try {
					dataOut.close();
				} catch (IOException ignored) {

				}
			}
		}
	}
}
