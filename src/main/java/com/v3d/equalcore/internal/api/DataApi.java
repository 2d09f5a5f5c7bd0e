/*
 * Declares no methods beyond the empty Api supertype it extends.
 */
package com.v3d.equalcore.internal.api;

public interface DataApi extends Api {
}
