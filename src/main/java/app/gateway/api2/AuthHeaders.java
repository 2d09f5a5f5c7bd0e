/*
 * Map seeded with one Authorization entry, used when LoginApi builds its request.
 */
package app.gateway.api2;

import java.util.HashMap;

public class AuthHeaders extends HashMap<String, String> {

    public AuthHeaders() {
        super();

        put("Authorization", "X-Sah-Login");
    }
}
