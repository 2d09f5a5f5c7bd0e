/*
 * Copies a bundled asset into the app's private files directory and hashes the bytes as it copies,
 * then compares the digest with an expected Base64 hash. The constructor runs writeAssetToFile
 * once and keeps the absolute path it returns. That path is null whenever the delete, copy, close
 * or hash check fails, so getPath is the only result callers see.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetCopier {
    public static final String ASSET_NAME = StringDecoder.decode("");
    public static final String LABEL = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String TAG = StringDecoder.decode(StringDecoder.unwrap(""));

    public final String path;

    public AssetCopier(Context context, String fileName, String fileHash) {
        String filePath = null;
        try {
            // Any exception is swallowed here so construction never fails, and path then stays
            // null.
            filePath = writeAssetToFile(context, fileName, fileHash);
        } catch (Exception e) {
        }
        this.path = filePath;
    }

    public String getPath() {
        return path;
    }

    public final String writeAssetToFile(final Context context,
                                         final String fileName,
                                         final String assetHash) {
        // The file named by fileName is only the output. The asset that is read is chosen by a
        // decoded constant. Any existing file is deleted first so the copy starts empty, and if it
        // cannot be deleted the method returns null.
        final File outFile = new File(context.getFilesDir(), fileName);
        if (outFile.exists()) {
            if (!outFile.delete()) {
                //Could not be deleted
                return null;
            }
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(StringDecoder.decode(""));
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] hash = copyAndDigest(in, out);
                // The digest is Base64-encoded without line wrapping before comparison. On a
                // mismatch the written file stays on disk but null is returned, and a null
                // assetHash throws and ends up as null.
                if (assetHash.equals(Base64.encodeToString(hash, Base64.NO_WRAP))) {
                    out.flush();
                    return outFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            // A return inside finally replaces whatever the try block returned, so failing to
            // close the asset stream turns even a verified copy into null.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                //Asset stream not closed
                return null;
            }
        }
        return null;
    }

    /**
     * Copies in 8 KB chunks and feeds each chunk to the digest, so the hash covers exactly the
     * bytes written. For example, a 20,000-byte asset goes through as 8192, 8192 and 3616 bytes.
     * The loop ends when read returns -1 at end of stream.
     */
    public final byte[] copyAndDigest(final InputStream in, final OutputStream out) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digester = MessageDigest.getInstance(StringDecoder.decode(""));
        final byte[] buffer = new byte[8192];

        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            digester.update(buffer, 0, read);
        }

        return digester.digest();
    }
}
