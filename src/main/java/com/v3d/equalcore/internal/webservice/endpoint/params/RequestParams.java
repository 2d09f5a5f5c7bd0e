/*
 * Implemented by ParamsBuilder, whose map keeps the fields in the order they were added.
 */
package com.v3d.equalcore.internal.webservice.endpoint.params;

import java.util.Map;

/**
 * Parameters of a web service POST: each value is a String or a File, sent as a form field.
 */
public interface RequestParams {

    Map<String, Object> getParams();
}
