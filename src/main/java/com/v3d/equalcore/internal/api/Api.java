/*
 * Empty supertype that every API interface here extends; it declares no methods.
 */
package com.v3d.equalcore.internal.api;

public interface Api {
}
