/*
 * Represents one row of the A_Servers table: connection details, stored credentials and a partner
 * department. The static getServer methods build an instance through load, which decrypts the
 * stored credentials and rewrites rows still marked MISAREL_NEW to the platform's default crypt
 * type. upsert writes the connection columns, keyed on sdkId and serverId. The credential, token
 * and partner-department updates are keyed on the _id column held in id, and only load assigns id.
 * publish copies keys derived from the server and the user name into Sdk.conf().
 */
package com.misarel.sdk.core.server;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.android.sqlite.SQLBinders;
import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.java.Logger;
import com.misarel.sdk.androidlib.encryption.AESUtil;
import com.misarel.sdk.androidlib.rest.JwtToken;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.javalib.uuid.UUIDService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class SdkServer {

    public SdkServer () {
    }

	public SdkServer (Integer sdkId, Integer serverIndex, String name, String scheme, String server, Integer port, String friendlyUrl, String context, String countryCode) {
    	this.sdkId = sdkId;
    	this.index = serverIndex;
    	this.name = name;
    	this.url = scheme + "://" + server;
    	this.port = port;
    	this.friendlyUrl = friendlyUrl;
    	this.context = context;
    	this.countryCode = countryCode;
	}
    
	public Long upsert(SQLiteWriteSession transaction) {
		
		ContentValues values = new ContentValues();
			values.put("serverName", name);
			values.put("scheme", getScheme());
			values.put("serverUrl", getUrl());
			values.put("serverPort", getPort());
			values.put("misarelShortcut", friendlyUrl);
			values.put("context", context);
			values.put("countryCode", countryCode);
			values.put("sdkId", sdkId);
			// The returned row id is not stored in the id field; only load sets id.
			values.put("serverId", index);
		
		ContentValues where = new ContentValues();
			where.put("sdkId", sdkId);
			where.put("serverId", index);
		
		return transaction.upsert("A_Servers", values, where);
	}

    /**
     * Passing 0 selects the active server, through the '0' = ? branch of the query in load.
     */
    public static SdkServer getServer(SQLiteReadSession transaction) throws Exception {
    	return new SdkServer().load(transaction, 0);
    }

    public static SdkServer getServer(SQLiteReadSession transaction, Integer serverId) throws Exception {
        return new SdkServer().load(transaction, serverId);
    }

    private SdkServer load(SQLiteReadSession tn, Integer serverId) throws Exception {
    	// Both parameters get the same value. With 0 the query matches every active row plus any
    	// row whose serverId is 0; with any other value it matches only that serverId.
    	Cursor curs = tn.rawQuery("SELECT _id, sdkId, serverId, serverName, scheme, serverUrl, serverPort, misarelShortcut, context, countryCode" +
                 				    ", active, username, password, authorizationType, refreshToken, expirationTime, apiToken, apiExpirationTime, codeVerifier, partnerDept" + 
                 				 " FROM A_Servers WHERE ('0' = ? AND active = 1)" +		// pass in 0 to get default active server
                 				 " OR (serverId = ?)", String.valueOf(serverId), String.valueOf(serverId));
		// If the cursor is not past the end, its current row fills all fields; otherwise the
		// instance keeps its empty state, and id stays null.
		if (!curs.isAfterLast()) {
			id = SQLBinders.getLong(curs, 0);

			sdkId = SQLBinders.getInteger(curs, 1);
			index = SQLBinders.getInteger(curs, 2);
			name = curs.getString(3);
			url = curs.getString(4) + "://" + curs.getString(5);
			port = SQLBinders.getInteger(curs, 6);
			friendlyUrl = curs.getString(7);
			context = curs.getString(8);
			countryCode = curs.getString(9);
			active = SQLBinders.getBoolean(curs, 10);
			// A null authorizationType column defaults to MISAREL_NEW, so such rows are converted
			// below. decrypt only acts on the crypt types, so a MISAREL_NEW password is still plain
			// here.
			credentials = new ServerCredentials(this,
												curs.getString(11),
												curs.getString(12),
												ServerCredentials.AuthorizationType.get(SQLBinders.getInteger(curs, 13, ServerCredentials.AuthorizationType.MISAREL_NEW.getId())),
												curs.getString(14),
												SQLBinders.getLong(curs, 15),
												curs.getString(16),
												SQLBinders.getLong(curs, 17), 
												curs.getString(18),
												true).decrypt();
			partnerDept = curs.getString(19);
            // The converted type is written back at once, and saveCredentials then encrypts the
            // still-plain password with it. The write session comes from the read session's
            // parent. An InterruptedException is only logged, but other exceptions propagate out
            // of getServer.
            if (credentials.authorizationType == ServerCredentials.AuthorizationType.MISAREL_NEW) {
                credentials.authorizationType = ServerCredentials.AuthorizationType.getDefaultType();
                try {
                    try (SQLiteWriteSession tx = tn.getParent().openWriteSession("Update credentials")) {
                        saveCredentials(tx, credentials);
                        tx.commit();
                    }
                } catch (InterruptedException ie) {
                    SQLiteWriteSession.Log.e(ie);
                }
            }
		} else {
			Logger.DIRECT.i(this, "No server found, please register SDK");
		}
		return this;
	}
    
    /**
     * The row is updated before the in-memory swap, so a failing write leaves the old credentials
     * in place. The swap and publish run under the instance lock, so the published keys match the
     * attached credentials.
     */
    public void setCredentials(SQLiteWriteSession tn, ServerCredentials credentials) throws Exception {
    	saveCredentials(tn, credentials);
	    synchronized (this) {
	    	credentials.attachTo(this);
	    	this.credentials = credentials;
	    	publish();
	    }
    }

    public void setPartnerDept(SQLiteWriteSession tn, String partnerDept) {
	    this.partnerDept = partnerDept;
	    // This is keyed on _id, so it changes nothing for an instance whose id is null; the field
	    // is updated either way.
	    tn.execSQL("UPDATE A_Servers SET partnerDept = ? WHERE _id = ?", partnerDept, id);	    
    }private void saveCredentials(SQLiteWriteSession tn, ServerCredentials credentials) throws Exception {
		// A null type is stored as NONE, whose id is 0.
		final ServerCredentials.AuthorizationType authorizationType = credentials.authorizationType == null ? ServerCredentials.AuthorizationType.NONE : credentials.authorizationType;
		String pw = null;
		switch (authorizationType) {
			case MISAREL_CRYPT:
			case MISAREL_CRYPT_SHA1:
				// For the crypt types the password column holds the AES encryption of
				// "username:password", keyed by the Android id. If there is no user name, pw stays
				// null and the password column is cleared.
				if (credentials.username != null)
					pw = AESUtil.encrypt(credentials.username + ":" + (credentials.password == null ? "" : credentials.password), 
										 Sdk.env().getAndroidId(),
										 authorizationType.getAlgorithm());
				break;
			
			default:
				pw = credentials.password;
				break;
		}
		tn.execSQL("UPDATE A_Servers SET "
				 + " username = ?, password = ?, authorizationType = ? WHERE _id = ?",
				credentials.username, pw, authorizationType.getId(), id
		);
	}
   
    /**
     * The method opens and commits its own write session. A null token clears the token, expiry
     * and code-verifier columns. Exceptions are logged and not rethrown, so callers cannot tell
     * whether the write happened.
     */
    public void saveRefreshToken(JwtToken refreshToken, String algorithm) {
		try {
			try (SQLiteWriteSession tx = ServerList.get().openWriteSession("Update Refresh Token")) {
				tx.execSQL("UPDATE A_Servers SET "
						 + " refreshToken = ?, expirationTime = ?, codeVerifier = ? WHERE _id = ?", 
						(refreshToken == null ? null : refreshToken.getEncryptedValue(Sdk.env().getAndroidId(), algorithm)), 
						(refreshToken == null ? null : refreshToken.getExpirationTime()), 
						(refreshToken == null ? null : refreshToken.getCodeVerifier()),
						id
				);
				tx.commit();
			}
		} catch (Exception ex) {
			SQLiteWriteSession.Log.e(ex);
		}
	}
    
    /**
     * Only the apiToken column is written; the API expiry column is left untouched. Failures are
     * logged, as in saveRefreshToken.
     */
    public void saveApiToken(JwtToken apiToken, String algorithm) {
		try {
			try (SQLiteWriteSession tx = ServerList.get().openWriteSession("Update API Token")) {
				tx.execSQL("UPDATE A_Servers SET "
						 + " apiToken = ? WHERE _id = ?", 
						(apiToken == null ? null : apiToken.getEncryptedValue(Sdk.env().getAndroidId(), algorithm)), 
						id
				);
				tx.commit();
			}
		} catch (Exception ex) {
			SQLiteWriteSession.Log.e(ex);
		}
	}

	/**
	 * Without a url the builder stays empty. Otherwise a missing port becomes 443, and the context
	 * becomes the first path segment.
	 */
	public UriComponentsBuilder getUriBuilder() {
    	UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
    	if (this.url != null) {
    		builder.scheme(getScheme());
    		builder.host(getUrl());
    		builder.port(port == null ? 443 : port);
    		builder.pathSegment(context);
    	}
    	return builder;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
		return name;
	}

    public boolean isDefault() {
    	// A server counts as the default when its name begins with "*".
    	return name == null ? false : name.startsWith("*");
    }public String getUrl() {
		return url == null ? null : url.substring(url.indexOf("://") + 3);
	}

	public Integer getPort() {
		return port;
	}

	public String getFriendlyUrl() {
		return friendlyUrl;
	}

	public String getContext() {
		return context;
	}

	public String getCountryCode() {
		return countryCode;
	}public String	getScheme() {
    	return url == null ? "https" : url.substring(0, url.indexOf(":"));
    }

    public String getServerId() {
        // Both values are joined in decimal, for example sdkId 12 and index 0 give "12-0".
        return sdkId + "-" + index;
    }

    /**
     * The properties set here are derived from id, sdkId, index, the credentials and partnerDept.
     * When id is set, credentials must not be null, which load guarantees.
     */
    public void publish() {
		if (id == null) {
			Sdk.conf().setProperty(SdkProperties.SERVER_KEY, null);
			Sdk.conf().setProperty(SdkProperties.USER_KEY, null);
			Sdk.conf().setProperty(SdkProperties.GLOBAL_USER_KEY, null);
			Sdk.conf().setProperty(SdkProperties.USER_UUID, null);
			Sdk.conf().setProperty(SdkProperties.PARTNER_DEPT, null);
			
            globalUserKey = null;
		} else {
			// The key is built from the last two hex digits of each number, with null taken as 0.
			// For example, sdkId 300 (hex 12c) and index 1 give "2c-1".
			String serverKey = 
			        StringUtils.right(Integer.toHexString(sdkId == null ? 0 : sdkId), 2) 
			      + "-"
			      + StringUtils.right(Integer.toHexString(index == null ? 0 : index), 2);

			Sdk.conf().setProperty(SdkProperties.SERVER_KEY, serverKey);
			
			try {
				// USER_KEY is set only for a numeric user name; any other user name stores null.
				Sdk.conf().setProperty(SdkProperties.USER_KEY, credentials.username == null ? null : Integer.parseInt(credentials.username));
			} catch (NumberFormatException ne) {
				Sdk.conf().setProperty(SdkProperties.USER_KEY, null);
			}

			// The user name is left-padded with zeros to 16 characters: "4711" gives
			// "0000000000004711", so the global key becomes "2c-1:0000000000004711".
			globalUserKey = credentials.username == null ? null : serverKey + ":" + StringUtils.right("000000000000000" + credentials.username, 16);
			Sdk.conf().setProperty(SdkProperties.GLOBAL_USER_KEY, globalUserKey);

			Sdk.conf().setProperty(SdkProperties.USER_UUID, globalUserKey == null ? null : UUIDService.getUuidFromGlobalUserKey(globalUserKey).toString());
			Sdk.conf().setProperty(SdkProperties.PARTNER_DEPT, partnerDept);
		}
	}

    public String getGlobalUserKey() {
    	return globalUserKey;
    }

    public ServerCredentials getCredentials() {
		return credentials;
	}

    public Long getId() {
		return id;
	}

	/**
	 * This is the A_Servers _id, and every UPDATE in this class matches on it.
	 */
	Long id;

	/**
	 * This field is package-visible, so SdkServerConfiguration.getServers can fill it, since it is
	 * not read from JSON.
	 */
	Integer sdkId;
    @JsonProperty private Integer index;
    @JsonProperty private String name;
    @JsonProperty private String url;
    @JsonProperty private Integer port;
    @JsonProperty private String friendlyUrl;
    @JsonProperty private String context;
    @JsonProperty private String countryCode;
	Boolean active;
	
	private ServerCredentials credentials;

    private String partnerDept;
    
    private String globalUserKey;
}
