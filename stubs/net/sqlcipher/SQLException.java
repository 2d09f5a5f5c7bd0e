// Stand-in for SQLCipher's net.sqlcipher.SQLException (native library): android's SQLException.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }
}
