/*
 * Robolectric tests that reach the app's React Native modules through ReactHost, as the app would.
 * They check the Math module's encryption, login extraction and HMAC calls, the settings module's
 * intents, and the certificate pins on the network client. Each test gets a fresh host from start,
 * and every asynchronous result is captured by an Outcome promise instead of going through the
 * JavaScript bridge.
 */
package com.alvelix.id;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.alvelix.id.host.ReactHost;
import com.alvelix.id.math.MathModule;
import com.alvelix.id.opensettings.RNOpenEspecificsSettingsModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own modules, created as React Native does: application -> package -> module. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /** 32 digits make the AES key, 16 capitals the IV. */
    private static final String KEY = "01234567890123456789012345678901";
    private static final String IV = "ABCDEFGHIJKLMNOP";
    /**
     * A 48-character pass: the first 32 characters are the key and the last 16 are the IV, the
     * split that extractLogin, calculateHashMath and calculateMath rely on.
     */
    private static final String PASS = KEY + IV;

    private ReactHost host;
    private MathModule math;

    @Before
    public void start() {
        // The line sink discards output, because these tests read results from the promise
        // instead.
        host = new ReactHost(RuntimeEnvironment.getApplication(), line -> { });
        // Modules are found by their React name, so "Math" must match the name the module
        // registers.
        math = (MathModule) host.module("Math");
    }

    /**
     * Promise that records the last resolve or reject call, so a test can inspect the value, error
     * and code afterwards.
     */
    static class Outcome implements Promise {
        Object value;
        Throwable error;
        String code;

        public void resolve(Object v) { value = v; }
        public void reject(String message) { error = new Exception(message); }
        public void reject(String c, String message) { code = c; error = new Exception(message); }
        public void reject(String c, Throwable t) { code = c; error = t; }
        public void reject(Throwable t) { error = t; }

        /**
         * Fails the test if the promise was rejected, showing the error text, and otherwise reads
         * one string entry from the resolved map.
         */
        String get(String key) {
            assertNull(String.valueOf(error), error);
            return (String) ((ReadableMap) value).toHashMap().get(key);
        }
    }

    @Test
    public void calculateLocalRoundTripsThroughDecalculateLocal() {
        Outcome encrypted = new Outcome();
        math.calculateLocal("{\"amount\":12}", PASS, encrypted);
        String sealed = encrypted.get("result");
        // The sealed text is expected to begin with the 32 key characters of the pass, which lets
        // decalculateLocal recover the key without a separate argument.
        assertEquals(KEY, sealed.substring(0, 32));

        Outcome decrypted = new Outcome();
        math.decalculateLocal(sealed, decrypted);
        assertEquals("{\"amount\":12}", decrypted.get("result"));
    }

    @Test
    public void calculateLocalPadsAShortPassToAFullKey() {
        Outcome encrypted = new Outcome();
        math.calculateLocal("data", "short", encrypted);
        String sealed = encrypted.get("result");
        // A 5-character pass still gives text that round-trips and is expected to start with the
        // pass itself.
        assertTrue(sealed.startsWith("short"));

        Outcome decrypted = new Outcome();
        math.decalculateLocal(sealed, decrypted);
        assertEquals("data", decrypted.get("result"));
    }

    @Test
    public void decalculateLocalRejectsWhatIsShorterThanKeyAndIv() {
        Outcome outcome = new Outcome();
        // Ten characters are shorter than the 48 needed for key plus IV, so decryption must reject
        // the call and never resolve.
        math.decalculateLocal("0123456789", outcome);
        assertNotNull(outcome.error);
        assertNull(outcome.value);
    }

    @Test
    public void extractLoginDecryptsWithTheKeyAndIvOfThePass() throws Exception {
        Outcome outcome = new Outcome();
        math.extractLogin(MathModule.calculate("user:secret", KEY, IV), PASS, outcome);
        assertEquals("user:secret", outcome.get("result"));

        Outcome wrongPass = new Outcome();
        // Same IV but a different 32-character key, so decrypting must fail and the promise must
        // be rejected.
        math.extractLogin(MathModule.calculate("user:secret", KEY, IV), "98765432109876543210987654321098ABCDEFGHIJKLMNOP", wrongPass);
        assertNotNull(wrongPass.error);
    }

    @Test
    public void extractLoginRejectsAPassWithTooFewLetters() throws Exception {
        Outcome outcome = new Outcome();
        // KEY plus "ABC" is 35 characters, so reading a 16-character IV after the 32-character key
        // runs past the end and is expected to reject with StringIndexOutOfBoundsException.
        math.extractLogin(MathModule.calculate("x", KEY, IV), KEY + "ABC", outcome);
        assertTrue(outcome.error instanceof StringIndexOutOfBoundsException);
    }

    @Test
    public void calculateHashMathSignsWithTheDecryptedToken() throws Exception {
        String token = "0123456789abcdef";
        Outcome outcome = new Outcome();
        math.calculateHashMath("payload", MathModule.calculate(token, KEY, IV), MathModule.calculate("formula", KEY, IV), PASS, outcome);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes(), "HmacSHA256"));
        // The expected hash uses Base64.DEFAULT, so the module must encode with the same flags,
        // including the trailing newline that DEFAULT adds.
        assertEquals(Base64.encodeToString(mac.doFinal("payload".getBytes()), Base64.DEFAULT), outcome.get("resultHash"));
        assertEquals("formula", outcome.get("resultFormula"));
    }

    @Test
    public void calculateMathEncryptsWithTheDecryptedKeyAndReturnsItsIv() throws Exception {
        String sessionKey = "fedcba9876543210";
        Outcome outcome = new Outcome();
        math.calculateMath("{\"a\":1}", MathModule.calculate(sessionKey, KEY, IV), PASS, outcome);

        // The quotation is the Base64 form of the 16-character IV the module picked; it is decoded
        // here so decalculate can use it with the session key.
        String quotation = new String(Base64.decode(outcome.get("quotation"), Base64.DEFAULT));
        assertEquals(16, quotation.length());
        assertEquals("{\"a\":1}", MathModule.decalculate(outcome.get("data"), sessionKey, quotation));
    }

    @Test
    public void openSettingsStartsTheScreenOfEachName() {
        RNOpenEspecificsSettingsModule settings = (RNOpenEspecificsSettingsModule) host.module("RNOpenEspecificsSettings");
        // Each settings name is paired with the action its intent must carry; "backup" maps to the
        // privacy settings action.
        String[][] screens = {
                {"general", Settings.ACTION_APPLICATION_DETAILS_SETTINGS},
                {"location", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {"network", Settings.ACTION_WIRELESS_SETTINGS},
                {"security", Settings.ACTION_SECURITY_SETTINGS},
                {"deviceinfo", Settings.ACTION_DEVICE_INFO_SETTINGS},
                {"backup", Settings.ACTION_PRIVACY_SETTINGS},
                {"sound", Settings.ACTION_SOUND_SETTINGS},
                {"home", Settings.ACTION_HOME_SETTINGS},
                {"date", Settings.ACTION_DATE_SETTINGS},
                {"applications", Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS},
        };
        for (String[] screen : screens) {
            settings.openSettings(screen[0]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by that openSettings call.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The screen name is the assertion message, so a failure shows which entry mapped
            // wrongly.
            assertEquals(screen[0], screen[1], intent.getAction());
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (screen[0].equals("general")) {
                // Only "general" opens the app's own details page, which is addressed by a package
                // URI.
                assertEquals("package:com.alvelix.id", intent.getDataString());
            }
        }

        settings.openSettings("unknown");
        // An unknown name must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void networkClientCarriesTheCertificatePins() {
        // The shared client from OkHttpClientProvider must hold exactly three pins, which shows
        // the app's client factory was installed before the test read it.
        assertEquals(3, OkHttpClientProvider.getOkHttpClient().certificatePinner().getPins().size());
    }
}
