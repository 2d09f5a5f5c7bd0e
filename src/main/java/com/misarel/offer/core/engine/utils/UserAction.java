/*
 * Holds a single user action value used to tag spans.
 */
package com.misarel.offer.core.engine.utils;

/**
 * User actions tagged on the offer screens' APM spans.
 */
public enum UserAction
{
    VISIT_HOME_PAGE
}
