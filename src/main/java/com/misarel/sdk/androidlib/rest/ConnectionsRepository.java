/*
 * Gives a REST client URI builders, auth per account type, credentials and user IDs, each
 * defaulting to a no-op or empty result.
 */
package com.misarel.sdk.androidlib.rest;

import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpAuthentication;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Interface for exposing REST connection credential information
 */
public interface ConnectionsRepository {

    /**
     * A fresh builder on each call, so callers can modify it freely.
     */
    default UriComponentsBuilder getUriBuilder() {
        return UriComponentsBuilder.newInstance();
    }

    default List<HttpAuthentication> getAuthentication(AccountType accountType) {return Collections.emptyList(); }

    default void setCredentials(String username, String password) {}

    default String getServerId() {
        return null;
    }

    default String getGlobalUserKey() { return null; }

    default void upgradeAccount() { }
}
