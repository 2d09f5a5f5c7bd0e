/*
 * Empty interface that the registry uses as the common type of every service it stores.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

public interface WebServiceApi { }
