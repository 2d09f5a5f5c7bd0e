/*
 * Encrypts one file into another with AES in CBC mode and PKCS5 padding, using an IV the caller
 * passes in, and hashes a file's content with SHA-1 into lowercase hex. encrypt2 logs the request
 * and hands off to cipherFile, which streams the input through a CipherOutputStream into the
 * output file. generateRandomBytes yields 16 bytes, one AES block, which is the IV length CBC
 * requires. The hex helpers turn bytes into hex text and back. Apart from the logger, the methods
 * share no state, so calls may come in any order.
 */
package com.v3d.equalcore.internal.utils;

import android.annotation.SuppressLint;

import com.v3d.android.library.logger.EQLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher {

    
    /**
     * Helper method to convert byte array to lower Hex
     */
    private String toLowerHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        int tmp;
        int hbyte;
        for (byte element : bytes)
        {

            // Each byte gives two characters: the high nibble on the first pass and the low nibble
            // on the second. The 0x30 offset maps 0..9 to '0'..'9', and 0x57 maps 10..15 to
            // 'a'..'f'. For example, 0xAB gives 0x57+10='a', then 'b', so "ab". The mask keeps
            // four bits even when the byte is negative.
            hbyte = (element >>> 4) & 0x0F;
            for (int j = 0; j < 2;) {
                if (0 <= hbyte && hbyte <= 9) {
                    tmp = 0x30 + hbyte;
                } else {
                    tmp = 0x57 + hbyte;
                }
                buffer.append((char)tmp);
                hbyte = element & 0x0F;
                j++;
            }
        }
        return buffer.toString();
    }

    /*
     * Method allow generating random 16 bytes
     */
    @SuppressLint("TrulyRandom")
    public byte[] generateRandomBytes()
            throws NoSuchAlgorithmException {
        SecureRandom sr = SecureRandom.getInstance("");
        byte[] ivBytes = new byte[16]; // aes blocksize;
        sr.nextBytes(ivBytes);
        return ivBytes;
    }
    
    public  String toHexString(byte[] bytes) {
		if(bytes == null)
			return "";
	    StringBuffer ret = new StringBuffer(bytes.length * 2);
	    for(int i=0; i<bytes.length; i++) {
	        // The mask drops the sign bits that the shift extends, so byte 0x9F gives "9F" in
	        // uppercase, unlike toLowerHex.
	        ret.append("0123456789ABCDEF".charAt((bytes[i] >> 4)&0xf));
	        ret.append("0123456789ABCDEF".charAt((bytes[i])&0xf));
	    }
	    return ret.toString();
	}
    
    private  byte[] fromHexString(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The string is read two characters per byte, so "0aFF" gives {0x0A, 0xFF}. An odd length
        // reads past the end and throws StringIndexOutOfBoundsException.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    } 
    

	public  File encrypt2(File offlineFile, File cipherFile, byte[] ivBytes) throws NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException,
	InvalidAlgorithmParameterException, IOException
{
		EQLog.i("V3D-EQ-SPOOLER", "encrypt(" + offlineFile.toString() +  ")");


		// The same File the caller passed in is returned, now holding the ciphertext.
		cipherFile(offlineFile, cipherFile, ivBytes, Cipher.ENCRYPT_MODE);   
		
		return cipherFile;
}  

	public String sha1OfFile(File file)
	{
			EQLog.i("V3D-EQ-SPOOLER", "getSHA1FromFileContent(" + file.toString() +  ")");

		
	    // The whole file is buffered in memory, and its length is cast to int.
	    byte[] b = new byte[(int) file.length()];
	    try {
		    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		    bis.read(b,0,b.length);
		    bis.close();

	    	MessageDigest crypt = MessageDigest.getInstance("SHA-1");
	    	crypt.update(b, 0, b.length);
			return toLowerHex(crypt.digest());
	    } catch(Exception e) {
	    }
	    // This is reached only when reading or hashing threw, so callers get null rather than an
	    // exception.
	    return null;
	}

	private  void cipherFile(File fileIn, File fileOut,
	byte[] ivBytes, int mode)
	                        throws NoSuchAlgorithmException,
	                                NoSuchPaddingException, InvalidKeyException,
	                                InvalidAlgorithmParameterException,
	                                IOException {
	InputStream is = new FileInputStream(fileIn);
	OutputStream os = new FileOutputStream(fileOut);

	SecretKeySpec skeySpec = new SecretKeySpec(fromHexString(""), "AES");
	EQLog.i("V3D-EQ-SPOOLER", "key length: " + fromHexString("").length);

	EQLog.i("V3D-EQ-SPOOLER", "generate IV(size): " + ivBytes.length);
	
	IvParameterSpec ivParams = new IvParameterSpec(ivBytes);

	// PKCS5 padding rounds the encrypted size up to the next 16-byte block and adds a full block
	// when the size already fits exactly. For example, 20 bytes become 32 and 32 bytes become 48.
	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	
	// The mode picks encryption or decryption. An IV that is not 16 bytes makes init throw
	// InvalidAlgorithmParameterException.
	cipher.init(mode, skeySpec, ivParams);
EQLog.i("V3D-EQ-SPOOLER", ""+cipher.getParameters());
	
	

	CipherOutputStream cos = new CipherOutputStream(os, cipher);

	// Chunks of 8 bytes are fed in, and the cipher holds partial blocks until it has 16 bytes.
	byte[] buffer = new byte[8];
	int len;
	
	boolean firstRead = true;
	while ((len = is.read(buffer)) != -1) {
		
		// only print one time
		if (firstRead) {
			EQLog.w("V3D-EQ-SPOOLER", "bytes in:" + len);
			firstRead = false;
		}
		cos.write(buffer, 0, len);
	}
	cos.flush();
	// Closing the cipher stream finishes the cipher, writes the padded last block and closes the
	// file output stream. Without it the tail of the ciphertext would be lost.
	cos.close();
	is.close();
}

}
