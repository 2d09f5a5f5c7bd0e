/*
 * Jackson-read module entry that carries only a name.
 */
package com.misarel.sdk.core.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;

/**
 * One module of the SDK as the registration answer lists it.
 */
public class SdkComponent implements RestObject {
    @JsonProperty private String name;
}
