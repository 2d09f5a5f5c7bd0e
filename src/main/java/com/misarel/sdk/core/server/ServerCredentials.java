/*
 * Holds a server's user name, password, authorization type and JWT tokens, and turns them into
 * HTTP authentication. The credentials are decrypted after loading, by decrypt, keyed by the
 * Android id. setApiToken and updateRefreshToken write changes back through the attached
 * SdkServer, so they need a server attached and a non-null authorization type.
 */
package com.misarel.sdk.core.server;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.misarel.mx.android.serializationUtil.PersistentString;
import com.misarel.sdk.androidlib.encryption.AESUtil;
import com.misarel.sdk.androidlib.rest.AccountType;
import com.misarel.sdk.androidlib.rest.JwtToken;
import com.misarel.sdk.androidlib.rest.RestAuthentication;
import com.misarel.sdk.api.Sdk;

import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpAuthentication;

public class ServerCredentials {
	public boolean isValid() {
		return this.username != null && this.password != null;
	}
	
    public String getUsername() {
		return username;
	}

    /**
     * A static cache, built by the first getUniqueKey call and shared by all instances.
     */
    private static PersistentString randomSimHash;
    public static String getUniqueKey() {
		// A fresh key is drawn on every call, but it only serves as the initial value when the
		// static holder is first built. The result always comes from randomSimHash.get().
		int rand = new SecureRandom().nextInt(2080374783) + 67108864;
		final String key = Integer.toString(rand, 36);
		if (randomSimHash == null)
			randomSimHash = PersistentString.constructNew().setFile(Sdk.env().getMainPrefs()).setKey("com.misarel.android.appUtil.EnvironmentOps.randomSimHash").setNullable().setInitialValue(key);
		return randomSimHash.get();
	}

