/*
 * RestExchange asks the connections repository for the credentials that match the chosen type;
 * with no type it sends no Authorization header.
 */
package com.misarel.sdk.androidlib.rest;

/**
 * The account a request authenticates as: the shared guest account, or the registered user (by
 * token where one is live, by basic credentials, or during the migration of legacy credentials).
 */
public enum AccountType {
    GUEST,
    NAMED,
    NAMED_BASIC,
    NAMED_MIGRATION
}
