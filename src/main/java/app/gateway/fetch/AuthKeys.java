/*
 * Holds the user name and password bytes that GatewaySelector passes to digest authentication.
 */
package app.gateway.fetch;

public class AuthKeys {
    public static final byte[] user = "USERNAME_PLACEHOLDER".getBytes();

    public static final byte[] password = "PASSWORD_PLACEHOLDER".getBytes();
}
