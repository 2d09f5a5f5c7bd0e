/*
 * Names a concrete ArrayList subtype of ServerUserAspect. Because the element type survives in the
 * superclass signature, Jackson can bind a JSON array straight to aspect objects.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.misarel.mx.java.data.RestObject;

import java.util.ArrayList;

@JsonAutoDetect(
fieldVisibility = Visibility.NONE,
getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public final class ServerUserAspectList extends ArrayList<ServerUserAspect> implements RestObject {

	public static final String API_VERSION = "1.0";

	public ServerUserAspectList() {}
}
