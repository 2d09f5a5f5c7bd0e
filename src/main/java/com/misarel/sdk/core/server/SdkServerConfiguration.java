/*
 * Holds a registration response: the server list, the components from the "modules" JSON key, the
 * SDK id, the partner name and the registration id.
 */
package com.misarel.sdk.core.server;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.core.engine.SdkComponent;

import java.util.List;

public class SdkServerConfiguration implements RestObject {

	@JsonProperty private List<SdkServer> servers;
	@JsonProperty("modules") private List<SdkComponent> components;
	
	@Loggable
	@JsonProperty private Integer id;
	@Loggable
	@JsonProperty private String partnerName;
	
	@JsonProperty private Integer registrationId;

    /**
     * Each call copies this configuration's id into every server's sdkId, because the server JSON
     * carries none. Servers read from the list directly have no sdkId.
     */
    public List<SdkServer> getServers() {
		if (servers != null) {
			for (SdkServer server : servers)
				server.sdkId = id;
		}
		return servers;
	}

	public List<SdkComponent> getComponents() {
		return components;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public Integer getId() {
		return id;
	}

	public Integer getRegistrationId() {
		return registrationId;
	}
}
