/*
 * Unchecked exception that carries only a message about the lock wait.
 */
package com.misarel.mx.android.sqlite;

/**
 * The database lock was not obtained in time.
 */
public class SqlLockTimeOutException extends IllegalStateException
{
    public SqlLockTimeOutException(String message)
    {
        super(message);
    }
}
