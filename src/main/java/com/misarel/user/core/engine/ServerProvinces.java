/*
 * Holds a country's province list with a timestamp. Auto-detection is switched off, so only the
 * annotated fields take part in JSON. It can be built from a ServerUserAspectList, which stamps
 * the current time and takes the country code from the first entry's key. getProvinces never
 * returns null.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.user.api.Province;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServerProvinces implements RestObject {

  @JsonProperty
  private String isoCountryCode;

  @JsonProperty
  private Long timestamp;

  @JsonProperty
  private List<? extends ServerUserAspect> list;

  public ServerProvinces() {
  }

  public ServerProvinces(ServerUserAspectList serverUserAspectList) {
    this.timestamp = System.currentTimeMillis();
    this.list = serverUserAspectList;
    if (serverUserAspectList != null && serverUserAspectList.size() > 0) {
      final String key = serverUserAspectList.get(0).getKey();
      // Takes the first two characters of the first key, so a key "ABC" gives "AB". A key shorter
      // than two characters throws StringIndexOutOfBoundsException.
      isoCountryCode = key.substring(0, 2);
    }
  }

  public String getIsoCountryCode() {
    return isoCountryCode;
  }

  public List<? extends Province> getProvinces() {
    // An absent list yields a fresh empty list, so callers can iterate without a null check.
    return list == null ? new ArrayList<Province>() : list;
  }
}
