/*
 * Plain enum of three token kinds with no fields or logic.
 */
package com.misarel.sdk.core.server;

/**
 * The tokens of the backend's OAuth answers.
 */
public enum TokenType {
    ID_TOKEN,
    API_TOKEN,
    REFRESH_TOKEN
}