    /**
     * Returns null if there is no SIM serial, or if any exception is thrown along the way.
     */
    public static String getSimHash() {
    	String simHash = null;
    	try {
    		String simSerialNumber = ((TelephonyManager)Sdk.env().getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    		if (simSerialNumber == null)
    			return null;

    		int hash = simSerialNumber.hashCode();
    		if (hash < 0)
    			hash = -hash;
			// OR-ing in 1048576 makes the value at least seven digits long, so substring(0, 6)
			// cannot fail. For example, 1234 becomes 1049810, giving "104981".
			if (hash < 1000000)
				hash = hash | 1048576;

			simHash = Integer.toString(hash).substring(0, 6);
    	}
    	catch (Exception se) {	}
    	return simHash;
    }
    
    public enum AuthorizationType {
		NONE (0, null),
		BASIC (1, null),
		MISAREL_LEGACY (2, null),
		MISAREL_NEW (3, null),		// temporary state, converted to the default type when loaded
		MISAREL_CRYPT (4, "PBKDF2WithHmacSHA256"),
		MISAREL_CRYPT_SHA1 (6, "PBKDF2WithHmacSHA1");
		
		private final int id;
		public int getId() { return id; }
		
		private String algorithm;
		public String getAlgorithm() { return algorithm; }
		
		AuthorizationType(int id, String algorithm) {
			this.id = id;
			this.algorithm = algorithm;
		}

		/**
		 * A null or unknown id maps to NONE.
		 */
		public static AuthorizationType get(Integer id) {
			if (id != null) {
				for (AuthorizationType at : AuthorizationType.values()) {
					if (id == at.getId())
						return at;
				}
			}
			return AuthorizationType.NONE;
		}

		/**
		 * The SHA-256 variant is chosen on API level 26 (Android O) and above, and SHA-1 below it.
		 */
		public static AuthorizationType getDefaultType() {
			if (Build. VERSION. SDK_INT >= Build.VERSION_CODES.O)
				return MISAREL_CRYPT;
			else
				return MISAREL_CRYPT_SHA1;
		}
	}
    
    String username;
    String password;
    AuthorizationType authorizationType;
    boolean encrypted;
    JwtToken refreshToken;
    JwtToken apiToken;
    private SdkServer server;
    
    public ServerCredentials(String username, String password, AuthorizationType authorizationType) {
    	this(null, username, password, authorizationType, null, null, null, null, null, false);
	}
    
    public ServerCredentials(SdkServer server, String username, String password, AuthorizationType authorizationType, 
    						 String refreshToken, Long refreshTokenExpirationTime, 
    						 String apiToken, Long apiExpirationTime, 
    						 String codeVerifier, boolean encrypted) {
    	// The token strings are wrapped even when null, so this constructor always leaves non-null
    	// JwtToken objects. The two-argument constructor leaves both tokens null.
    	this(username, password);
        this.server = server;
        this.authorizationType = authorizationType;
        this.encrypted = encrypted;
        this.refreshToken = new JwtToken(refreshToken, refreshTokenExpirationTime, codeVerifier);
        this.apiToken = new JwtToken(apiToken, apiExpirationTime, null);
    }
    
    public ServerCredentials(String username, String password) {
    	this.username = username;
    	this.password = password;
    }
    
    /**
     * This only acts on the crypt types. The decrypted text is split at the first colon into the
     * user name and password, so a password that contains a colon survives. A text with no colon,
     * or a failed decryption, clears both fields. The tokens are decrypted with the same key and
     * algorithm.
     */
    public ServerCredentials decrypt() {
    	if (this.authorizationType != null) {
			switch (this.authorizationType) {
				case MISAREL_CRYPT:
				case MISAREL_CRYPT_SHA1:	
					if (password != null) {
						try {
							String[] parts = StringUtils.splitPreserveAllTokens(AESUtil.decrypt(password, Sdk.env().getAndroidId(), authorizationType.getAlgorithm()), ":", 2);
							this.username = parts[0];
							this.password = parts[1];
						}
						catch (Exception ex) {
							// decryption failed, clear the credentials
							this.username = this.password = null;
						}
					}
					
					if (this.refreshToken != null)
						this.refreshToken.decrypt(Sdk.env().getAndroidId(), authorizationType.getAlgorithm());
					if (this.apiToken != null)
						this.apiToken.decrypt(Sdk.env().getAndroidId(), authorizationType.getAlgorithm());
					break;
					
				default:
					break;
			}
    	}
    	return this;
    }
    
    public boolean isEmpty() {
		return username == null || username.length() == 0 || password == null || password.length() == 0;
	}
    
	/**
	 * A live API token wins unless the account type is NAMED_BASIC. NAMED_MIGRATION is treated as
	 * MISAREL_NEW, which takes the default branch like the crypt types.
	 */
	public HttpAuthentication getAuthentication(AccountType accountType) {

		if (accountType != AccountType.NAMED_BASIC 
		 && apiToken != null
		 && !apiToken.isExpired()) {
			return new RestAuthentication(apiToken.getValue());
		}

		String clientId, uniqueDevice;
		
		// Under NAMED_MIGRATION, the stored type is ignored.
		final AuthorizationType songAndDance = accountType == AccountType.NAMED_MIGRATION ? AuthorizationType.MISAREL_NEW : authorizationType;
		
		switch (songAndDance) {
			case NONE:
				return null;
				
			case BASIC:
				return new RestAuthentication(username, password);
			
			case MISAREL_LEGACY:
				try {
					clientId = Sdk.env().getDeviceId();
				}
				catch (Exception ex) {
					clientId = "NODEV";
				}
				try {
					uniqueDevice = getSimHash();
				}
				catch (Exception ex) {
					uniqueDevice = "NOSIM";
				}
				break;

			default:
				clientId = Sdk.env().getAndroidId();
				uniqueDevice = getUniqueKey();
				break;
		}
		
		// A short or missing user name or client id falls back to a device-only login, with both
		// parts prefixed by "##".
		if (isEmpty() 
		 || username.length() < 6 
		 || clientId == null 
		 || clientId.length() < 6)
			return new RestAuthentication("##" + clientId, "##" + uniqueDevice);
		
		// The client id "abcdef345678", user "123456", password "pw" and key "k1" give the user
		// "123456" with the secret "345678pw##k1".
		clientId = clientId.substring(clientId.length() - 6);
		return new RestAuthentication(username, clientId + password + "##" + uniqueDevice);
	}

	public void attachTo(SdkServer server) {
    	this.server = server;
    }
    
    public AuthorizationType getAuthorizationType() {
		return authorizationType;
	}
    
    public void setApiToken(JwtToken apiToken) {
	    synchronized (this) {
    		// The token is set and then persisted under the same lock, so concurrent setters
    		// cannot interleave the field and the row.
    		this.apiToken = apiToken;
    		this.server.saveApiToken(apiToken, authorizationType.getAlgorithm());
	    }
    }
    public void clearRefreshToken() {
    	updateRefreshToken(null, null);
    }
	public void updateRefreshToken(JwtToken refreshToken, String codeVerifier) {		
		// The code verifier is stored on the token before saving, because saveRefreshToken writes
		// it to its own column.
		if (refreshToken != null)
			refreshToken.setCodeVerifier(codeVerifier);
	    synchronized (this) {
	    	this.refreshToken = refreshToken;
	    	this.server.saveRefreshToken(refreshToken, authorizationType.getAlgorithm());
	    }
    }
    
	public boolean hasValidRefreshToken() {
		return refreshToken != null && !refreshToken.isExpired();
	}

    
}
