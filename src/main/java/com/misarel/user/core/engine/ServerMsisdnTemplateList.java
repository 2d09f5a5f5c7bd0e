/*
 * JSON list of MSISDN templates, read as a single RestObject.
 */
package com.misarel.user.core.engine;

import com.misarel.mx.java.data.RestObject;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ServerMsisdnTemplateList extends ArrayList<ServerMsisdnTemplate> implements RestObject {

}
